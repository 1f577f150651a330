/*
 * Backs a Room database at schema version 1 with two tables, users_course_remind and users_info.
 * createOpenHelper builds a RoomOpenHelper delegate that creates, drops, validates and opens these
 * tables, then passes it to the configured SQLite helper factory. onOpen stores the database and
 * starts invalidation tracking over both tables. Callbacks in mCallbacks are told about create,
 * open and destructive migration. clearAllTables empties both tables in one transaction, then
 * checkpoints the log and vacuums.
 */
package cn.pelmeno.lib.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import cn.pelmeno.lib.db.dao.UserCourseRemindDao;
import cn.pelmeno.lib.db.dao.UserCourseRemindDao_Impl;
import cn.pelmeno.lib.db.dao.UserInfoDao;
import cn.pelmeno.lib.db.dao.UserInfoDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version. The first hash string passed at the end
    // is the same value that createAllTables writes into room_master_table. Room compares the
    // stored value with these hashes to tell whether the on-disk schema belongs to this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The primary key is the pair (id, unionId), so the same id can be stored once for each
        // unionId. All columns are NOT NULL TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users_course_remind` (`id` TEXT NOT NULL, `unionId` TEXT NOT NULL, `liveId` TEXT NOT NULL, `title` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `showTime` TEXT NOT NULL, `contentTime` TEXT NOT NULL, PRIMARY KEY(`id`, `unionId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users_info` (`unionId` TEXT NOT NULL, `userId` INTEGER NOT NULL, `phone` TEXT NOT NULL, `nickname` TEXT NOT NULL, `sex` TEXT NOT NULL, `headimgurl` TEXT NOT NULL, PRIMARY KEY(`unionId`))");
        // room_master_table keeps one row holding the identity hash, which later opens check
        // against the hash given to RoomOpenHelper.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a19fe576c81a29eecc91a8130357a963')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Both tables are dropped before the callbacks hear of the destructive migration, so a
        // callback sees the tables already gone.
        _db.execSQL("DROP TABLE IF EXISTS `users_course_remind`");
        _db.execSQL("DROP TABLE IF EXISTS `users_info`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker starts and before callbacks run, so both can use the
        // open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS sync triggers are removed before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected schema is built column by column. The fourth Column argument is the
        // position in the primary key, with 0 meaning not part of it. Here id is 1 and unionId is
        // 2, matching PRIMARY KEY(id, unionId).
        final HashMap<String, TableInfo.Column> _columnsUsersCourseRemind = new HashMap<String, TableInfo.Column>(7);
        _columnsUsersCourseRemind.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsersCourseRemind.put("unionId", new TableInfo.Column("unionId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsersCourseRemind.put("liveId", new TableInfo.Column("liveId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsersCourseRemind.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsersCourseRemind.put("subtitle", new TableInfo.Column("subtitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsersCourseRemind.put("showTime", new TableInfo.Column("showTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsersCourseRemind.put("contentTime", new TableInfo.Column("contentTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsersCourseRemind = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsersCourseRemind = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsersCourseRemind = new TableInfo("users_course_remind", _columnsUsersCourseRemind, _foreignKeysUsersCourseRemind, _indicesUsersCourseRemind);
        final TableInfo _existingUsersCourseRemind = TableInfo.read(_db, "users_course_remind");
        // Any difference in columns, types, nullability, key positions, foreign keys or indices
        // fails validation. The message shows the expected and found schemas, and users_info is
        // not checked once this table fails.
        if (! _infoUsersCourseRemind.equals(_existingUsersCourseRemind)) {
          return new RoomOpenHelper.ValidationResult(false, "users_course_remind(cn.pelmeno.lib.db.entry.UserCourseRemindEntry).\n"
                  + " Expected:\n" + _infoUsersCourseRemind + "\n"
                  + " Found:\n" + _existingUsersCourseRemind);
        }
        final HashMap<String, TableInfo.Column> _columnsUsersInfo = new HashMap<String, TableInfo.Column>(6);
        // unionId is the only key column of users_info, so its key position is 1. userId is the
        // only INTEGER column.
        _columnsUsersInfo.put("unionId", new TableInfo.Column("unionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsersInfo.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsersInfo.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsersInfo.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsersInfo.put("sex", new TableInfo.Column("sex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsersInfo.put("headimgurl", new TableInfo.Column("headimgurl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsersInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsersInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsersInfo = new TableInfo("users_info", _columnsUsersInfo, _foreignKeysUsersInfo, _indicesUsersInfo);
        final TableInfo _existingUsersInfo = TableInfo.read(_db, "users_info");
        if (! _infoUsersInfo.equals(_existingUsersInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "users_info(cn.pelmeno.lib.db.entry.UserInfoEntry).\n"
                  + " Expected:\n" + _infoUsersInfo + "\n"
                  + " Found:\n" + _existingUsersInfo);
        }
        // This point is reached only when both tables match their expected schemas.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a19fe576c81a29eecc91a8130357a963", "3fb7db6ce90ea9bf42dd42009baaa4a3");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configuration's factory decides which SQLite helper is used; this method only supplies
    // its name and callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so the list is empty.
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO reports its own converter list, and both lists are empty.
    _typeConvertersMap.put(UserCourseRemindDao.class, UserCourseRemindDao_Impl.getTypeConverters());
    _typeConvertersMap.put(UserInfoDao.class, UserInfoDao_Impl.getTypeConverters());
    return _typeConvertersMap;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views exist, so the tracker watches only the two named tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "users_course_remind","users_info");
  }

  @Override
  public void clearAllTables() {
    // assertNotMainThread throws if this is called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `users_course_remind`");
      _db.execSQL("DELETE FROM `users_info`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even on failure and rolls back unless setTransactionSuccessful was
      // reached.
      super.endTransaction();
      // After the checkpoint, VACUUM runs only outside a transaction, because SQLite rejects
      // VACUUM inside one. If this call was nested in an outer transaction, the vacuum is skipped.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
