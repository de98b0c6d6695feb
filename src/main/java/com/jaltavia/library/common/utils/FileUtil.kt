package com.jaltavia.library.common.utils

import android.content.Context
import java.io.File

object FileUtil {
    // Folder under the app's files, created if missing.
    fun getAppDir(context: Context, name: String): String = File(context.filesDir, name).apply { mkdirs() }.path

    // Last path segment of the URL, without query or fragment.
    fun getFileName(url: String): String = url.substringBefore('#').substringBefore('?').substringAfterLast('/')
}
