package com.jaltavia.library.cache

import android.content.Context
import com.jaltavia.library.common.utils.FileUtil
import com.jaltavia.library.data.FileDatabase
import java.io.File
import timber.log.Timber

// Both run their work on a new Thread (callers are on the main thread) and return it, so it can be joined.
object CacheHelper {
    private val TAG = CacheHelper::class.java.simpleName

    // Deletes the entries (row and file) not used for `days` days.
    fun delCache(site: String, days: Int, context: Context, version: String): Thread =
        Thread { deleteExpired(context, days) }.apply { start() }

    // Deletes every entry and every file under the site's folder but the pool of `version`.
    fun delAllCache(site: String, context: Context, version: String): Thread =
        Thread { deleteAll(context, site, version) }.apply { start() }

    private fun deleteExpired(context: Context, days: Int) {
        val dao = FileDatabase.getInstance(context).fileDao()
        dao.getExpiredData(System.currentTimeMillis() - days * 86_400_000L).forEach { model ->
            dao.deleteItem(model)
            model.filePath?.let { File(it).delete() }
            Timber.tag(TAG).d("expired - ${model.url}")
        }
    }

    private fun deleteAll(context: Context, site: String, version: String) {
        FileDatabase.getInstance(context).fileDao().deleteData()
        File(FileUtil.getAppDir(context, site)).listFiles()?.filter { it.name != version }?.forEach {
            Timber.tag(TAG).d("delete - ${it.path}")
            it.deleteRecursively()
        }
    }
}
