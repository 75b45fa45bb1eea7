/*
 * Keeps one process-wide Room database named contactsCall_Database and hands out its contact DAO.
 */
package com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class JzzContactsRoomDatabase extends RoomDatabase {
    public static volatile JzzContactsRoomDatabase instance;

    public static JzzContactsRoomDatabase getInstance(Context context) {
        // Double-checked locking: the volatile field lets the unlocked read skip the lock once
        // set, and the second check stops two threads from building two databases.
        if (instance == null) {
            synchronized (JzzContactsRoomDatabase.class) {
                if (instance == null) {
                    // The application context keeps the long-lived database from holding on to an
                    // Activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            JzzContactsRoomDatabase.class,
                            "contactsCall_Database").build();
                }
            }
        }
        return instance;
    }

    public abstract ContactDao contactDao();
}
