package com.torbedex.app.utils

import android.net.Uri
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

class ShareUtils {
    /** Shares the link through the dialog; the caller hands activity results to the answer. */
    fun shareUrl(dialog: ShareDialog, url: String, callback: FacebookCallback<Sharer.Result>?): CallbackManager =
        CallbackManager.Factory.create().also {
            dialog.registerCallback(it, callback)
            dialog.show(ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build())
        }
}
