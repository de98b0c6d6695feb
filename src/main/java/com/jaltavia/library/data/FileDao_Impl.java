/*
 * Stores and reads FileModel rows in the SQLite table file_model through Room, copying nine
 * columns to and from the model's getters and setters. The constructor builds one reusable
 * statement helper per write: insert-or-replace, delete by url, update by url, and delete all.
 * Each write method runs its helper inside its own database transaction. Reads bind arguments to a
 * pooled query, look up column positions once, then copy every row into a new FileModel. The
 * provider column holds the enum constant's name as text, converted by two private switch methods
 * that list the same constants in both directions.
 */
package com.jaltavia.library.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jaltavia.library.constants.GameProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FileDao_Impl implements FileDao {
  // The database every adapter, shared statement and query in this class runs against; all
  // transactions in the public methods are opened and closed on it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertData call; its bind method fills the
  // nine placeholders in the column order written in the INSERT.
  private final EntityInsertionAdapter<FileModel> __insertionAdapterOfFileModel;

  // Matches rows by url only, so the other fields of the model passed to deleteItem play no part
  // in which row goes.
  private final EntityDeletionOrUpdateAdapter<FileModel> __deletionAdapterOfFileModel;

  // Rewrites all nine columns of the row whose url equals the model's url.
  private final EntityDeletionOrUpdateAdapter<FileModel> __updateAdapterOfFileModel;

  // Holds the unconditional DELETE so repeated deleteData calls reuse one compiled statement
  // instead of preparing it each time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteData;

  public FileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With OR REPLACE, a new row that would break a primary-key or unique constraint makes SQLite
    // delete the conflicting row first and then write this one, so insertData overwrites rather
    // than failing on a duplicate key.
    this.__insertionAdapterOfFileModel = new EntityInsertionAdapter<FileModel>(__db) {
      @Override
      public String createQuery() {
        // Placeholder numbers 1 to 9 follow this column list; reordering the list without changing
        // the bind indexes below would put values into the wrong columns.
        return "INSERT OR REPLACE INTO `file_model` (`url`,`filePath`,`site`,`provider`,`gameId`,`createTime`,`lastAccessTime`,`maxAgeSeconds`,`expires`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileModel value) {
        // Every field is null-checked because bindString and bindLong need a value; a null field
        // is stored as SQL NULL instead.
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilePath());
        }
        if (value.getSite() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSite());
        }
        if (value.getProvider() == null) {
          stmt.bindNull(4);
        } else {
          // The enum is written as its constant's name text, so a model whose provider is NONE
          // stores the string NONE.
          stmt.bindString(4, __GameProvider_enumToString(value.getProvider()));
        }
        if (value.getGameId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGameId());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(6);
        } else {
          // The boxed Long is unboxed only after the null check above, which keeps a missing time
          // from throwing during unboxing.
          stmt.bindLong(6, value.getCreateTime());
        }
        if (value.getLastAccessTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getLastAccessTime());
        }
        if (value.getMaxAgeSeconds() == null) {
          stmt.bindNull(8);
        } else {
          // The value is widened to long for binding; the read methods bring it back with getInt
          // into an Integer.
          stmt.bindLong(8, value.getMaxAgeSeconds());
        }
        if (value.getExpires() == null) {
          stmt.bindNull(9);
        } else {
          // expires is kept as text, not as a number like the two time columns.
          stmt.bindString(9, value.getExpires());
        }
      }
    };
    this.__deletionAdapterOfFileModel = new EntityDeletionOrUpdateAdapter<FileModel>(__db) {
      @Override
      public String createQuery() {
        // Only the url is bound, so a model whose other fields no longer match the stored row
        // still deletes it.
        return "DELETE FROM `file_model` WHERE `url` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileModel value) {
        // A null url binds NULL, and url = NULL is never true in SQL, so deleteItem on such a
        // model removes no row and returns 0.
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
      }
    };
    this.__updateAdapterOfFileModel = new EntityDeletionOrUpdateAdapter<FileModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation stop the statement and undo its changes, throwing
        // out of update; placeholder 10 is the WHERE clause.
        return "UPDATE OR ABORT `file_model` SET `url` = ?,`filePath` = ?,`site` = ?,`provider` = ?,`gameId` = ?,`createTime` = ?,`lastAccessTime` = ?,`maxAgeSeconds` = ?,`expires` = ? WHERE `url` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileModel value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFilePath());
        }
        if (value.getSite() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSite());
        }
        if (value.getProvider() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, __GameProvider_enumToString(value.getProvider()));
        }
        if (value.getGameId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGameId());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getCreateTime());
        }
        if (value.getLastAccessTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getLastAccessTime());
        }
        if (value.getMaxAgeSeconds() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getMaxAgeSeconds());
        }
        if (value.getExpires() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExpires());
        }
        // The url is bound to both the SET list and the WHERE clause from the same getter, so
        // update finds a row by url but can never change that url; with a null url the WHERE
        // matches nothing and 0 rows change.
        if (value.getUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUrl());
        }
      }
    };
    // Unlike the adapters, this statement has no bind step; deleteData borrows it with acquire and
    // returns it with release.
    this.__preparedStmtOfDeleteData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row goes, including rows whose url is NULL that
        // getAllData never returns.
        final String _query = "DELETE FROM file_model";
        return _query;
      }
    };
  }

  // Turns each constant into its exact name text for storage, and a null input gives null. A
  // constant with no case here reaches default and throws IllegalArgumentException, so any new
  // GameProvider constant needs a case here and one in the reverse method before a model holding
  // it can be written.
  private String __GameProvider_enumToString(GameProvider _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case NONE:
        return "NONE";
        case PWA:
        return "PWA";
        case IMAGES:
        return "IMAGES";
        case KP:
        return "KP";
        case AMB:
        return "AMB";
        case CQ9:
        return "CQ9";
        case FC:
        return "FC";
        case HABA:
        return "HABA";
        case JDB:
        return "JDB";
        case JDB_SPRIBE:
        return "JDB_SPRIBE";
        case JDB_GTF:
        return "JDB_GTF";
        case MG:
        return "MG";
        case UPG:
        return "UPG";
        case PG:
        return "PG";
        case RT:
        return "RT";
        case SLOTXO:
        return "SLOTXO";
        case JILI:
        return "JILI";
        case SG:
        return "SG";
        case ICG:
        return "ICG";
        case RSG:
        return "RSG";
        case KA:
        return "KA";
        case EPICWIN:
        return "EPICWIN";
        case GPS:
        return "GPS";
        case AMBSLOT:
        return "AMBSLOT";
        case PP:
        return "PP";
        case KALAMBA:
        return "KALAMBA";
        case SEXY_RT:
        return "SEXY_RT";
        case SEXY_SEXYBCRT:
        return "SEXY_SEXYBCRT";
        case SEXY_VENUS:
        return "SEXY_VENUS";
        case SEXY_KINGMAKER:
        return "SEXY_KINGMAKER";
        case RICH88:
        return "RICH88";
        case PS:
        return "PS";
        case MP:
        return "MP";
        case V8:
        return "V8";
        case I8:
        return "I8";
        case T9:
        return "T9";
        case AVATARUX:
        return "AVATARUX";
        case YGG_RELAX:
        return "YGG_RELAX";
        case YGG_YG:
        return "YGG_YG";
        case YGG_EVO:
        return "YGG_EVO";
        case YGG_NLC:
        return "YGG_NLC";
        case YGG_PNG:
        return "YGG_PNG";
        case SKYWIND:
        return "SKYWIND";
        case YB:
        return "YB";
        case DS88:
        return "DS88";
        case BONG:
        return "BONG";
        case EVO:
        return "EVO";
        case AMBGAMING:
        return "AMBGAMING";
        case TGG:
        return "TGG";
        case T1GAMES:
        return "T1GAMES";
        case HS:
        return "HS";
        case YGR:
        return "YGR";
        case SPINIX:
        return "SPINIX";
        case HG5:
        return "HG5";
        case HRG:
        return "HRG";
        case BTI:
        return "BTI";
        case BETBY:
        return "BETBY";
        case THREESING:
        return "THREESING";
        case WE:
        return "WE";
        case DBG:
        return "DBG";
        case TITO:
        return "TITO";
        case BNG_BNG:
        return "BNG_BNG";
        case LUCKYSPORT:
        return "LUCKYSPORT";
        case NINEWICKET:
        return "NINEWICKET";
        case BIGPOT:
        return "BIGPOT";
        case VD_ASTAR:
        return "VD_ASTAR";
        case VD_SEXY:
        return "VD_SEXY";
        case VD_MOTIVATION:
        return "VD_MOTIVATION";
        case VD_MGPG:
        return "VD_MGPG";
        case VD_SKYWIND:
        return "VD_SKYWIND";
        case VD_FC:
        return "VD_FC";
        case VD_ONLY_PLAY:
        return "VD_ONLY_PLAY";
        case VD_BTI:
        return "VD_BTI";
        case VD_JDB:
        return "VD_JDB";
        case VD_DBC:
        return "VD_DBC";
        case VD_HRG:
        return "VD_HRG";
        case SBO_SBO:
        return "SBO_SBO";
        default:
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  // Reverse of the method above: stored text must match a constant's name exactly, case included.
  // A null string gives a null provider, while any other text, such as a lowercase spelling of a
  // valid name, reaches default and throws, which ends the whole read that met that row.
  private GameProvider __GameProvider_stringToEnum(String _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case "NONE":
        return GameProvider.NONE;
        case "PWA":
        return GameProvider.PWA;
        case "IMAGES":
        return GameProvider.IMAGES;
        case "KP":
        return GameProvider.KP;
        case "AMB":
        return GameProvider.AMB;
        case "CQ9":
        return GameProvider.CQ9;
        case "FC":
        return GameProvider.FC;
        case "HABA":
        return GameProvider.HABA;
        case "JDB":
        return GameProvider.JDB;
        case "JDB_SPRIBE":
        return GameProvider.JDB_SPRIBE;
        case "JDB_GTF":
        return GameProvider.JDB_GTF;
        case "MG":
        return GameProvider.MG;
        case "UPG":
        return GameProvider.UPG;
        case "PG":
        return GameProvider.PG;
        case "RT":
        return GameProvider.RT;
        case "SLOTXO":
        return GameProvider.SLOTXO;
        case "JILI":
        return GameProvider.JILI;
        case "SG":
        return GameProvider.SG;
        case "ICG":
        return GameProvider.ICG;
        case "RSG":
        return GameProvider.RSG;
        case "KA":
        return GameProvider.KA;
        case "EPICWIN":
        return GameProvider.EPICWIN;
        case "GPS":
        return GameProvider.GPS;
        case "AMBSLOT":
        return GameProvider.AMBSLOT;
        case "PP":
        return GameProvider.PP;
        case "KALAMBA":
        return GameProvider.KALAMBA;
        case "SEXY_RT":
        return GameProvider.SEXY_RT;
        case "SEXY_SEXYBCRT":
        return GameProvider.SEXY_SEXYBCRT;
        case "SEXY_VENUS":
        return GameProvider.SEXY_VENUS;
        case "SEXY_KINGMAKER":
        return GameProvider.SEXY_KINGMAKER;
        case "RICH88":
        return GameProvider.RICH88;
        case "PS":
        return GameProvider.PS;
        case "MP":
        return GameProvider.MP;
        case "V8":
        return GameProvider.V8;
        case "I8":
        return GameProvider.I8;
        case "T9":
        return GameProvider.T9;
        case "AVATARUX":
        return GameProvider.AVATARUX;
        case "YGG_RELAX":
        return GameProvider.YGG_RELAX;
        case "YGG_YG":
        return GameProvider.YGG_YG;
        case "YGG_EVO":
        return GameProvider.YGG_EVO;
        case "YGG_NLC":
        return GameProvider.YGG_NLC;
        case "YGG_PNG":
        return GameProvider.YGG_PNG;
        case "SKYWIND":
        return GameProvider.SKYWIND;
        case "YB":
        return GameProvider.YB;
        case "DS88":
        return GameProvider.DS88;
        case "BONG":
        return GameProvider.BONG;
        case "EVO":
        return GameProvider.EVO;
        case "AMBGAMING":
        return GameProvider.AMBGAMING;
        case "TGG":
        return GameProvider.TGG;
        case "T1GAMES":
        return GameProvider.T1GAMES;
        case "HS":
        return GameProvider.HS;
        case "YGR":
        return GameProvider.YGR;
        case "SPINIX":
        return GameProvider.SPINIX;
        case "HG5":
        return GameProvider.HG5;
        case "HRG":
        return GameProvider.HRG;
        case "BTI":
        return GameProvider.BTI;
        case "BETBY":
        return GameProvider.BETBY;
        case "THREESING":
        return GameProvider.THREESING;
        case "WE":
        return GameProvider.WE;
        case "DBG":
        return GameProvider.DBG;
        case "TITO":
        return GameProvider.TITO;
        case "BNG_BNG":
        return GameProvider.BNG_BNG;
        case "LUCKYSPORT":
        return GameProvider.LUCKYSPORT;
        case "NINEWICKET":
        return GameProvider.NINEWICKET;
        case "BIGPOT":
        return GameProvider.BIGPOT;
        case "VD_ASTAR":
        return GameProvider.VD_ASTAR;
        case "VD_SEXY":
        return GameProvider.VD_SEXY;
        case "VD_MOTIVATION":
        return GameProvider.VD_MOTIVATION;
        case "VD_MGPG":
        return GameProvider.VD_MGPG;
        case "VD_SKYWIND":
        return GameProvider.VD_SKYWIND;
        case "VD_FC":
        return GameProvider.VD_FC;
        case "VD_ONLY_PLAY":
        return GameProvider.VD_ONLY_PLAY;
        case "VD_BTI":
        return GameProvider.VD_BTI;
        case "VD_JDB":
        return GameProvider.VD_JDB;
        case "VD_DBC":
        return GameProvider.VD_DBC;
        case "VD_HRG":
        return GameProvider.VD_HRG;
        case "SBO_SBO":
        return GameProvider.SBO_SBO;
        default:
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }

  @Override
  public void insertData(final FileModel fileModel) {
    // Room's check that this blocking call is not made from inside a suspending transaction; it
    // throws if it is.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
      // the write back.
      __insertionAdapterOfFileModel.insert(fileModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the count of rows removed as reported by the adapter's handle; a model whose url
  // matches no row gives 0.
  @Override
  public int deleteItem(final FileModel model) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // The count is added to 0 and returned from inside try; the finally block still runs, so
      // endTransaction commits after the count is taken.
      _total +=__deletionAdapterOfFileModel.handle(model);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the count of rows rewritten, 0 when no row has the model's url.
  @Override
  public int update(final FileModel fileModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // A constraint failure from the OR ABORT statement throws here, skipping
      // setTransactionSuccessful so the transaction ends without committing.
      _total +=__updateAdapterOfFileModel.handle(fileModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteData() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released in finally after it
    // ends, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteData.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows that executeUpdateDelete returns is dropped, as deleteData
      // returns nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteData.release(_stmt);
    }
  }

  // Returns rows whose lastAccessTime is strictly below expirationTime: with expirationTime 1000,
  // a row at 999 is returned and a row at 1000 is not. A row with NULL lastAccessTime never
  // matches, since a comparison with NULL is not true. With no ORDER BY, list order is whatever
  // SQLite yields.
  @Override
  public List<FileModel> getExpiredData(final long expirationTime) {
    final String _sql = "SELECT * FROM file_model WHERE lastAccessTime < ?";
    // The second argument is the placeholder count; the query object comes from a shared pool and
    // is handed back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, expirationTime);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor not to be copied into memory first, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop; a missing column throws here
      // instead of reading the wrong one.
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfSite = CursorUtil.getColumnIndexOrThrow(_cursor, "site");
      final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
      final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfLastAccessTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAccessTime");
      final int _cursorIndexOfMaxAgeSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAgeSeconds");
      final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
      // Sized to the row count, so an empty result gives an empty list, never null.
      final List<FileModel> _result = new ArrayList<FileModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileModel _item;
        _item = new FileModel();
        final String _tmpUrl;
        // Checking isNull before each getter keeps SQL NULL as Java null instead of turning it
        // into an empty string or 0.
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        _item.setFilePath(_tmpFilePath);
        final String _tmpSite;
        if (_cursor.isNull(_cursorIndexOfSite)) {
          _tmpSite = null;
        } else {
          _tmpSite = _cursor.getString(_cursorIndexOfSite);
        }
        _item.setSite(_tmpSite);
        final GameProvider _tmpProvider;
        final String _tmp;
        // Unlike the other columns there is no isNull check; the conversion method handles a null
        // string itself, and unknown text throws out of the loop.
        _tmp = _cursor.getString(_cursorIndexOfProvider);
        _tmpProvider = __GameProvider_stringToEnum(_tmp);
        _item.setProvider(_tmpProvider);
        final String _tmpGameId;
        if (_cursor.isNull(_cursorIndexOfGameId)) {
          _tmpGameId = null;
        } else {
          _tmpGameId = _cursor.getString(_cursorIndexOfGameId);
        }
        _item.setGameId(_tmpGameId);
        final Long _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.setCreateTime(_tmpCreateTime);
        final Long _tmpLastAccessTime;
        if (_cursor.isNull(_cursorIndexOfLastAccessTime)) {
          _tmpLastAccessTime = null;
        } else {
          _tmpLastAccessTime = _cursor.getLong(_cursorIndexOfLastAccessTime);
        }
        _item.setLastAccessTime(_tmpLastAccessTime);
        final Integer _tmpMaxAgeSeconds;
        if (_cursor.isNull(_cursorIndexOfMaxAgeSeconds)) {
          _tmpMaxAgeSeconds = null;
        } else {
          // getInt narrows the stored INTEGER to int to match the Integer setter.
          _tmpMaxAgeSeconds = _cursor.getInt(_cursorIndexOfMaxAgeSeconds);
        }
        _item.setMaxAgeSeconds(_tmpMaxAgeSeconds);
        final String _tmpExpires;
        if (_cursor.isNull(_cursorIndexOfExpires)) {
          _tmpExpires = null;
        } else {
          _tmpExpires = _cursor.getString(_cursorIndexOfExpires);
        }
        _item.setExpires(_tmpExpires);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when a conversion throws mid-loop, so the cursor is closed and the pooled query
      // returned on every path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileModel> getAllData() {
    // Rows with a NULL url are left out; there is no other filter, so every other row is loaded
    // into memory at once.
    final String _sql = "SELECT * FROM file_model WHERE url IS NOT NULL";
    // 0 because this query has no placeholders, so nothing is bound before running it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfSite = CursorUtil.getColumnIndexOrThrow(_cursor, "site");
      final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
      final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfLastAccessTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAccessTime");
      final int _cursorIndexOfMaxAgeSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAgeSeconds");
      final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
      final List<FileModel> _result = new ArrayList<FileModel>(_cursor.getCount());
      // Each pass builds a fresh FileModel, so no two list entries share an object.
      while(_cursor.moveToNext()) {
        final FileModel _item;
        _item = new FileModel();
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        _item.setFilePath(_tmpFilePath);
        final String _tmpSite;
        if (_cursor.isNull(_cursorIndexOfSite)) {
          _tmpSite = null;
        } else {
          _tmpSite = _cursor.getString(_cursorIndexOfSite);
        }
        _item.setSite(_tmpSite);
        final GameProvider _tmpProvider;
        final String _tmp;
        // Same provider conversion as in getExpiredData: an unknown stored name throws and no list
        // is returned.
        _tmp = _cursor.getString(_cursorIndexOfProvider);
        _tmpProvider = __GameProvider_stringToEnum(_tmp);
        _item.setProvider(_tmpProvider);
        final String _tmpGameId;
        if (_cursor.isNull(_cursorIndexOfGameId)) {
          _tmpGameId = null;
        } else {
          _tmpGameId = _cursor.getString(_cursorIndexOfGameId);
        }
        _item.setGameId(_tmpGameId);
        final Long _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.setCreateTime(_tmpCreateTime);
        final Long _tmpLastAccessTime;
        if (_cursor.isNull(_cursorIndexOfLastAccessTime)) {
          _tmpLastAccessTime = null;
        } else {
          _tmpLastAccessTime = _cursor.getLong(_cursorIndexOfLastAccessTime);
        }
        _item.setLastAccessTime(_tmpLastAccessTime);
        final Integer _tmpMaxAgeSeconds;
        if (_cursor.isNull(_cursorIndexOfMaxAgeSeconds)) {
          _tmpMaxAgeSeconds = null;
        } else {
          _tmpMaxAgeSeconds = _cursor.getInt(_cursorIndexOfMaxAgeSeconds);
        }
        _item.setMaxAgeSeconds(_tmpMaxAgeSeconds);
        final String _tmpExpires;
        if (_cursor.isNull(_cursorIndexOfExpires)) {
          _tmpExpires = null;
        } else {
          _tmpExpires = _cursor.getString(_cursorIndexOfExpires);
        }
        _item.setExpires(_tmpExpires);
        _result.add(_item);
      }
      // The finally block below closes the cursor and releases the query after the list is built
      // and before it reaches the caller.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the row whose url equals the argument, or null when none does. A null argument binds
  // NULL, which matches no row, so the result is null. If several rows share the url, only the
  // first one the cursor yields is returned.
  @Override
  public FileModel getDataByUrl(final String url) {
    final String _sql = "SELECT * FROM file_model WHERE url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The null branch binds SQL NULL rather than passing null to bindString.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfSite = CursorUtil.getColumnIndexOrThrow(_cursor, "site");
      final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
      final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfLastAccessTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAccessTime");
      final int _cursorIndexOfMaxAgeSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAgeSeconds");
      final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
      final FileModel _result;
      // moveToFirst is false on an empty result, which leads to the null return below; later rows,
      // if any, are never read.
      if(_cursor.moveToFirst()) {
        _result = new FileModel();
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmpUrl);
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        _result.setFilePath(_tmpFilePath);
        final String _tmpSite;
        if (_cursor.isNull(_cursorIndexOfSite)) {
          _tmpSite = null;
        } else {
          _tmpSite = _cursor.getString(_cursorIndexOfSite);
        }
        _result.setSite(_tmpSite);
        final GameProvider _tmpProvider;
        final String _tmp;
        // An unknown provider name throws here, so a lookup fails instead of returning a partly
        // filled model.
        _tmp = _cursor.getString(_cursorIndexOfProvider);
        _tmpProvider = __GameProvider_stringToEnum(_tmp);
        _result.setProvider(_tmpProvider);
        final String _tmpGameId;
        if (_cursor.isNull(_cursorIndexOfGameId)) {
          _tmpGameId = null;
        } else {
          _tmpGameId = _cursor.getString(_cursorIndexOfGameId);
        }
        _result.setGameId(_tmpGameId);
        final Long _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _result.setCreateTime(_tmpCreateTime);
        final Long _tmpLastAccessTime;
        if (_cursor.isNull(_cursorIndexOfLastAccessTime)) {
          _tmpLastAccessTime = null;
        } else {
          _tmpLastAccessTime = _cursor.getLong(_cursorIndexOfLastAccessTime);
        }
        _result.setLastAccessTime(_tmpLastAccessTime);
        final Integer _tmpMaxAgeSeconds;
        if (_cursor.isNull(_cursorIndexOfMaxAgeSeconds)) {
          _tmpMaxAgeSeconds = null;
        } else {
          _tmpMaxAgeSeconds = _cursor.getInt(_cursorIndexOfMaxAgeSeconds);
        }
        _result.setMaxAgeSeconds(_tmpMaxAgeSeconds);
        final String _tmpExpires;
        if (_cursor.isNull(_cursorIndexOfExpires)) {
          _tmpExpires = null;
        } else {
          _tmpExpires = _cursor.getString(_cursorIndexOfExpires);
        }
        _result.setExpires(_tmpExpires);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists the type converter classes this DAO needs; the list is empty because the enum is
  // converted by the two private methods above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
