package com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.j_2;
import androidx.room.m;
import androidx.room.q;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The three statement adapters are built once per DAO and reused for every call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDaoImpl implements ContactDao {
  private final j_2 database;

  private final androidx.room.c_2<JzzContactsRoomModel> insertAdapter;

  private final androidx.room.b_2<JzzContactsRoomModel> deleteAdapter;

  private final androidx.room.b_2<JzzContactsRoomModel> updateAdapter;

  public ContactDaoImpl(j_2 __db) {
    this.database = __db;
    this.insertAdapter = new androidx.room.c_2<JzzContactsRoomModel>(__db) {
      @Override
      public String d() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a fresh autoincrement id. A nonzero
        // id replaces the row holding that id.
        return "INSERT OR REPLACE INTO `contacts_table` (`contacts_Id`,`contactNumber`,`gifPath`,`gifName`,`userName`,`isActive`,`isSelected`,`isEnabled`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void g(b.s.a.f_2 stmt, JzzContactsRoomModel value) {
        // An id of 0 means not yet saved; see nullif above.
        stmt.L(1, value.getContactsId());
        // Null strings bind as SQL NULL, which the text columns allow.
        if (value.getContactNumber() == null) {
          stmt.i0(2);
        } else {
          stmt.u(2, value.getContactNumber());
        }
        if (value.getGifPath() == null) {
          stmt.i0(3);
        } else {
          stmt.u(3, value.getGifPath());
        }
        if (value.getGifName() == null) {
          stmt.i0(4);
        } else {
          stmt.u(4, value.getGifName());
        }
        if (value.getUserName() == null) {
          stmt.i0(5);
        } else {
          stmt.u(5, value.getUserName());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0 in the NOT NULL integer columns.
        _tmp = value.isActive() ? 1 : 0;
        stmt.L(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelected() ? 1 : 0;
        stmt.L(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isEnabled() ? 1 : 0;
        stmt.L(8, _tmp_2);
      }
    };
    this.deleteAdapter = new androidx.room.b_2<JzzContactsRoomModel>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `contacts_table` WHERE `contacts_Id` = ?";
      }

      @Override
      public void g(b.s.a.f_2 stmt, JzzContactsRoomModel value) {
        stmt.L(1, value.getContactsId());
      }
    };
    this.updateAdapter = new androidx.room.b_2<JzzContactsRoomModel>(__db) {
      @Override
      public String d() {
        // A model whose id matches no row changes nothing. OR ABORT stops the statement on a
        // constraint conflict.
        return "UPDATE OR ABORT `contacts_table` SET `contacts_Id` = ?,`contactNumber` = ?,`gifPath` = ?,`gifName` = ?,`userName` = ?,`isActive` = ?,`isSelected` = ?,`isEnabled` = ? WHERE `contacts_Id` = ?";
      }

      @Override
      public void g(b.s.a.f_2 stmt, JzzContactsRoomModel value) {
        stmt.L(1, value.getContactsId());
        if (value.getContactNumber() == null) {
          stmt.i0(2);
        } else {
          stmt.u(2, value.getContactNumber());
        }
        if (value.getGifPath() == null) {
          stmt.i0(3);
        } else {
          stmt.u(3, value.getGifPath());
        }
        if (value.getGifName() == null) {
          stmt.i0(4);
        } else {
          stmt.u(4, value.getGifName());
        }
        if (value.getUserName() == null) {
          stmt.i0(5);
        } else {
          stmt.u(5, value.getUserName());
        }
        final int _tmp;
        _tmp = value.isActive() ? 1 : 0;
        stmt.L(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelected() ? 1 : 0;
        stmt.L(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isEnabled() ? 1 : 0;
        stmt.L(8, _tmp_2);
        // The id is bound both as the new value and in WHERE, so a row's id stays the same.
        stmt.L(9, value.getContactsId());
      }
    };
    // Statement is created but never used
    new q(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE contacts_table SET contactNumber =?,userName=?,gifName=?,gifPath=?,isActive=? WHERE contacts_Id =?";
        return _query;
      }
    };
  }

  // The finally call runs even when the write throws.
  @Override
  public void update(JzzContactsRoomModel model) {
    database.b();
    database.c();
    try {
      updateAdapter.h(model);
      database.t();
    } finally {
      database.g();
    }
  }

  @Override
  public LiveData<List<JzzContactsRoomModel>> getAll() {
    final String _sql = "SELECT * FROM contacts_table";
    final m _statement = m.k(_sql, 0);
    // The callable re-reads every row on each run; contacts_table is the only table it names.
    return database.i().d(new String[]{"contacts_table"}, false, new Callable<List<JzzContactsRoomModel>>() {
      @Override
      public List<JzzContactsRoomModel> call() throws Exception {
        final Cursor _cursor = androidx.room.t.c_2.b(database, _statement, false, null);
        try {
          final int _cursorIndexOfContactsId = androidx.room.t.b_2.b(_cursor, "contacts_Id");
          final int _cursorIndexOfContactNumber = androidx.room.t.b_2.b(_cursor, "contactNumber");
          final int _cursorIndexOfGifPath = androidx.room.t.b_2.b(_cursor, "gifPath");
          final int _cursorIndexOfGifName = androidx.room.t.b_2.b(_cursor, "gifName");
          final int _cursorIndexOfUserName = androidx.room.t.b_2.b(_cursor, "userName");
          final int _cursorIndexOfIsActive = androidx.room.t.b_2.b(_cursor, "isActive");
          final int _cursorIndexOfIsSelected = androidx.room.t.b_2.b(_cursor, "isSelected");
          final int _cursorIndexOfIsEnabled = androidx.room.t.b_2.b(_cursor, "isEnabled");
          // Sized from the row count so the list never has to grow.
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
            // The constructor takes number, userName, gifPath, gifName in that order, not column
            // order. Id, selected and enabled are set afterwards.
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
          // Closed even when reading a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.O();
      }
    });
  }

  @Override
  public void insert(JzzContactsRoomModel contact) {
    database.b();
    database.c();
    try {
      insertAdapter.h(contact);
      database.t();
    } finally {
      database.g();
    }
  }

  @Override
  public boolean exists(String contactNumber) {
    // EXISTS always yields one row holding 1 or 0. A null number binds NULL, and
    // contactNumber=NULL is never true, so the result is false.
    final String _sql = "SELECT EXISTS(SELECT * FROM contacts_table WHERE contactNumber=?)";
    final m _statement = m.k(_sql, 1);
    if (contactNumber == null) {
      _statement.i0(1);
    } else {
      _statement.u(1, contactNumber);
    }
    database.b();
    final Cursor _cursor = androidx.room.t.c_2.b(database, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // An empty cursor counts as not found.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.O();
    }
  }

  @Override
  public void delete(JzzContactsRoomModel contact) {
    database.b();
    database.c();
    try {
      deleteAdapter.h(contact);
      database.t();
    } finally {
      database.g();
    }
  }
}
