package com.torbedex.app.model

import com.google.gson.annotations.SerializedName

// Read back from the stored AccountBean JSON, whose mode is kept under "provider".
data class Account(
    @SerializedName("provider") val loginMode: String?
)
