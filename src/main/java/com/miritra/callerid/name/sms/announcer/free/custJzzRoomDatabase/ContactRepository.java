/*
 * Gives callers one entry point for the contact table. It gets the shared database's DAO once and
 * keeps the LiveData list from getAll. Each write runs on a background thread through a small
 * AsyncTask subclass that holds the DAO and acts on its first argument. Writes return at once,
 * while exists waits for its task's result.
 */
package com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class ContactRepository {
    /**
     * Public, so callers can also use the DAO directly; such calls run on the caller's thread.
     */
    public ContactDao contactDao;
    private LiveData<List<JzzContactsRoomModel>> contacts;


    public ContactRepository(Application application) {
        JzzContactsRoomDatabase database = JzzContactsRoomDatabase.getInstance(application);
        contactDao = database.contactDao();
        // Fetched once; every caller gets the same LiveData, and it refreshes itself when the
        // table changes.
        contacts = contactDao.getAll();
    }

    public void delete(JzzContactsRoomModel contact) {
        new DeleteTask(contactDao).execute(contact);
    }


    LiveData<List<JzzContactsRoomModel>> getContacts() {
        return contacts;
    }

    public void insert(JzzContactsRoomModel contact) {
        // AsyncTask.execute queues work on a shared serial background executor, so writes run one
        // at a time in call order.
        new InsertTask(contactDao).execute(contact);
    }


    public boolean exists(String contactNumber) {
        try {
            // get() blocks the calling thread until the background lookup finishes; an
            // interruption or a failure inside the task is rethrown as an unchecked exception.
            return new ExistsTask(contactDao).execute(contactNumber).get();
        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
    public void update( JzzContactsRoomModel contact) {
        new UpdateTask(contactDao).execute(contact);
    }


    private static class DeleteTask extends AsyncTask<JzzContactsRoomModel, Void, Void> {
        private ContactDao contactDao;

        DeleteTask(ContactDao dao) {
            contactDao = dao;
        }

        @Override
        protected Void doInBackground(JzzContactsRoomModel... params) {
            contactDao.delete(params[0]);
            return null;
        }
    }


    private static class InsertTask extends AsyncTask<JzzContactsRoomModel, Void, Void> {
        private ContactDao contactDao;

        InsertTask(ContactDao dao) {
            contactDao = dao;
        }

        @Override
        protected Void doInBackground(JzzContactsRoomModel... params) {
            contactDao.insert(params[0]);
            return null;
        }

    }

    private static class ExistsTask extends AsyncTask<String, Void, Boolean> {
        private ContactDao contactDao;

        ExistsTask(ContactDao dao) {
            contactDao = dao;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            contactDao.exists(params[0]);
            return contactDao.exists(params[0]);
        }
    }

    private static class UpdateTask extends AsyncTask<JzzContactsRoomModel, Void, Void> {
        private ContactDao contactDao;

        UpdateTask(ContactDao dao) {
            contactDao = dao;
        }

        @Override
        protected Void doInBackground(JzzContactsRoomModel... params) {
            contactDao.update(params[0]);
            return null;
        }
    }
}
