/*
 * An error report. MessageDialog shows its message field.
 */
package com.jaltavia.library.model

data class ErrorBean(
    val code: String?,
    val info: Any?,
    val message: String?,
    val extend: String?,
    val url: String?
)
