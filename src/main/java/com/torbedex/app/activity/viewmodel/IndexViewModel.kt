/*
 * Calls the site API for the index screen. loadSiteConfig goes through OkHttpUtils' callback, so
 * its result arrives on the main thread and is set directly. login uses the raw OkHttp client, so
 * its answer arrives on OkHttp's thread and must be posted. A failure of either call is only
 * logged, and the LiveData keeps its old value.
 */
package com.torbedex.app.activity.viewmodel

import androidx.lifecycle.MutableLiveData
import com.facebook.FacebookSdk
import com.google.gson.Gson
import com.jaltavia.library.model.AccountBean
import com.jaltavia.library.model.ConfigBean
import com.jaltavia.library.model.LoginResponse
import com.jaltavia.library.okhttp.OkHttpUtils
import com.jaltavia.library.okhttp.callback.StringCallback
import com.torbedex.app.base.BaseApplication
import com.torbedex.app.base.BaseViewModel
import com.torbedex.app.constants.Config
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import timber.log.Timber

class IndexViewModel : BaseViewModel() {
    /**
     * Because this is a getter, Config.baseUrl is read again on each call.
     */
    private val apiUrl get() = "${Config.baseUrl}/v1/SBI99"

    val mSiteConfig = MutableLiveData<ConfigBean?>()
    val loginResponse = MutableLiveData<LoginResponse?>()

    fun loadSiteConfig() {
        OkHttpUtils.get().url("$apiUrl/config").build().execute(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                Timber.tag("DEBUG").d("loadSiteConfig failed: $e")
            }

            override fun onResponse(response: String, id: Int) {
                // Gson returns null for an empty body. In that case Facebook is left alone and
                // null is published.
                val config = Gson().fromJson(response, ConfigBean::class.java)
                // Facebook sign-in can start once the site has named its app id.
                config?.getFacebookAppId()?.let {
                    // The id is set before sdkInitialize, so the SDK starts with the site's app
                    // id.
                    FacebookSdk.setApplicationId(it)
                    FacebookSdk.sdkInitialize(BaseApplication.context)
                }
                mSiteConfig.value = config
            }
        })
    }

    fun login(account: AccountBean) {
        // Gson serializes the runtime type, so a LoginResultBean's mode is sent too. Null fields
        // are left out.
        val body = Gson().toJson(account).toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url("$apiUrl/login").post(body).build()
        OkHttpUtils.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.tag("DEBUG").d("login failed: $e")
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the body on both the success and the refusal branch.
                response.use {
                    if (it.isSuccessful) {
                        loginResponse.postValue(Gson().fromJson(it.body?.string(), LoginResponse::class.java))
                    } else {
                        // A refusal leaves loginResponse unchanged.
                        Timber.tag("DEBUG").d("login refused: ${it.code}")
                    }
                }
            }
        })
    }
}
