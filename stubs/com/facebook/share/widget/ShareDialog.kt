// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget.ShareDialog). The share would go
// on in the Facebook app; here every content shown is kept in ShareDialog.shared for tests to read.
package com.facebook.share.widget

import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent

class ShareDialog(val fragment: Fragment) {
    var callback: FacebookCallback<Sharer.Result>? = null
        private set

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<Sharer.Result>?) {
        this.callback = callback
    }

    fun show(content: ShareLinkContent) {
        shared += content
    }

    companion object {
        val shared = mutableListOf<ShareLinkContent>()
    }
}
