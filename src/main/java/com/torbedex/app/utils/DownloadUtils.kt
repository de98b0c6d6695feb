/*
 * Keeps a versioned resource pool on local storage in step with a remote copy. getPwaVersion reads
 * the remote version text and hands it to a caller, who can pass it to downloadPwaPool; a newer
 * version is downloaded as a tar.gz and, once saved, unpacked on a background thread. Unpacking
 * then records the new version in SharedHelper, renames cacheable images inside it on one thread,
 * and deletes other version folders on another. Those two threads share nothing except the pool
 * directory, and the kept version keeps their paths apart.
 */
package com.torbedex.app.utils

import android.app.Activity
import android.os.Environment
import com.jaltavia.library.cache.H5CacheManager
import com.jaltavia.library.common.utils.FileUtil
import com.jaltavia.library.okhttp.OkHttpUtils
import com.jaltavia.library.okhttp.callback.FileCallBack
import com.jaltavia.library.okhttp.callback.StringCallback
import com.torbedex.app.common.bytesToGb
import com.torbedex.app.common.isValidUrl
import com.torbedex.app.helper.SharedHelper
import java.io.File
import java.io.IOException
import okhttp3.Call
import timber.log.Timber

object DownloadUtils {
    private val TAG = DownloadUtils::class.java.simpleName

    private const val minRemainingSize = 1L

    // 檢查剩餘容量空間
    private fun hasEnoughSpace() = bytesToGb(Environment.getExternalStorageDirectory().freeSpace) > minRemainingSize

    // 解壓縮
    private fun unzipAndActivate(responseFile: File, tempVersion: String, tarGzFile: File, context: Activity) {
        try {
            // Extracts into a sibling folder named after the version, e.g. a download in SBI99
            // with tempVersion "v5" unpacks into SBI99/v5/.
            val unzipFolder = File("${responseFile.parent}${File.separator}${tempVersion}${File.separator}")
            Timber.tag(TAG).d("unzipFolder - ${unzipFolder.path}")
            CompressUtils.uncompressTarGz(tarGzFile, unzipFolder.path)

            // 壓縮檔案 砍掉
            responseFile.delete()

            // 更新版本號
            SharedHelper.pwaVersion = tempVersion

            // 第一步： 更新 圖片 名字
            // 第二步： 刪除 目前版本 以外的資料夾
            scheduleRename(context, "SBI99", SharedHelper.pwaVersion)
            removePoolFolders(context, SharedHelper.pwaVersion)
            Timber.tag(TAG).d("Unzip Folder = " + unzipFolder.absolutePath + ", " + unzipFolder.exists())
        } catch (e: Exception) {
            Timber.tag(TAG).e(e.toString())
            e.printStackTrace()
        }
    }

    // 圖片後綴
    private fun isCacheableExtension(fileName: String) = H5CacheManager.extensionArray.any { fileName.contains(it) }

    // 刪除各版本
    private fun deleteFolders(fileNames: MutableList<String>, parentPath: String) {
        Timber.tag(TAG).d("⭕️ start")
        fileNames.forEach { fileName ->
            Timber.tag(TAG).d("fileNames - $fileName")
            // Each entry has its own try, so one failed delete does not stop the rest.
            try {
                val fileOrFolder = File(parentPath, fileName)
                if (fileOrFolder.exists()) {
                    Timber.tag(TAG).d("del fileNames - $fileName , ${fileOrFolder.path}")
                    fileOrFolder.deleteRecursively()
                }
            } catch (io: IOException) {
                Timber.tag(TAG).d("IOException: $io")
            } catch (e: Exception) {
                Timber.tag(TAG).d("Exception: $e")
            }
        }
        Timber.tag(TAG).d("✅ clear finished")
    }

    // 背景執行緒 更新圖片檔名
    private fun scheduleRename(context: Activity, site: String, newVersion: String) {
        val downloadPath = FileUtil.getAppDir(context, "$site/$newVersion")
        Thread {
            renameImages(downloadPath)
        }.start()
    }

