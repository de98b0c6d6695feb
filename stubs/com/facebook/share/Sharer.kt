// Stand-in for the Facebook SDK's Sharer (com.facebook.share.Sharer), for its Result type.
package com.facebook.share

interface Sharer {
    class Result(val postId: String?)
}
