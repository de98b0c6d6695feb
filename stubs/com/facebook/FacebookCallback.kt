// Stand-in for the Facebook SDK's result callback (com.facebook.FacebookCallback).
package com.facebook

interface FacebookCallback<T> {
    fun onSuccess(result: T)

    fun onCancel()

    fun onError(error: FacebookException)
}
