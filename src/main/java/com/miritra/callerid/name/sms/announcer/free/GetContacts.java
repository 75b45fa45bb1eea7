/*
 * Lets the user pick phone contacts or SMS senders and adds the chosen ones to the contacts
 * database. A background LoadContactsTask reads the int "Number" from the intent's "bundle" extra:
 * 1 loads phone contacts and 3 loads SMS conversations. Either loader fills rows with Name/Number
 * maps and then calls refreshList, which builds the CallerInfo list and a SelectListAdapter and
 * posts the adapter to the list view. Checkbox changes reach the adapter listener, which keeps the
 * static selectedCount and the Select All and Add labels in step. The Select All toggle runs
 * SelectAllTask or DeselectAllTask. Add stores every selected entry whose isSpam() is true and
 * whose number is not yet in ContactsDatabase, then returns to Announcer_List_Add.
 */
package com.miritra.callerid.name.sms.announcer.free;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.miritra.callerid.name.sms.announcer.free.contacts.CallerInfo;
import com.miritra.callerid.name.sms.announcer.free.contacts.Contact;
import com.miritra.callerid.name.sms.announcer.free.contacts.ContactsDatabase;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.Announcer_List_Add;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class GetContacts extends AppCompatActivity {
    /**
     * Each map holds the keys "Name" and "Number", and buildContactList reads it in order.
     * loadContacts clears it before filling it, but loadSmsThreads only appends to it.
     */
    ArrayList<HashMap<String, String>> rows = new ArrayList<>();
    String logTag= "Call Lo";
    public ArrayList<CallerInfo> contacts;
    private SelectListAdapter adapter;
    /**
     * Static, so it is shared with the static SelectAllTask and DeselectAllTask, which also write
     * it. The Add button reads it to decide whether anything is selected.
     */
    public static int selectedCount = 0;
    TextView selectAllText;
    boolean allSelected = false;
    Button addButton;
    /**
     * Set from the listener's item list or from a task result, and read by the Add button. It
     * stays null until one of these runs.
     */
    List<CallerInfo> selectedContacts;
    private ListView listView;
    RelativeLayout emptyLayout;

    /**
     * Makes one CallerInfo per row, in row order, all with the same spam flag. refreshList passes
     * false. Empty rows give an empty list, and a null name from lookupContactName is passed on as
     * it is.
     */
    private ArrayList<CallerInfo> buildContactList(boolean flag) {
        ArrayList<CallerInfo> callerInfoList = new ArrayList<>();
        for (int i = 0; i < this.rows.size(); i++) {
            CallerInfo callerInfos = new CallerInfo();
            callerInfos.setSpam(flag);
            callerInfos.setName(rows.get(i).get("Name"));
            callerInfos.setNumber(rows.get(i).get("Number"));

            callerInfoList.add(callerInfos);
        }
        return callerInfoList;
    }
    /**
     * Works in two passes. The first collects the thread id of each conversation, newest first.
     * The second queries each thread's messages and uses the address of the first row for the
     * whole conversation. It runs on the LoadContactsTask worker thread. An exception anywhere in
     * the try ends the load, and refreshList is then not called.
     */
    private void loadSmsThreads() {
        try{
        Uri uriSms = Uri.parse("content://sms/conversations/");
        Cursor c;
        // The Telephony constants exist only from KitKat on, so older releases query the raw sms
        // URIs instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            c = getContentResolver().query(Telephony.Sms.Conversations.CONTENT_URI,
                    null, null, null,
                    "date desc");
        }else {
            c = getContentResolver().query(uriSms, null, null, null, "date desc");
        }
        startManagingCursor(c);
        int threadCount = c.getCount();
        // The ids are copied into an array so the conversation cursor can be closed before the
        // per-thread queries start.
        String[] threadIds = new String[threadCount];

        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            String id = c.getString(c.getColumnIndexOrThrow("thread_id"));
            threadIds[i] = id;
            Log.i(logTag, "getSms: "+id);
            c.moveToNext();
        }
        c.close();

        for (int i = 0; i < threadCount; i++) {
            Uri SMSURI = Uri.parse("content://sms");
            String id = threadIds[i];
            Cursor sms;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                sms = getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "thread_id=" + id, null, null);
            }else {
                sms = this.getContentResolver().query(SMSURI, null, "thread_id=" + id, null, null);
            }
            startManagingCursor(sms);
            HashMap<String, String> userDataMap = new HashMap<>();
            // If a thread returns no rows, moveToFirst fails and getString throws. The outer catch
            // then stops the whole load.
            sms.moveToFirst();
            String number = sms.getString(sms.getColumnIndexOrThrow("address"));
            // Addresses that PhoneNumberUtils does not accept as global numbers are skipped, so
            // those senders never become rows.
            if (PhoneNumberUtils.isGlobalPhoneNumber (number)) {
                userDataMap.put("Number", number);
                // lookupContactName returns null when no contact matches, so the Name entry may be
                // null.
                userDataMap.put("Name", lookupContactName(getApplicationContext(), number));
                rows.add(userDataMap);
            }
        sms.close();
            }
            refreshList();
        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Runs on the worker thread, so only setAdapter is posted to the UI thread. The listener is
     * attached at once, possibly before the posted Runnable has run. contacts and adapter are
     * replaced on each call.
     */
    private void refreshList() {
        contacts = buildContactList(false);
        adapter = new SelectListAdapter(GetContacts.this, contacts);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    listView.setAdapter(adapter);
                }
                catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
        });
        adapter.setOnSelectionChangeListener(new SelectListAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(List<CallerInfo> items, boolean isFromUser, int position, boolean isChecked) {
                // Only changes made by the user are counted. Programmatic changes, such as those
                // from the select-all tasks, leave selectedCount alone here.
                if (isFromUser) {
                    selectedContacts = items;
                    Log.d("sizeTest","size : "+selectedContacts.size());


                    // selectedCount is static, so it is shared across instances; onCreate starts
                    // it at 0. It is kept in step with each checkbox change the user makes.
                    if (isChecked && selectedCount <= selectedContacts.size() ) {
                            selectedCount++;
                            Log.d("flagTesting","incre : "+selectedCount);
                            addButton.setText("Add (" + selectedCount + ")");
                    }
                    if (!isChecked && selectedCount > 0) {
                            selectedCount--;
                        Log.d("flagTesting","decre : "+selectedCount);
                            addButton.setText("Add (" + selectedCount + ")");
                    }

                    // When the count reaches the item count, the toggle flips to "Unselect All".
                    // For example, with 3 items, ticking the third one makes selectedCount 3.
                    if (selectedCount == items.size()) {
                        selectAllText.setText("Unselect All");
                        allSelected = true;
                        addButton.setText("Add (" + items.size() + ")");
                    } else {
                        allSelected = false;
                        selectAllText.setText("Select All");
                    }

                    // While anything is selected, ticks are shown on every row. Dropping to zero
                    // hides them and resets the labels.
                    if (selectedCount > 0) {
                        adapter.showAllTicks();
                        selectAllText.setVisibility(View.VISIBLE);
                    } else {
                        adapter.hideAllTicks();
                        selectAllText.setVisibility(View.GONE);
                        addButton.setText("Add");
                    }
                }
            }
        });
    }
    /**
     * Chooses the data source from the launching intent. Without the bundle nothing loads and
     * adapter stays null. A bundle with no "Number" key defaults to 1 (contacts), and values other
     * than 1 or 3 load nothing.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            if (getIntent().getBundleExtra("bundle") != null){
                int number = getIntent().getBundleExtra("bundle").getInt("Number",1);
                switch (number){
                    case 1 : loadContacts(); break;
                    case 3 : loadSmsThreads(); break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Update the UI to show the loaded contacts
            listView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hide the list while loading
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads every phone data row sorted by sort_key, taking the display name and the DATA4 column.
     * Only numbers seen for the first time become rows. Numbers starting with "+" have their
     * country prefix swapped for a leading zero.
     */
    public void loadContacts(){
        rows.clear();
        ContentResolver contentResolver = getContentResolver();
        try {
            Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "sort_key ASC");

            if (cursor != null) {
                // Duplicates are judged on the raw DATA4 text, before spaces are removed. A number
                // stored once with spaces and once without counts as two.
                HashSet<String> seenNumbers = new HashSet<>();
                //Check if there are duplicate numbers , Push only one into the list
                while (cursor.moveToNext()) {


                    HashMap<String, String> userDataMap = new HashMap<>();
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String default_number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA4));
                    userDataMap.put("Name", name);
                    if (default_number != null && default_number.contains(" ")) {
                        userDataMap.put("Number", default_number.replace(" ", ""));
                    } else {
                        userDataMap.put("Number", default_number);
                    }

                    // add returns false for a repeat. A null number is recorded once and then
                    // dropped by the null check below.
                    if (seenNumbers.add(default_number)) {
                        if (default_number != null) {
                            if (default_number.startsWith("+")) {
                                try {
                                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                                    // The empty region works only because the number starts with
                                    // "+". For example, "+441234567890" yields country code 44, so
                                    // the Number becomes "01234567890".
                                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(default_number, "");

                                    int countryCode = phoneNumber.getCountryCode();
                                    Log.i("checkUserNumber", "onBindViewHolder: " + countryCode);
                                    // Replace the country prefix with a local leading zero
                                    if (default_number.startsWith("+" + countryCode)) {
                                        userDataMap.put("Number", Objects.requireNonNull(userDataMap.get("Number")).replace("+" + countryCode, "0"));
                                       rows.add(userDataMap);
                                    } else {
                                        rows.add(userDataMap);
                                    }

                                } catch (NumberParseException e) {
                                   e.printStackTrace();
                                }
                            } else {
                                // Numbers without a leading "+" are kept as read, apart from space
                                // removal.
                                rows.add(userDataMap);
                            }
                        }
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Called even after a failed query, so the list shows whatever rows holds, which may be
        // empty.
        refreshList();
    }


    /**
     * Uses the PhoneLookup filter URI with the URL-encoded number. It returns the first match's
     * display name, or null when the cursor is null or has no rows.
     */
    public String lookupContactName(Context context, String phoneNumber) {
        String name = null;
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null){
            return null;
        }
        if(cursor.moveToFirst()){
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        return name;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        startActivity(new Intent(getApplicationContext(), Announcer_List_Add.class));
        finish();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(GetContacts.this,Announcer_List_Add.class));
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Reset because a previous instance may have left the shared static count non-zero.
        selectedCount = 0;
        listView = findViewById(R.id.lv);
        emptyLayout = (RelativeLayout) findViewById(R.id.nothing_found_second);
        selectAllText = findViewById(R.id.select_all);
        addButton = findViewById(R.id.btnAdd);
        ContactsDatabase contactsDatabase = new ContactsDatabase(this);

        // The back image only finishes, whereas the system back button also opens
        // Announcer_List_Add.
        findViewById(R.id.img_back).setOnClickListener(v -> finish());

        // contacts and adapter stay null until the task's loader has called refreshList.
        new LoadContactsTask().execute();
        selectAllText.setOnClickListener(v -> {
            if (!allSelected) {
                allSelected = true;
                selectAllText.setText("Unselect All");

                // task.get() waits on the UI thread for doInBackground. selectedContacts and
                // selectedCount are therefore set before this handler returns, and the task's
                // onPostExecute runs afterwards.
                AsyncTask<List<CallerInfo>, Void, List<CallerInfo>> task = new SelectAllTask(new WeakReference<>(GetContacts.this),
                        new WeakReference<Button>(addButton),
                        new WeakReference<TextView>(selectAllText),
                        new WeakReference<SelectListAdapter>(adapter)
                );
                task.execute(contacts);
                try {
                    selectedContacts = task.get();
                    selectedCount = selectedContacts.size();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                allSelected = false;
                selectAllText.setText("Select All");

                AsyncTask<List<CallerInfo>, Void, List<CallerInfo>> task = new DeselectAllTask(new WeakReference<>(GetContacts.this),
                        new WeakReference<Button>(addButton),
                        new WeakReference<TextView>(selectAllText),
                        new WeakReference<SelectListAdapter>(adapter)
                );
                task.execute(contacts);
                try {
                    selectedContacts = task.get();
                    // The count is zeroed, while selectedContacts keeps the list the task
                    // returned.
                    selectedCount = 0;
                } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                }
            }
        });


        addButton.setOnClickListener(v -> {

            // The hasNumber check keeps the database free of repeated numbers. Only entries whose
            // isSpam() reads true are stored. After that the count is reset and the screen hands
            // over to Announcer_List_Add.
            if (selectedCount > 0) {
                for (int i = 0; i < selectedContacts.size(); i++) {
                    if (selectedContacts.get(i).isSpam() && !contactsDatabase.hasNumber(selectedContacts.get(i).getNumber())) {
                        contactsDatabase.addContact(new Contact(selectedContacts.get(i).getName(), selectedContacts.get(i).getNumber()));
                    }
                }
                selectedCount = 0;
                startActivity(new Intent(GetContacts.this, Announcer_List_Add.class));
                finish();
            } else {
                Toast.makeText(GetContacts.this, "Select atleast one contact", Toast.LENGTH_SHORT).show();
            }
            });
    }

    @Override
    protected void onResume() {
        // adapter is null until loading finishes, and then visibility is left to LoadContactsTask.
        // Otherwise the list and the empty layout swap depending on whether the adapter has rows.
        if (adapter != null) {
            if (adapter.getCount() < 1) {
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
        super.onResume();
    }
    /**
     * Static, so it keeps no hidden reference to the activity. The contextRef argument is accepted
     * but not stored. Note that adapter.selectAll() is called from the worker thread, before the
     * result is built.
     */
    static class SelectAllTask extends AsyncTask<List<CallerInfo>, Void, List<CallerInfo>> {
        private final WeakReference<Button> buttonRef;
        private final WeakReference<TextView> textRef;
        private final WeakReference<SelectListAdapter> adapterRef;

        public SelectAllTask(final WeakReference<Context> contextRef,
                             final WeakReference<Button> buttonRef,
                             final WeakReference<TextView> textRef,
                             final WeakReference<SelectListAdapter> adapterRef) {
            // WeakReferences are used to avoid memory leaks
            this.buttonRef = buttonRef;
            this.textRef = textRef;
            this.adapterRef = adapterRef;
        }

        @Override
        @SafeVarargs
        protected final List<CallerInfo> doInBackground(final List<CallerInfo>... contacts) {
            // The adapter is selected in full first, and the result is then taken from the
            // contacts whose spam flag reads enabled. The list is redrawn in onPostExecute.
            final SelectListAdapter adapter = adapterRef.get();
            List<CallerInfo> selectedContacts = new ArrayList<>();
            adapter.selectAll();

            for (int i = 0; i < contacts[0].size(); i++) {
                if (contacts[0].get(i).isSpamEnabled()) {
                    selectedContacts.add(contacts[0].get(i));
                }
            }
            return selectedContacts;
        }

        @Override
        protected void onPostExecute(final List<CallerInfo> selectedContacts) {
            final Button button = buttonRef.get();
            final TextView text = textRef.get();
            // On the main thread, which owns the list's views.
            final SelectListAdapter adapter = adapterRef.get();
            adapter.showAllTicks();
            adapter.notifyDataSetChanged();
            // With an empty result, neither the button label nor selectedCount is changed here.
            if (selectedContacts.size() > 0) {
                button.setText("Add (" + selectedContacts.size() + ")");
                selectedCount = selectedContacts.size();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Mirror of SelectAllTask. It clears the adapter's selection on the worker thread and returns
     * the entries whose spam flag reads enabled. On the main thread it then hides the ticks and
     * resets the Add label.
     */
    static class DeselectAllTask extends AsyncTask<List<CallerInfo>, Void, List<CallerInfo>> {
        private final WeakReference<Button> buttonRef;
        private final WeakReference<TextView> textRef;
        private final WeakReference<SelectListAdapter> adapterRef;

        public DeselectAllTask(final WeakReference<Context> contextRef,
                               final WeakReference<Button> buttonRef,
                               final WeakReference<TextView> textRef,
                               final WeakReference<SelectListAdapter> adapterRef) {
            // WeakReferences are used to avoid memory leaks
            this.buttonRef = buttonRef;
            this.textRef = textRef;
            this.adapterRef = adapterRef;
        }

        @Override
        @SafeVarargs
        protected final List<CallerInfo> doInBackground(final List<CallerInfo>... contacts) {
            final SelectListAdapter adapter = adapterRef.get();
            List<CallerInfo> selectedContacts = new ArrayList<>();

            adapter.deselectAll();
            for (int i = 0; i < contacts[0].size(); i++) {
                if (contacts[0].get(i).isSpamEnabled()) {
                    selectedContacts.add(contacts[0].get(i));
                }
            }
            return selectedContacts;
        }

        @Override
        protected void onPostExecute(final List<CallerInfo> selectedContacts) {
            final SelectListAdapter adapter = adapterRef.get();
            final TextView text = textRef.get();
            final Button button = buttonRef.get();
            // On the main thread, which owns the list's views.
            adapter.hideAllTicks();
            adapter.notifyDataSetChanged();
            if (selectedCount > 0) {
                text.setText("Select All");
                adapter.deselectAll();
                selectedCount = 0;
                adapter.notifyDataSetChanged();
            }
            button.setText("Add");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
