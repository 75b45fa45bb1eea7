/*
 * Declares the contact table operations: a live listing of all rows, insert, lookup by number,
 * delete and update, all on JzzContactsRoomModel.
 */
package com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface ContactDao {
    LiveData<List<JzzContactsRoomModel>> getAll();

    void insert(JzzContactsRoomModel contact);

    boolean exists(String contactNumber);

    void delete(JzzContactsRoomModel contact);

    void update(JzzContactsRoomModel model);

}
