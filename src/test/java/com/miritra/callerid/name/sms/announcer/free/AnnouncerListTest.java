/*
 * Robolectric tests that drive the announcer screens through their real views and check the two
 * places the choices end up: the AnnouncerList key in the "SpeakCallerName" preferences, and the
 * ContactsDatabase rows. Each test builds activities with buildActivity().setup(), clicks views,
 * then runs the main looper with idle() or drawn() so posted work finishes before it asserts. The
 * picker test registers Phones as the contacts provider so GetContacts always reads the same two
 * rows. tickRow and offMainChanges are shared helpers, the first for ticking a list row and the
 * second for checking which thread adapter changes are reported on.
 */
package com.miritra.callerid.name.sms.announcer.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miritra.callerid.name.sms.announcer.free.contacts.Contact;
import com.miritra.callerid.name.sms.announcer.free.contacts.ContactsDatabase;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.Announcer_List_Add;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.Announcer_list_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Who is announced, the stored announcer list and the phone-contact picker. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncerListTest {

    /**
     * The activities write to the SharedPreferences and ContactsDatabase opened on this
     * application, so reads through it see their edits.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void announcerChoiceIsStoredWhereCallsReadItAndOpensTheList() {
        Announcer_list_Activity activity = Robolectric.buildActivity(Announcer_list_Activity.class).setup().get();
        // Mode 0 is MODE_PRIVATE. This is the same file name the activity writes, and the -1
        // defaults below tell "never written" apart from any stored mode.
        SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", 0);

        activity.findViewById(R.id.radio_announcer_list).performClick();
        // Choosing the announcer list stores mode 1.
        assertEquals(1, prefs.getInt("AnnouncerList", -1));

        // Unknown numbers need the contacts permission: asked for first, stored once granted.
        activity.findViewById(R.id.radio_unknown_number).performClick();
        // Still 1: without the permission, tapping unknown number only requests READ_CONTACTS and
        // leaves the earlier value in place.
        assertEquals(1, prefs.getInt("AnnouncerList", -1));
        // requestedPermissions[0] is the first permission of the most recent request made by this
        // activity.
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The shadow grant comes first so the permission reads as held however the activity checks
        // it. Then the result is delivered directly with request code 1 and a granted result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the pending unknown-number choice is written as mode 2.
        assertEquals(2, prefs.getInt("AnnouncerList", -1));
        // The all-calls value is not checked. Going back to unknown number with the permission
        // already held stores 2 again at once, with no second request.
        activity.findViewById(R.id.radio_all_calls).performClick();
        activity.findViewById(R.id.radio_unknown_number).performClick();
        assertEquals(2, prefs.getInt("AnnouncerList", -1));

        // The add layout opens Announcer_List_Add, the only activity this test starts.
        activity.findViewById(R.id.layoutAnnouncerAdd).performClick();
        assertEquals(Announcer_List_Add.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void belowApi23UnknownNumbersAndAddNeedNoRequest() {
        // The contacts permission comes with the install there: the choice is stored, the picker opens.
        new ContactsDatabase(app).addContact(new Contact("Ann", "5550001"));
        // Both activities are built at the real SDK level, and SDK_INT is lowered only around the
        // clicks, so only the click handlers run as API 22.
        Announcer_list_Activity choice = Robolectric.buildActivity(Announcer_list_Activity.class).setup().get();
        Announcer_List_Add list = Robolectric.buildActivity(Announcer_List_Add.class).setup().get();
        // SDK_INT is a static field. It is saved here and put back in finally so a failing click
        // cannot leave API 22 in place for code that runs later.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            choice.findViewById(R.id.radio_unknown_number).performClick();
            // add_contacts can be clicked because one contact is stored; with an empty list this
            // view is GONE, as the next test shows.
            list.findViewById(R.id.add_contacts).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // No permission result was delivered, yet mode 2 is stored: below API 23 the choice is
        // written directly.
        assertEquals(2, app.getSharedPreferences("SpeakCallerName", 0).getInt("AnnouncerList", -1));
        assertEquals(GetContacts.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyListSaysToTapItAndTappingItOpensThePicker() {
        Announcer_List_Add activity = Robolectric.buildActivity(Announcer_List_Add.class).setup().get();
        // nothing_found is a ViewGroup whose first child holds the prompt, checked below.
        ViewGroup empty = activity.findViewById(R.id.nothing_found);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.add_contacts).getVisibility());
        assertEquals("No contacts in the list. Tap here to add.", ((TextView) empty.getChildAt(0)).getText().toString());
        // The empty-state view itself takes the tap and opens the picker, since the add button is
        // hidden.
        empty.performClick();
        assertEquals(GetContacts.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedListSelectAllUnselectAllAndDeleteWithConfirmation() {
        ContactsDatabase db = new ContactsDatabase(app);
        db.addContact(new Contact("Ann", "5550001"));
        db.addContact(new Contact("Bob", "5550002"));
        // A tick left behind on an earlier visit does not count on the next one.
        Announcer_List_Add earlier = Robolectric.buildActivity(Announcer_List_Add.class).setup().get();
        // A row is ticked and the activity left through back. The new activity below must start
        // with nothing ticked, which shows in its Select All label and in the single deletion
        // later.
        tickRow(earlier.findViewById(R.id.listViewContacts), 0);
        earlier.findViewById(R.id.img_back).performClick();

        Announcer_List_Add activity = Robolectric.buildActivity(Announcer_List_Add.class).setup().get();
        ListView list = activity.findViewById(R.id.listViewContacts);
        TextView selectAll = activity.findViewById(R.id.select_all);
        // Both stored contacts are listed, ticks from the earlier visit notwithstanding.
        assertEquals(2, list.getAdapter().getCount());
        tickRow(list, 0);
        // With one of two rows ticked the label still offers Select All, and the delete button
        // appears.
        assertEquals("Select All", selectAll.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_delete).getVisibility());

        drawn(); // select all works on a laid-out screen, its list changed on the main thread only
        // The observer is registered only after layout, so it counts just the changes that select
        // all and unselect all report.
        AtomicInteger offMain = offMainChanges(list);
        selectAll.performClick();
        idle();
        assertEquals("Unselect All", selectAll.getText().toString());
        selectAll.performClick();
        idle();
        assertEquals("Select All", selectAll.getText().toString());
        // Unselect all leaves nothing ticked, so the add button is shown again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_contacts).getVisibility());
        // Zero means every adapter change was reported on the main looper's thread.
        assertEquals(0, offMain.get());

        // Tick one row, delete it after confirming.
        tickRow(list, 0);
        // Delete goes through an AlertDialog. Clicking its positive button confirms, and idle()
        // runs anything that confirmation posts before the database is read again.
        activity.findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A fresh ContactsDatabase reads what was stored. Row 0 was Ann, so only Bob should
        // remain.
        List<Contact> left = new ContactsDatabase(app).getAllContacts();
        assertEquals(1, left.size());
        assertEquals("Bob", left.get(0).getName());
    }

    @Test
    public void pickerAddsTickedPhoneContactsNotYetStored() throws InterruptedException {
        // Granted first so GetContacts can query contacts without a request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered under ContactsContract.AUTHORITY, so the picker's contact queries reach
        // Phones and get its two rows.
        Robolectric.buildContentProvider(Phones.class).create(ContactsContract.AUTHORITY);
        // Ann is already stored, so of the two phone contacts only Cid should be added.
        new ContactsDatabase(app).addContact(new Contact("Ann", "5550001"));
        // GetContacts reads its extras from a Bundle stored under "bundle". The Number value
        // passed is 1.
        android.content.Intent start = new android.content.Intent(app, GetContacts.class);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("Number", 1);
        start.putExtra("bundle", bundle);
        GetContacts activity = Robolectric.buildActivity(GetContacts.class, start).setup().get();
        ListView list = activity.findViewById(R.id.lv);
        // The contacts load on AsyncTask's worker thread: wait in real time.
        for (int i = 0; i < 2000 && (list.getAdapter() == null || list.getVisibility() != View.VISIBLE); i++) {
            // At most 2000 rounds of 10 ms (20 s). Each round also runs the main looper so the
            // task's result can reach the list.
            Thread.sleep(10);
            idle();
        }
        // Both phone contacts are listed, including Ann, who is already stored.
        assertEquals(2, list.getAdapter().getCount());

        tickRow(list, 0);
        TextView selectAll = activity.findViewById(R.id.select_all);
        drawn();
        AtomicInteger offMain = offMainChanges(list);
        selectAll.performClick();
        idle();
        // One row ticked by hand, then select all, gives two ticked rows, and the button shows
        // that count.
        assertEquals("Add (2)", ((TextView) activity.findViewById(R.id.btnAdd)).getText().toString());
        assertEquals(0, offMain.get());
        activity.findViewById(R.id.btnAdd).performClick();

        List<String> stored = new ArrayList<>();
        for (Contact c : new ContactsDatabase(app).getAllContacts()) stored.add(c.getPhone());
        // The list holds Ann once, followed by Cid, so an already-stored number is not added a
        // second time.
        assertEquals(List.of("5550001", "5550003"), stored);
        assertEquals(Announcer_List_Add.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The phone's contacts: two numbers. */
    public static class Phones extends android.content.ContentProvider {
        /**
         * Ignores the uri, projection and selection: every query gets the same two rows with
         * DISPLAY_NAME and DATA4 columns.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor phones = new MatrixCursor(new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA4});
            phones.addRow(new Object[]{"Ann", "5550001"});
            phones.addRow(new Object[]{"Cid", "5550003"});
            return phones;
        }
        /**
         * Returning true reports the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        /**
         * Read-only: insert, delete and update change nothing and report no rows.
         */
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    private static void tickRow(ListView list, int row) {
        // populateItems has the ListView create its row views so getChildAt(row) returns a view.
        // The click goes to that row's layoutList view.
        shadowOf(list).populateItems();
        list.getChildAt(row).findViewById(R.id.layoutList).performClick();
    }

    /** Counts the list's changes told off the main thread, which alone may touch its views. */
    private static AtomicInteger offMainChanges(ListView list) {
        // An AtomicInteger, since onChanged may run on whatever thread reports the change.
        AtomicInteger off = new AtomicInteger();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() {
                // Counts only reports made on a thread other than the main looper's.
                if (Looper.myLooper() != Looper.getMainLooper()) off.incrementAndGet();
            }
        });
        return off;
    }

    private static void drawn() {
        // Advances the main looper's clock by one second and runs the tasks that fall due in that
        // span, such as delayed layout work.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static void idle() {
        // Runs only the tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
