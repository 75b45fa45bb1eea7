/*
 * Keeps contacts in a local SQLite table of id, name and phone number, created on first open and
 * rebuilt when the schema version changes. Callers add and delete rows, list or count them, and
 * test whether a number is stored exactly or as the ending of a stored number; each query closes
 * its cursor before returning.
 */
package com.miritra.callerid.name.sms.announcer.free.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactsDatabase extends SQLiteOpenHelper {
    public ContactsDatabase(Context context) {
        // Database file name and schema version 1; raising the version makes onUpgrade run on the
        // next open.
        super(context, "contactsManager", null, 1);
    }

    public List<Contact> getAllContacts() {
        List<Contact> contactList = new ArrayList<Contact>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + "contacts";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Contact contact = new Contact();
                // Column order follows onCreate: 0 id, 1 name, 2 phone_number; the id is read as
                // text and parsed back to int, while muted and announce stay false.
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setName(cursor.getString(1));
                contact.setPhone(cursor.getString(2));
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return contact list
        return contactList;
    }

    public int getContactCount() {
        String countQuery = "SELECT  * FROM " + "contacts";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // Counts by fetching every row and reading the cursor size.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public Boolean hasNumber(String number){
        String query = "SELECT * FROM " + "contacts" + " WHERE phone_number = ?";
        SQLiteDatabase db = getReadableDatabase();
        // String.valueOf turns a null number into the text "null", so the exact match then
        // compares against that text.
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(number)});
        if (c != null && c.getCount() > 0 ) {
            c.close();
            return true;
        }
        if (c != null) c.close();
        return false;
    }

    public Boolean hasNumberSuffix(String number){
        String query = "SELECT * FROM " + "contacts" + " WHERE phone_number " + "LIKE ?";
        SQLiteDatabase db = getReadableDatabase();
        // The leading % makes this a suffix match, so searching "1234" matches a stored "0991234";
        // an empty number gives "%", which matches every non-null phone.
        Cursor c = db.rawQuery(query, new String[]{"%" + number});
        if (c != null && c.getCount() > 0 ) {
            c.close();
            return true;
        }
        if (c != null) c.close();
        return false;
    }

    public void addContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("name", contact.getName()); // Contact Name
        contentValues.put("phone_number", contact.getPhone());// Contact Phone

        // Inserting Row
        db.insert("contacts", null, contentValues);
        // Closing here ends this helper's connection; the next get*Database call opens a new one.
        db.close(); // Closing database connection
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + "contacts" + "("
                + "id" + " INTEGER PRIMARY KEY," + "name" + " TEXT,"
                + "phone_number" + " TEXT" + ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every stored contact before recreating an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + "contacts");
        // Create tables again
        onCreate(db);
    }

    public void deleteContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("contacts", "id" + " = ?", new String[]{String.valueOf(contact.getId())});
        db.close();
    }
}
