/*
 * Implements the contact database for Room. It creates and checks the single contacts_table schema
 * at version 1, sets up change tracking for that table, and creates one ContactDaoImpl on first
 * use. RoomOpenHelper calls the delegate in createOpenHelper when the file is created, opened or
 * migrated. onOpen must record the database and start the invalidation tracker before getAll's
 * LiveData can see changes.
 */
package com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JzzContactsRoomDatabase_Impl extends JzzContactsRoomDatabase {
  // Volatile, so the unlocked read in contactDao sees a fully built DAO when another thread
  // created it.
  private volatile ContactDao _contactDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. The first string after the delegate matches the value written
    // into room_master_table, and Room checks an existing file against it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // contacts_Id is an AUTOINCREMENT key, so deleted ids are not reused; the flag columns are
        // NOT NULL, which matches the 1/0 binding in the DAO.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contacts_table` (`contacts_Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contactNumber` TEXT, `gifPath` TEXT, `gifName` TEXT, `userName` TEXT, `isActive` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity so later opens can tell whether the file matches this
        // schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7aa88735b4ea62a3c394ad174b5c3397')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: the table is dropped with its rows, then each registered
        // callback is told.
        _db.execSQL("DROP TABLE IF EXISTS `contacts_table`");
        if (JzzContactsRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = JzzContactsRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            JzzContactsRoomDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (JzzContactsRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = JzzContactsRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            JzzContactsRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Runs before the callbacks, so both they and the invalidation tracker work on the open
        // database.
        JzzContactsRoomDatabase_Impl.this.mDatabase = _db;
        JzzContactsRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (JzzContactsRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = JzzContactsRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            JzzContactsRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers after a migration.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsContactsTable = new HashMap<String, TableInfo.Column>(8);
        // The column arguments are name, SQL type, non-null flag, primary key position and
        // default; only contacts_Id belongs to the key, at position 1.
        _columnsContactsTable.put("contacts_Id", new TableInfo.Column("contacts_Id", "INTEGER", true, 1, null, 1));
        _columnsContactsTable.put("contactNumber", new TableInfo.Column("contactNumber", "TEXT", false, 0, null, 1));
        _columnsContactsTable.put("gifPath", new TableInfo.Column("gifPath", "TEXT", false, 0, null, 1));
        _columnsContactsTable.put("gifName", new TableInfo.Column("gifName", "TEXT", false, 0, null, 1));
        _columnsContactsTable.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, 1));
        _columnsContactsTable.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, 1));
        _columnsContactsTable.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, 1));
        _columnsContactsTable.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContactsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContactsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContactsTable = new TableInfo("contacts_table", _columnsContactsTable, _foreignKeysContactsTable, _indicesContactsTable);
        final TableInfo _existingContactsTable = TableInfo.read(_db, "contacts_table");
        // If the expected and found tables differ, the open fails with a message that shows both.
        if (! _infoContactsTable.equals(_existingContactsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "contacts_table(com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase.JzzContactsRoomModel).\n"
                  + " Expected:\n" + _infoContactsTable + "\n"
                  + " Found:\n" + _existingContactsTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7aa88735b4ea62a3c394ad174b5c3397", "3eccf04026c2c33365ad87e595761cdd");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory from the configuration builds the actual SQLite helper, using this callback and
    // the configured file name.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only contacts_table is tracked; no shadow tables or views map onto it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contacts_table");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `contacts_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction closes: a full WAL checkpoint, then VACUUM only when no outer
      // transaction is open, because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ContactDao contactDao() {
    // Once the DAO exists, this path skips the lock; the synchronized block checks again so only
    // one instance is ever built.
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDaoImpl(this);
        }
        return _contactDao;
      }
    }
  }
}
