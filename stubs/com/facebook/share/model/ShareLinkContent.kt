// Stand-in for the Facebook SDK's link share content (com.facebook.share.model.ShareLinkContent).
package com.facebook.share.model

import android.net.Uri

class ShareLinkContent private constructor(val contentUrl: Uri?) {
    class Builder {
        private var contentUrl: Uri? = null

        fun setContentUrl(contentUrl: Uri?): Builder = apply { this.contentUrl = contentUrl }

        fun build(): ShareLinkContent = ShareLinkContent(contentUrl)
    }
}
