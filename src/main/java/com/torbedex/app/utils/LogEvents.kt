package com.torbedex.app.utils

@Suppress("EnumEntryName")
enum class LogEventType {
    ssl_certificate_error,
    load_error
}

data class LogEventData(val key: String, val value: String)

@Suppress("EnumEntryName")
enum class PerformanceType {
    open_app
}
