/*
 * Lets the user pick phone contacts and store each picked one, together with a GIF path and name
 * taken from the starting intent, through a ContactViewModel. onCreate starts a background task
 * that reads the device contacts into the shared static list that the RecyclerView adapter shows.
 * Meanwhile a LiveData observer keeps a copy of the rows already stored. Ticking rows reports back
 * through the adapter's selection listener, which updates selectedCount, the Add label and the
 * select-all text, and tapping that text runs a task that marks or clears every row. The Add
 * button then inserts new numbers or updates stored ones, and returns to ActivityMainColor.
 */
package com.miritra.callerid.name.sms.announcer.free.colorActivities;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase.ContactViewModel;
import com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase.JzzContactsRoomModel;
import com.miritra.callerid.name.sms.announcer.free.models.JzzGifModel;
import com.miritra.callerid.name.sms.announcer.free.n.ContactsAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Screen for choosing phone contacts and assigning the GIF passed in the "gifPath" and "gifName"
 * extras to each one. allContacts and selectedCount are static, so they are shared by every
 * instance and outlive the activity; onCreate resets both, and the Add button resets
 * selectedCount.
 */
public class JzzGetAllContacts extends AppCompatActivity {
    static ArrayList<JzzGifModel> allContacts;
    public static int selectedCount;
    RecyclerView recyclerView;
    ContactsAdapter adapter;
    Button addButton;
    ContactViewModel contactViewModel;
    ArrayList<JzzContactsRoomModel> savedContacts;
    ArrayList<JzzGifModel> savedModels;
    String gifPath;
    String gifName;
    ImageView backImage;
    LoadContactsTask loadTask;
    /**
     * Rows the Add button walks. It starts empty and is replaced by the list the adapter passes to
     * the listener, or by the list a select-all or deselect-all task returns, so Add does nothing
     * until one of those has happened.
     */
    List<JzzGifModel> contactList;
    TextView selectAllText;
    /**
     * Decides whether a tap on the select-all text selects or clears every row; the listener also
     * sets it to true when the count reaches the list size.
     */
    boolean allSelected = false;

