package com.torbedex.app.utils

import java.io.File
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import timber.log.Timber

object CompressUtils {
    private val TAG = CompressUtils::class.java.simpleName

    // Unpacks a .tar.gz into destDir.
    fun uncompressTarGz(file: File, destDir: String) {
        val dest = File(destDir).canonicalFile.apply { mkdirs() }
        TarArchiveInputStream(GzipCompressorInputStream(file.inputStream().buffered())).use { tar ->
            while (true) {
                val entry = tar.nextEntry ?: break
                val out = File(dest, entry.name).canonicalFile
                if (entry.isDirectory) {
                    out.mkdirs()
                } else if (entry.isFile) {
                    out.parentFile?.mkdirs()
                    out.outputStream().use { tar.copyTo(it) }
                }
            }
        }
        Timber.tag(TAG).d("unpacked ${file.name} into $destDir")
    }
}
