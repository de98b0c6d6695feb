package com.jaltavia.library.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

// No abstract DAO getter, so room-compiler writes only FileDatabase_Impl and the existing FileDao_Impl is used.
@Database(entities = FileModel.class, version = 1, exportSchema = false)
public abstract class FileDatabase extends RoomDatabase {
  private static FileDatabase instance;
  private static Context instanceContext;

  // One database per application (a new application, as a test host makes, opens its own).
  public static synchronized FileDatabase getInstance(Context context) {
    if (instance == null || instanceContext != context.getApplicationContext()) {
      instanceContext = context.getApplicationContext();
      instance = Room.databaseBuilder(instanceContext, FileDatabase.class, "file_cache.db").build();
    }
    return instance;
  }

  public FileDao fileDao() {
    return new FileDao_Impl(this);
  }
}
