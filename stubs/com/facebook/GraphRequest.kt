// Stand-in for the Facebook SDK's Graph API request (com.facebook.GraphRequest), only the /me request.
// It answers as the Graph server would: the signed-in user (FacebookSdk.signedInUser) when the token is
// live and belongs to that user, else an error.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class GraphRequest private constructor(val accessToken: AccessToken?, private val callback: GraphJSONObjectCallback) {
    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject?, response: GraphResponse?)
    }

    var parameters = Bundle()

    /** Answers on the main thread, with only the fields asked in parameters' "fields". */
    fun executeAsync() {
        val user = FacebookSdk.signedInUser?.takeIf { accessToken?.isExpired == false && it.id == accessToken.userId }
        val fields = (parameters.getString("fields") ?: "id,name").split(",").toTypedArray()
        val obj = user?.let {
            val me = JSONObject()
                .put("id", it.id)
                .put("name", it.name)
                .put("email", it.email)
                .put("picture", JSONObject().put("data", JSONObject().put("url", it.pictureUrl)))
            JSONObject(me, fields)
        }
        val response = GraphResponse(obj, if (obj == null) "Invalid OAuth access token" else null)
        Handler(Looper.getMainLooper()).post { callback.onCompleted(obj, response) }
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback): GraphRequest =
            GraphRequest(accessToken, callback)
    }
}