    // 替換 圖片的檔名
    private fun renameImages(downloadPath: String) {
        File(downloadPath).walk().forEach {
            if (it.isFile) {
                try {
                    // Names ending in '_' are skipped, as are names without a cacheable extension.
                    // A failed renameTo is only logged and leaves the file as it was.
                    if (isCacheableExtension(it.name) && it.name.last() != '_') {
                        Timber.tag(TAG).d("updateImageName  - ${it.name} , ${it.path} ${it.parent}")
                        // 轉換為新的檔名
                        val newFileName = H5CacheManager.replaceImageExtensionName(it.name)
                        val newFile = File(it.parent, newFileName)
                        val rt = it.renameTo(newFile)
                        Timber.tag(TAG).d("updateImageName ✅ success:$rt - ${newFile.name} , ${newFile.path}")
                    } else {
                        Timber.tag(TAG).d("updateImageName ❌ - ${it.name} , ${it.path}")
                    }
                } catch (io: IOException) {
                    Timber.tag(TAG).d("IOException: $io")
                } catch (e: Exception) {
                    Timber.tag(TAG).d("Exception: $e")
                }
            }
        }
        Timber.tag(TAG).d("✅ rename finished")
    }

    fun unzipDownloadedPool(context: Activity, response: File, tempVersion: String) {
        val tarGzFile = File(response.path)
        Timber.tag(TAG).d("file:${tarGzFile.name} , ${tarGzFile.exists()} ")

        // Unpacking runs off the calling thread, since this is called from the download callback.
        Thread {
            unzipAndActivate(tarGzFile, tempVersion, response, context)
        }.start()
    }

    // 下載遠端 .TAR.GZ 檔案
    fun downloadPwaPool(context: Activity, ver: String?) {
        // Stops early, with no download, for an empty version, an invalid URL, a version equal to
        // the stored one, or low space.
        if (ver.isNullOrEmpty()) return
        val url = "https://storage.example/site_resources/SBI99/pool/$ver.tar.gz"
        if (!isValidUrl(url)) return
        if (SharedHelper.pwaVersion == ver) {
            Timber.tag(TAG).d("不下載pwa壓縮檔")
            return
        }
        // 額外檢查 是否能容量有符合
        if (!hasEnoughSpace()) {
            // An empty keepVersion never equals a name matching the version pattern, so this
            // removes every version folder to free space.
            removePoolFolders(context, "")
            Timber.tag(TAG).d("容量不足，不下載pwa壓縮檔")
            return
        }

        Timber.tag(TAG).d("下載pwa資源包 - $url")
        try {
            val request = OkHttpUtils.get()
                    .url(url)
                    .build()

            val savePath = FileUtil.getAppDir(context, "SBI99")
            // The file name comes from the URL, e.g. "v5.tar.gz", and the file is saved directly
            // in the SBI99 directory.
            val fileName = FileUtil.getFileName(url)

            request.execute(object : FileCallBack(savePath, fileName) {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    Timber.tag(TAG).e(e.toString())
                }

                override fun onResponse(response: File, id: Int) {
                    // ver is non-null here because of the early return above.
                    unzipDownloadedPool(context, response, ver)
                }
            })
        } catch (e: Exception) {
            Timber.tag(TAG).e(e.toString())
        }
    }

    // 取得遠端 .TXT 版本號
    fun getPwaVersion(callback: (String) -> Unit) {
        // The callback is never called when caching is disabled, the URL is invalid or the request
        // fails. The response text is passed on unchanged, without trimming.
        if (AppUtils.isCacheDisabled()) return
        val url = "https://storage.example/site_resources/SBI99/pool/bundle.txt"
        if (!isValidUrl(url)) return
        try {
            OkHttpUtils.get().url(url).build()
                    .execute(object : StringCallback() {
                        override fun onError(call: Call?, e: Exception?, id: Int) {
                            Timber.tag(TAG).e(e.toString())
                        }

                        override fun onResponse(response: String, id: Int) {
                            callback(response)
                        }
                    })
        } catch (e: Exception) {
            Timber.tag(TAG).e(e.toString())
        }
    }

    // 刪除舊版本 資料夾
    fun removePoolFolders(context: Activity, keepVersion: String) {
        val topFileOrFolder = "SBI99"

        val downloadPath = FileUtil.getAppDir(context, topFileOrFolder)

        val poolFolder = File(downloadPath, "")
        // At maxDepth(1) the walk also yields the pool folder itself, and the regex filter drops
        // it unless its own name starts with v and a digit.
        val walk = poolFolder.walk()

        val regex = Regex("^v[0-9]")
        // 直接鎖定 v 開頭 為版本號 其他則保留
        val oldVersionFolders = walk
                .maxDepth(1) // 第一階
                .filter { regex.containsMatchIn(it.name) && it.name != keepVersion }

        // Names are collected on the calling thread, and only the deletion runs in the background.
        val deleteList = mutableListOf<String>()
        for (version in oldVersionFolders) {
            deleteList.add(version.name)
        }

        Thread {
            deleteFolders(deleteList, downloadPath)
        }.start()
    }
}
