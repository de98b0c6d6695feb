package com.jaltavia.library.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.jaltavia.library.constants.GameProvider

// One cached web resource: where it came from, where its copy lives, and its age data.
@Entity(tableName = "file_model")
class FileModel {
    @PrimaryKey
    var url: String = ""
    var filePath: String? = null
    var site: String? = null
    var provider: GameProvider? = null
    var gameId: String? = null
    var createTime: Long? = null
    var lastAccessTime: Long? = null
    var maxAgeSeconds: Int? = null
    var expires: String? = null
}