    /**
     * Fills the given list from the phone's contacts, sorted by sort_key. "data4" is the
     * Phone column for the normalized number. Rows with a null number, a repeated number, or a "+"
     * number that fails to parse are never added. Any exception is logged and the rows read so far
     * are kept.
     */
    private static void loadContacts(JzzGetAllContacts activity, ArrayList<JzzGifModel> contacts) {
        ContentResolver contentResolver = activity.getContentResolver();
        try {
            // A null projection returns every column, and "sort_key ASC" gives the order in which
            // rows are added and later shown.
            Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "sort_key ASC");
            if (cursor != null) {
                HashSet seenNumbers = new HashSet(); // to filter duplicate number
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("display_name"));
                    String number = cursor.getString(cursor.getColumnIndex("data4"));
                    JzzGifModel contactModel = new JzzGifModel();
                    contactModel.setUser_name(name);
                    // Only spaces are stripped; other separators stay. The raw value is kept in
                    // number, so the duplicate and prefix checks below see the unstripped text.
                    if (number != null && number.contains(" ")) {
                        contactModel.setUser_number(number.replace(" ", ""));
                        Log.i("hasPhoneCheck", "getAllContacts: 111"+number);
                    } else {
                        contactModel.setUser_number(number);
                        Log.i("hasPhoneCheck", "getAllContacts: 2222"+number);
                    }
                    // HashSet.add returns false for a value already seen, so only the first row
                    // with a given number is kept. Because the raw number is compared, "123 456"
                    // and "123456" count as different.
                    if (seenNumbers.add(number) && number != null) {
                        if (number.startsWith("+")) {
                            try {
                                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                                // For a number written with "+", the library reads the country
                                // code from the digits themselves, so no default region is given.
                                // A number it cannot read throws, and that row is skipped.
                                int countryCode = phoneNumberUtil.parse(number, "").getCountryCode();
                                Log.i("checkUserNumber", "onBindViewHolder: " + countryCode);
                                // Replace the own country code prefix with a leading zero
                                if (number.startsWith("+" + countryCode)) {
                                    // Example: raw "+33 612" is stored as "+33612", parses to code
                                    // 33, starts with "+33", and becomes "0612".
                                    contactModel.setUser_number(contactModel.getUser_number().replace("+" + countryCode, "0"));
                                }
                                // Reached only after a successful parse, so an unreadable "+"
                                // number never reaches the list.
                                contacts.add(contactModel);
                            } catch (NumberParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            contacts.add(contactModel);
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
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_get_contacts);
        // Both statics are recreated so that contacts and counts left by an earlier instance are
        // dropped, since the adapter below is built on this new list.
        allContacts = new ArrayList<>();
        selectedCount = 0;
        contactList = new ArrayList<>();
        savedContacts = new ArrayList<>();
        savedModels = new ArrayList<>();
        backImage = findViewById(R.id.img_back);
        selectAllText = findViewById(R.id.select_all);
        backImage.bringToFront();
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Without extras, gifPath and gifName stay null and are saved that way by the Add button.
        if (getIntent() != null && getIntent().getExtras() != null) {
            gifPath = getIntent().getStringExtra("gifPath");
            gifName = getIntent().getStringExtra("gifName");
        }
        RelativeLayout emptyRel = findViewById(R.id.emptyRel);
        contactViewModel = ViewModelProviders.of(this).get(ContactViewModel.class);
        contactViewModel.getContacts().observe(this, new Observer<List<JzzContactsRoomModel>>() {
            @Override
            public void onChanged(List<JzzContactsRoomModel> jzzContactsRoomModels) {
                savedModels.clear();
                // The Add button searches savedContacts for the stored id of a number that already
                // exists, so this must reflect the latest LiveData value.
                savedContacts = (ArrayList<JzzContactsRoomModel>) jzzContactsRoomModels;
                if (savedContacts != null) {
                    for (int a = 0; a < savedContacts.size(); a++) {
                        JzzGifModel jzzGifModel = new JzzGifModel();
                        jzzGifModel.setUser_number(savedContacts.get(a).getContactNumber().replace(" ", ""));
                        jzzGifModel.setUser_name(savedContacts.get(a).getUserName());
                        savedModels.add(jzzGifModel);
                    }
                }
            }
        });
        addButton = findViewById(R.id.contactsDone);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty contactList makes the tap do nothing, and no message is shown.
                if (contactList != null && contactList.size() > 0) {
                    Log.d("testSize", "size : "+ contactList.size());
                    // selectedCount is the running tally kept by the listener and the select
                    // tasks, not a recount of contactList.
                    if (selectedCount> 0) {
                        for(int i = 0; i< contactList.size(); i++) {
                            if (contactList.get(i).isSelected()) {
                                JzzContactsRoomModel contact = new JzzContactsRoomModel();
                                Log.d("dbTest", "number : "+ contactList.get(i).getUser_number());
                                Log.d("dbTest", "check : "+ contactViewModel.exists( contactList.get(i).getUser_number()));
                                // exists() is asked for each selected number. A known number is
                                // updated rather than inserted, so it is not stored twice.
                                if( contactViewModel.exists( contactList.get(i).getUser_number())){
                                    // Copying the stored id makes the update hit the existing row.
                                    // If several stored rows share the number, the last match
                                    // wins.
                                    for (JzzContactsRoomModel saved : savedContacts) {
                                        // The match is exact text equality; numbers written by
                                        // this screen are the stripped, prefix-replaced form
                                        // produced by loadContacts.
                                        if (saved.getContactNumber().equals(contactList.get(i).getUser_number())) {
                                            contact.setContactsId(saved.getContactsId());
                                        }
                                    }
                                    contact.setContactNumber(contactList.get(i).getUser_number());
                                    contact.setUserName(contactList.get(i).getUser_name());
                                    contact.setGifPath(gifPath);
                                    contact.setGifName(gifName);
                                    contact.setSelected(true);
                                    contactViewModel.update(contact);
                                }else{
                                    contact.setContactNumber(contactList.get(i).getUser_number());
                                    contact.setUserName(contactList.get(i).getUser_name());
                                    contact.setGifPath(gifPath);
                                    contact.setGifName(gifName);
                                    contact.setSelected(true);
                                    contactViewModel.insert(contact);
                                }
                            }
                        }
                        Toast.makeText(getApplicationContext(),"Applied Successfully",Toast.LENGTH_SHORT).show();
                        selectedCount = 0;
                        // With CLEAR_TOP, if ActivityMainColor is already in the task, the
                        // activities above it are closed instead of a new copy being stacked on
                        // top.
                        startActivity(new Intent(JzzGetAllContacts.this, ActivityMainColor.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }else{
                        Toast.makeText(getApplicationContext(),"Select atleast one contact",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        recyclerView = findViewById(R.id.recyclerViewDone);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given allContacts, which the load task fills on the main thread once
        // loading ends, and then refreshes.
        adapter = new ContactsAdapter(this, allContacts,true);
        recyclerView.setAdapter(adapter);
        loadTask = new LoadContactsTask(this, adapter);
        // AsyncTask.execute runs tasks one at a time on a shared serial executor, so a select-all
        // or deselect-all task started later waits until loading has finished.
        loadTask.execute(new Void[0]);
        adapter.setListener(new ContactsAdapter.ContactSelectionListener() {
            @Override
            public void onItemToggled(List<JzzGifModel> list, boolean isUserAction, int position, boolean isChecked) {
                // Only toggles flagged as user actions change the count; callbacks with
                // isUserAction false are ignored.
                if (isUserAction){
                    contactList = list;
                    Log.d("sizeTest", "size : "+contactList.size());
                    if (isChecked){
                        if(selectedCount <= contactList.size()) {
                            selectedCount++;
                            Log.d("flagTesting", "incre : "+selectedCount);
                            addButton.setText("Add (" + selectedCount + ")");
                        }
                    }
                    if (!isChecked) {
                        if(selectedCount > 0) {
                            selectedCount--;
                            Log.d("flagTesting", "decre : "+selectedCount);
                            addButton.setText("Add (" + selectedCount + ")");
                        }
                    }
                    // Example: with 3 rows, ticking the third takes the count to 3, which equals
                    // the list size. The label switches to "Unselect All", and the next tap on it
                    // clears everything.
                    if(selectedCount == list.size()){
                        selectAllText.setText("Unselect All");
                        allSelected=true;
                        addButton.setText("Add (" + list.size() + ")");
                    }else {
                        allSelected=false;
                        selectAllText.setText("Select All"); }

                    // At zero the select-all text is hidden, so it only appears once a first row
                    // has been ticked.
                    if(selectedCount > 0){
                        adapter.enableAll();
                        selectAllText.setVisibility(View.VISIBLE);
                    }else{
                        adapter.disableAll();
                        addButton.setText("Add");
                        selectAllText.setVisibility(View.GONE);
                    }
                }

            }
        });

       selectAllText.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                // allSelected is flipped before the task runs, so the label shows the next action
                // at once.
                if (!allSelected) {
                    allSelected=true;
                    selectAllText.setText("Unselect All");
                    WeakReference<Context> allContextsRef = new WeakReference<>(JzzGetAllContacts.this);
                    WeakReference<Button> allButtonRef = new WeakReference<>(addButton);
                    WeakReference<TextView> allTextRef = new WeakReference<>(selectAllText);
                    WeakReference<ContactsAdapter> allAdapterRef  = new WeakReference<>(adapter);
                    SelectAllTask selectTask = new SelectAllTask(allContextsRef, allButtonRef, allTextRef, allAdapterRef);
                    // The task's input is allContacts, the same list the adapter was built on.
                    selectTask.execute(allContacts);
                    try {
                        // get() blocks the main thread until doInBackground returns and then hands
                        // back its list. onPostExecute only runs after this click handler has
                        // returned.
                        contactList = selectTask.get();
                        // Every selected model ends up in contactList, so Add will walk exactly
                        // these rows.
                        selectedCount = contactList.size();
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    allSelected=false;
                    selectAllText.setText("Select All");
                    WeakReference<Context> allContextsRef = new WeakReference<>(JzzGetAllContacts.this);
                    WeakReference<Button> allButtonRef = new WeakReference<>(addButton);
                    WeakReference<TextView> allTextRef = new WeakReference<>(selectAllText);
                    WeakReference<ContactsAdapter> allAdapterRef  = new WeakReference<>(adapter);
                    DeselectAllTask deselectAllTask = new DeselectAllTask(allContextsRef, allButtonRef, allTextRef, allAdapterRef);
                    deselectAllTask.execute(allContacts);
                    try {
                        contactList = deselectAllTask.get();
                        selectedCount = 0;
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }

           }
       });
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interruption means onPostExecute is not run, so it never touches the
        // views of a destroyed activity nor adds its contacts to the list of a newer one.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Marks every row through the adapter and returns the models that end up selected. Being a
     * static nested class, it reaches the button, text and adapter only through the weak
     * references it is given.
     */
    static class SelectAllTask extends AsyncTask<List<JzzGifModel>, Void, List<JzzGifModel>> {
        private final WeakReference<Button> buttonRef;
        private final WeakReference<TextView> textViewRef;
        private final WeakReference<ContactsAdapter> adapterRef;

        public SelectAllTask(WeakReference<Context> allContextsRef, WeakReference<Button> buttonRef, WeakReference<TextView> showText, WeakReference<ContactsAdapter> adapterRef) {
            this.buttonRef = buttonRef;
            this.textViewRef = showText;
            this.adapterRef = adapterRef;
        }

        @SafeVarargs
        @Override
        protected final List<JzzGifModel> doInBackground(List<JzzGifModel>... params) {
            ContactsAdapter adapter = adapterRef.get();
            List<JzzGifModel> decisionList = new ArrayList<>();
            // The result is built from the models' own selected flags on the list passed in, which
            // is the adapter's allContacts, so it counts what selectAll marked.
            adapter.selectAll();
            for (int i = 0; i < params[0].size(); i++) {
                if(params[0].get(i).isSelected()){
                    decisionList.add(params[0].get(i));
                }
            }
            return decisionList;
        }

        @Override
        protected void onPostExecute(List<JzzGifModel> decisionList){
            Button selectButton = buttonRef.get();
            TextView textView = textViewRef.get();
            // The rows are enabled and redrawn here, on the main thread.
            ContactsAdapter adapter = adapterRef.get();
            adapter.enableAll();
            adapter.notifyDataSetChanged();
            // An empty result leaves the button label and the count unchanged.
            if(decisionList.size() > 0){
                selectButton.setText("Add ("+ decisionList.size() + ")");
                // A static nested class can write the outer class's static field directly, without
                // an instance.
                selectedCount = decisionList.size();
            }

        }
    }

    /**
     * Clears every row through the adapter and returns the models still selected afterwards;
     * onPostExecute then disables the rows and resets the button to "Add".
     */
    static class DeselectAllTask extends AsyncTask<List<JzzGifModel>, Void, List<JzzGifModel>> {
        private final WeakReference<Button> buttonRef;
        private final WeakReference<TextView> textViewRef;
        private final WeakReference<ContactsAdapter> adapterRef;

        public DeselectAllTask(WeakReference<Context> allContextsRef, WeakReference<Button> buttonRef, WeakReference<TextView> textViewRef, WeakReference<ContactsAdapter> adapterRef) {
            this.buttonRef = buttonRef;
            this.textViewRef = textViewRef;
            this.adapterRef = adapterRef;
        }

        @SafeVarargs
        @Override
        protected final List<JzzGifModel> doInBackground(List<JzzGifModel>... params) {
            ContactsAdapter adapter = adapterRef.get();
            List<JzzGifModel> decisionList = new ArrayList<>();
            adapter.deselectAll();
            // Collect the contacts that are still selected
            for (int i = 0; i < params[0].size(); i++) {
                if (params[0].get(i).isSelected()) {
                    decisionList.add(params[0].get(i));
                }
            }
            return decisionList;
        }

        @Override
        protected void onPostExecute(List<JzzGifModel> decisionList) {
            // Update UI based on the result
            ContactsAdapter adapter = adapterRef.get();
            TextView showText = textViewRef.get();
            Button button = buttonRef.get();
            adapter.disableAll();
            adapter.notifyDataSetChanged();
            if(selectedCount > 0){
                showText.setText("Select All");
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

    /**
     * Reaches the activity and adapter through weak references. The progress dialog is built in
     * the constructor with the activity as its context.
     */
    private static class LoadContactsTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<JzzGetAllContacts> activityRef;
        private WeakReference<ContactsAdapter> adapterRef;
        ProgressDialog progressDialog;
        // Filled off the main thread; moved into allContacts only in onPostExecute.
        ArrayList<JzzGifModel> loaded = new ArrayList<>();

        LoadContactsTask(JzzGetAllContacts activity, ContactsAdapter adapter) {
            activityRef = new WeakReference<>(activity);
            adapterRef = new WeakReference<>(adapter);
            // The constructor is called from onCreate, on the main thread, and the dialog is shown
            // in onPreExecute before loading starts.
            progressDialog = new ProgressDialog(activityRef.get());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Load all contacts in the background
            loadContacts(activityRef.get(), loaded);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed first, so the dialog closes whether or not any contacts were found.
            progressDialog.dismiss();
            allContacts.addAll(loaded);
            // A non-empty list hides the empty-state layout and redraws the rows; an empty one
            // shows that layout instead.
            if (allContacts != null && allContacts.size() > 0) {
                activityRef.get().findViewById(R.id.emptyRel).setVisibility(View.GONE);
                adapterRef.get().notifyDataSetChanged();
            } else {
                activityRef.get().findViewById(R.id.emptyRel).setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading contacts. Please wait...");
            // Not cancelable, so the back button cannot close the dialog while contacts load.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
