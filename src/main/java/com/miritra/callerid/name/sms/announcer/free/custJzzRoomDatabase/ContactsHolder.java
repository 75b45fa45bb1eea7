/*
 * Gives any caller with a Context the shared contact DAO and the LiveData of all rows, with no
 * thread handling of its own.
 */
package com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase;

import android.content.Context;

import androidx.lifecycle.LiveData;

import java.util.List;

public class ContactsHolder{
    /**
     * The database builder does not allow main-thread queries, so direct calls through this field
     * must come from a background thread.
     */
    public ContactDao contactDao;
    private LiveData<List<JzzContactsRoomModel>> contacts;
    Context context;


    public ContactsHolder(Context context) {
        this.context = context;
        JzzContactsRoomDatabase database = JzzContactsRoomDatabase.getInstance(context);
        contactDao = database.contactDao();
        contacts = contactDao.getAll();

    }

    public LiveData<List<JzzContactsRoomModel>> getContacts() {
        return contacts;
    }


}
