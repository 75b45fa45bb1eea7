package com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase;

import androidx.room.g_2;
import androidx.room.j_2;
import androidx.room.l;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room schema version 1 with the single table contacts_table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class JzzContactsRoomDatabase_Impl extends JzzContactsRoomDatabase {
  private volatile ContactDao _contactDao;

  @Override
  protected b.s.a.c_2 f(androidx.room.a_2 configuration) {
    final l _openCallback = new l(configuration, new l.a_2(1) {
      @Override
      public void a(b.s.a.b_2 _db) {
        // These columns must match the validation map below and the statements in ContactDaoImpl.
        // A change in one place only makes the check fail on open.
        _db.s("CREATE TABLE IF NOT EXISTS `contacts_table` (`contacts_Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contactNumber` TEXT, `gifPath` TEXT, `gifName` TEXT, `userName` TEXT, `isActive` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL)");
        _db.s("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the identity hash passed to the open callback below, or
        // an existing file will not open.
        _db.s("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7aa88735b4ea62a3c394ad174b5c3397')");
      }

      @Override
      public void b(b.s.a.b_2 _db) {
        // Drops all stored contacts, then tells each registered callback.
        _db.s("DROP TABLE IF EXISTS `contacts_table`");
        if (JzzContactsRoomDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = JzzContactsRoomDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((j_2.b_2) JzzContactsRoomDatabase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void c(b.s.a.b_2 _db) {
        if (JzzContactsRoomDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = JzzContactsRoomDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((j_2.b_2) JzzContactsRoomDatabase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(b.s.a.b_2 _db) {
        // The open database is stored before callbacks run, so they can use it.
        JzzContactsRoomDatabase_Impl.this.a = _db;
        JzzContactsRoomDatabase_Impl.this.o(_db);
        if (JzzContactsRoomDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = JzzContactsRoomDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((j_2.b_2) JzzContactsRoomDatabase_Impl.this.h.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(b.s.a.b_2 _db) {
      }

      @Override
      public void f(b.s.a.b_2 _db) {
        androidx.room.t.c_2.a(_db);
      }

      @Override
      protected l.b_2 g(b.s.a.b_2 _db) {
        final HashMap<String, androidx.room.t.f_2.a_2> _columnsContactsTable = new HashMap<String, androidx.room.t.f_2.a_2>(8);
        // Only contacts_Id is the key, at position 1. The three flag columns are NOT NULL; the
        // text columns may hold null.
        _columnsContactsTable.put("contacts_Id", new androidx.room.t.f_2.a_2("contacts_Id", "INTEGER", true, 1, null, 1));
        _columnsContactsTable.put("contactNumber", new androidx.room.t.f_2.a_2("contactNumber", "TEXT", false, 0, null, 1));
        _columnsContactsTable.put("gifPath", new androidx.room.t.f_2.a_2("gifPath", "TEXT", false, 0, null, 1));
        _columnsContactsTable.put("gifName", new androidx.room.t.f_2.a_2("gifName", "TEXT", false, 0, null, 1));
        _columnsContactsTable.put("userName", new androidx.room.t.f_2.a_2("userName", "TEXT", false, 0, null, 1));
        _columnsContactsTable.put("isActive", new androidx.room.t.f_2.a_2("isActive", "INTEGER", true, 0, null, 1));
        _columnsContactsTable.put("isSelected", new androidx.room.t.f_2.a_2("isSelected", "INTEGER", true, 0, null, 1));
        _columnsContactsTable.put("isEnabled", new androidx.room.t.f_2.a_2("isEnabled", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.t.f_2.b_2> _foreignKeysContactsTable = new HashSet<androidx.room.t.f_2.b_2>(0);
        final HashSet<androidx.room.t.f_2.d_2> _indicesContactsTable = new HashSet<androidx.room.t.f_2.d_2>(0);
        final androidx.room.t.f_2 _infoContactsTable = new androidx.room.t.f_2("contacts_table", _columnsContactsTable, _foreignKeysContactsTable, _indicesContactsTable);
        final androidx.room.t.f_2 _existingContactsTable = androidx.room.t.f_2.a(_db, "contacts_table");
        if (! _infoContactsTable.equals(_existingContactsTable)) {
          return new l.b_2(false, "contacts_table(com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase.JzzContactsRoomModel).\n"
                  + " Expected:\n" + _infoContactsTable + "\n"
                  + " Found:\n" + _existingContactsTable);
        }
        return new l.b_2(true, null);
      }
    }, "7aa88735b4ea62a3c394ad174b5c3397", "3eccf04026c2c33365ad87e595761cdd");
    final b.s.a.c_2.b_2.a_2 _sqliteConfigBuilder = b.s.a.c_2.b_2.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final b.s.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    return configuration.a.a(_sqliteConfig);
  }

  @Override
  protected g_2 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // contacts_table is the only table listed, so it is the only one whose changes are tracked.
    return new g_2(this, _shadowTablesMap, _viewTables, "contacts_table");
  }

  @Override
  public ContactDao contactDao() {
    // Lazy creation with a second check under the lock. The volatile field makes the finished DAO
    // visible to other threads.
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
