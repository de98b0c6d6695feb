// Stand-in for the Zalo SDK's authentication error (com.zing.zalo.zalosdk.oauth.model.ErrorResponse).
package com.zing.zalo.zalosdk.oauth.model

class ErrorResponse(
    val errorCode: Int,
    val errorMsg: String,
    val errorReason: String,
    val errorDescription: String
)
