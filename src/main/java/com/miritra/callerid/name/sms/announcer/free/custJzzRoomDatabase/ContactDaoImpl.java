/*
 * Runs the contact table's SQL through Room. The constructor builds three statement adapters
 * (insert-or-replace, delete by id, update by id), and each copies a JzzContactsRoomModel's fields
 * into numbered parameters. insert, delete and update each run one adapter inside a transaction.
 * getAll wraps a SELECT in LiveData that runs again whenever contacts_table changes, and exists
 * answers a single yes-or-no query. Booleans are stored as 1 and 0 and read back by testing for
 * nonzero.
 */
package com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDaoImpl implements ContactDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<JzzContactsRoomModel> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<JzzContactsRoomModel> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<JzzContactsRoomModel> updateAdapter;

  // Each adapter pairs one SQL text with a bind step and is kept for reuse across calls.
  public ContactDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter<JzzContactsRoomModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so AUTOINCREMENT assigns a fresh id, while any
        // other id replaces the row with that key. Example: a model with contactsId 0 becomes a
        // new row, while contactsId 7 overwrites row 7, or creates it if there is none.
        return "INSERT OR REPLACE INTO `contacts_table` (`contacts_Id`,`contactNumber`,`gifPath`,`gifName`,`userName`,`isActive`,`isSelected`,`isEnabled`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JzzContactsRoomModel value) {
        // Parameter numbers follow the column list above: 1 is the id, 2 to 5 are the four
        // nullable text columns and 6 to 8 are the flags.
        stmt.bindLong(1, value.getContactsId());
        if (value.getContactNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContactNumber());
        }
        if (value.getGifPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGifPath());
        }
        if (value.getGifName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGifName());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserName());
        }
        final int _tmp;
        // The three flag columns are NOT NULL integers, so each boolean is bound as 1 or 0, never
        // null.
        _tmp = value.isActive() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelected() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isEnabled() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<JzzContactsRoomModel>(__db) {
      @Override
      public String createQuery() {
        // Only the id is matched. A model whose other fields differ from the stored row still
        // deletes it, and an id with no row deletes nothing.
        return "DELETE FROM `contacts_table` WHERE `contacts_Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JzzContactsRoomModel value) {
        stmt.bindLong(1, value.getContactsId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<JzzContactsRoomModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT undoes this statement's changes on a constraint failure; an id with no matching
        // row changes nothing.
        return "UPDATE OR ABORT `contacts_table` SET `contacts_Id` = ?,`contactNumber` = ?,`gifPath` = ?,`gifName` = ?,`userName` = ?,`isActive` = ?,`isSelected` = ?,`isEnabled` = ? WHERE `contacts_Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JzzContactsRoomModel value) {
        stmt.bindLong(1, value.getContactsId());
        if (value.getContactNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContactNumber());
        }
        if (value.getGifPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGifPath());
        }
        if (value.getGifName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGifName());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserName());
        }
        final int _tmp;
        _tmp = value.isActive() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelected() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isEnabled() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        // The id is bound twice, as the new value and as the WHERE key, so an update never moves a
        // row to another id.
        stmt.bindLong(9, value.getContactsId());
      }
    };
    // Statement is created but never used
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE contacts_table SET contactNumber =?,userName=?,gifName=?,gifPath=?,isActive=? WHERE contacts_Id =?";
        return _query;
      }
    };
  }

  @Override
  public void update(JzzContactsRoomModel model) {
    database.assertNotSuspendingTransaction();
    // If handle throws, endTransaction runs without the success mark and the change is rolled
    // back.
    database.beginTransaction();
    try {
      updateAdapter.handle(model);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<JzzContactsRoomModel>> getAll() {
    final String _sql = "SELECT * FROM contacts_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag means the query runs outside a transaction. While the LiveData is observed,
    // call() runs again each time the invalidation tracker reports a change to contacts_table.
    return database.getInvalidationTracker().createLiveData(new String[]{"contacts_table"}, false, new Callable<List<JzzContactsRoomModel>>() {
      @Override
      public List<JzzContactsRoomModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order of SELECT * does not matter; a
          // missing column throws.
          final int _cursorIndexOfContactsId = CursorUtil.getColumnIndexOrThrow(_cursor, "contacts_Id");
          final int _cursorIndexOfContactNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "contactNumber");
          final int _cursorIndexOfGifPath = CursorUtil.getColumnIndexOrThrow(_cursor, "gifPath");
          final int _cursorIndexOfGifName = CursorUtil.getColumnIndexOrThrow(_cursor, "gifName");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final List<JzzContactsRoomModel> _result = new ArrayList<JzzContactsRoomModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpContactNumber;
            _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
            final String _tmpGifPath;
            _tmpGifPath = _cursor.getString(_cursorIndexOfGifPath);
            final String _tmpGifName;
            _tmpGifName = _cursor.getString(_cursorIndexOfGifName);
            final String _tmpUserName;
            _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp != 0;
            // The constructor takes userName before gifPath and gifName, unlike the column order.
            // It has no parameters for the id, isSelected or isEnabled, so those are set
            // afterwards through setters.
            final JzzContactsRoomModel _item = new JzzContactsRoomModel(_tmpContactNumber,_tmpUserName,_tmpGifPath,_tmpGifName,_tmpIsActive);
            final int _tmpContactsId;
            _tmpContactsId = _cursor.getInt(_cursorIndexOfContactsId);
            _item.setContactsId(_tmpContactsId);
            final boolean _tmpIsSelected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelected);
            _tmpIsSelected = _tmp_1 != 0;
            _item.setSelected(_tmpIsSelected);
            final boolean _tmpIsEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsEnabled);
            _tmpIsEnabled = _tmp_2 != 0;
            _item.setEnabled(_tmpIsEnabled);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The callable may run many times, so the pooled query is given back only when the
        // callable object is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public void insert(JzzContactsRoomModel contact) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(contact);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public boolean exists(String contactNumber) {
    // EXISTS yields one row holding 1 or 0.
    final String _sql = "SELECT EXISTS(SELECT * FROM contacts_table WHERE contactNumber=?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null number binds NULL, and contactNumber=NULL is never true in SQL, so a null argument
    // always gives false.
    if (contactNumber == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, contactNumber);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final boolean _result;
      // No row counts as false; otherwise any nonzero value is true.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike getAll, this query runs once, so the pooled statement is released right after
      // reading.
      _statement.release();
    }
  }

  @Override
  public void delete(JzzContactsRoomModel contact) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Removes the row whose contacts_Id equals the model's id; the removal is rolled back if the
      // handler throws.
      deleteAdapter.handle(contact);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
