/*
 * Builds one shared set of update-dialog settings and shows a forced update prompt when the server
 * config calls for it. The two config objects are made once, when the object is first used, and
 * every dialog reuses them. initUpdate hands a context to UpdateAppUtils.init. checkAndUpdate asks
 * UpdateUtils.needUpdate and, on yes, calls showUpdateDialog, which builds the download address
 * from the Android version string and passes it, with the configs, to the UpdateAppUtils builder.
 */
package com.torbedex.app.common.utils

import android.content.Context
import android.graphics.Color
import com.jaltavia.library.model.ConfigBean
import com.torbedex.app.base.BaseApplication
import com.torbedex.app.utils.UpdateUtils
import com.torbedex.app.utils.update.UpdateAppUtils
import com.torbedex.sabai99.R
import model.UiConfig
import model.UpdateConfig

 object UpdateApp {
     private val updateConfig: UpdateConfig
     private val uiConfig: UiConfig
     /**
      * Runs on first access to UpdateApp and reads strings through BaseApplication.instance, so
      * that instance must be usable by then.
      */
     init {
         updateConfig = UpdateConfig().apply {
             // Every dialog is forced and shows no notification, since this one object goes to
             // each updateConfig call.
             force = true
             showNotification = false
         }
         uiConfig = UiConfig().apply {
             uiType = "PLENTIFUL"
             updateLogoImgRes = R.drawable.login_img_logo_normal
             updateBtnBgRes = R.drawable.btn_img_confirm_normal
             updateBtnText = BaseApplication.instance.getString(R.string.xupdate_lab_update)
             titleTextColor = Color.BLACK
             titleTextSize = 18f
             contentTextColor = Color.parseColor("#FF505050")
             downloadingToastText = BaseApplication.instance.getString(R.string.download)
             downloadingBtnText = BaseApplication.instance.getString(R.string.download)
             downloadFailText = BaseApplication.instance.getString(R.string.download_faild)
         }
     }

     /**
      * Returns true whenever data is non-null and needs an update, even if version.android is
      * null; in that case showUpdateDialog shows nothing.
      */
     fun checkAndUpdate(context: Context, data: ConfigBean?): Boolean {
         data?.takeIf { UpdateUtils.needUpdate(it) }?.let { response ->
             showUpdateDialog(response.version?.android, context)
             return true
         } ?: run {
             return false
         }
     }

     fun initUpdate(context: Context) {
         println("UpdateApp, Run as UpdateAppUtils 版本")
         UpdateAppUtils.init(context)
     }

     fun showUpdateDialog(version: String?, context: Context?) {
         context?.let { ctx ->
             if (!version.isNullOrEmpty()) {
                 // The version goes into the file name as given, so version 1.2.3 gives a name
                 // ending in _v1.2.3_release.apk.
                 val apkUrl = "https://storage.app.example/site_resources/apk/app_v${version}_release.apk" // URL ของไฟล์ APK
                 println("apkUrl::$apkUrl")
                 // Title and content both format the version into string resources; ctx and
                 // context are the same non-null object here.
                 UpdateAppUtils.getInstance().apkUrl(apkUrl)
                     .updateTitle(String.format(ctx.getString(R.string.xupdate_lab_update_title), version))
                     .updateContent(String.format(context.getString(R.string.xupdate_lab_ready_update), version))
                     .updateConfig(updateConfig)
                     .uiConfig(uiConfig)
                     .update()
             }
         }

     }
}
