/*
 * Exposes the contact table to the UI through a ViewModel that outlives configuration changes. It
 * builds one ContactRepository, keeps that repository's LiveData list from construction, and
 * passes every call straight to it.
 */
package com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

public class ContactViewModel extends AndroidViewModel {
    private ContactRepository repository;
    private LiveData<List<JzzContactsRoomModel>> contacts;




    /**
     * AndroidViewModel supplies the Application, which the repository and database are built from.
     */
    public ContactViewModel(Application application) {
        super(application);
        repository = new ContactRepository(application);
        contacts = repository.getContacts();
    }
    public void delete(JzzContactsRoomModel contact) {
        repository.delete(contact);
    }

    public LiveData<List<JzzContactsRoomModel>> getContacts() {
        return contacts;
    }

    public void insert(JzzContactsRoomModel contact) {
        repository.insert(contact);
    }

    /**
     * Blocks until the repository's background lookup returns.
     */
    public boolean exists(String contactNumber) {
        return repository.exists(contactNumber);
    }

    public void update(JzzContactsRoomModel contact){
        repository.update(contact);
    }
}
