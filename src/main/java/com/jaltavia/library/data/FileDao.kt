/*
 * Room DAO for file_model. H5CacheManager reads rows by url, inserts them and updates their access
 * time. CacheHelper lists rows idle past a cutoff, or clears the table.
 */
package com.jaltavia.library.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

// Implemented by FileDao_Impl; FileDatabase.fileDao() hands it out.
@Dao
interface FileDao {
    /**
     * A second insert for the same url replaces the existing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertData(fileModel: FileModel)

    @Delete
    fun deleteItem(model: FileModel): Int

    @Update
    fun update(fileModel: FileModel): Int

    @Query("DELETE FROM file_model")
    fun deleteData()

    /**
     * Only rows strictly older than the cutoff match. A null lastAccessTime never matches.
     */
    @Query("SELECT * FROM file_model WHERE lastAccessTime < :expirationTime")
    fun getExpiredData(expirationTime: Long): List<FileModel>

    @Query("SELECT * FROM file_model WHERE url IS NOT NULL")
    fun getAllData(): List<FileModel>

    @Query("SELECT * FROM file_model WHERE url = :url")
    fun getDataByUrl(url: String?): FileModel?
}
