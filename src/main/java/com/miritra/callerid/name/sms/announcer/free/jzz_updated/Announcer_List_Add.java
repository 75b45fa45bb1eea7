/*
 * Shows the contacts saved in ContactsDatabase and lets the user tick rows and delete them, tick
 * or clear all at once, or go to GetContacts to add more. Selection state is kept in three places
 * that must stay in step: the static selectedCount, the selectedContacts list handed back by the
 * adapter or by a task, and the allSelected flag behind the "Select All"/"Unselect All" label. Row
 * ticks arrive through the adapter's select listener, while the label runs SelectAllTask or
 * DeselectAllTask and waits for its result. Deletion removes the chosen rows from the database and
 * restarts the activity, so onCreate reloads the list. While anything is selected, the add button
 * is swapped for delete and cancel.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_updated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.miritra.callerid.name.sms.announcer.free.ContactListAdapter;
import com.miritra.callerid.name.sms.announcer.free.GetContacts;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.contacts.Contact;
import com.miritra.callerid.name.sms.announcer.free.contacts.ContactsDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class Announcer_List_Add extends AppCompatActivity{

    ImageView addButton, deleteButton, cancelButton;
    ListView contactsList;
    TextView selectAllText;
    private List<Contact> contacts;
    ContactListAdapter contactAdapter;
    RelativeLayout emptyView;
    /**
     * Static, so the count is shared by every instance; onCreate and each reset path set it back
     * to 0 explicitly, as the rows are read back unticked.
     */
    public static int selectedCount = 0;
    /**
     * The contacts the adapter or a task last reported; null until the first user tick or
     * select-all, and read by the delete dialog.
     */
    List<Contact> selectedContacts;
    /**
     * Decides what a tap on the label does: false runs select-all, true runs deselect-all.
     */
    boolean allSelected = false;
    /**
     * The number is put in a Bundle under key "Number", which travels as the "bundle" extra; this
     * activity then finishes, leaving GetContacts on top.
     */
    private void openGetContacts(int number) {
        Bundle bundle = new Bundle();
        bundle.putInt("Number", number);
        Intent intent = new Intent(Announcer_List_Add.this, GetContacts.class);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        finish();
    }
    @SuppressLint("Range")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
            // Reads the "data1" and "display_name" columns from the first row of the returned URI
            // and saves them as a new Contact; the list on screen is not refreshed here.
            Uri uri = intent.getData();
            if (uri != null) {
                try {
                    String[] projection = new String[]{"data1","display_name"};
                    Cursor cursor = getApplicationContext().getContentResolver().query(uri,projection , (String) null, (String[]) null, (String) null);
                    // If the cursor has no rows, getString throws and the catch absorbs it, so
                    // nothing is saved.
                    cursor.moveToFirst();

                    int phoneNumberColumnIndex = cursor.getColumnIndex(projection[0]);
                    int phoneNameColumnIndex = cursor.getColumnIndex(projection[1]);
                    final String phoneNumber = cursor.getString(phoneNumberColumnIndex);
                    final String phoneName = cursor.getString(phoneNameColumnIndex);
                    cursor.close();

                    ContactsDatabase contactsDatabase = new ContactsDatabase(getApplicationContext());
                    Contact contact = new Contact(phoneName, phoneNumber);
                    contactsDatabase.addContact(contact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "No Contact Found", Toast.LENGTH_SHORT).show();
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcer_list_add);
        selectedCount = 0;

        contactsList = (ListView) findViewById(R.id.listViewContacts);
        selectAllText = (TextView) findViewById(R.id.select_all);
        addButton = (ImageView) findViewById(R.id.add_contacts);
        deleteButton = (ImageView) findViewById(R.id.btn_delete);
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        emptyView = (RelativeLayout) findViewById(R.id.nothing_found);

        // The adapter and its listeners are created only when the database already holds contacts;
        // with none, only the empty view is shown, and tapping it opens GetContacts.
        ContactsDatabase db = new ContactsDatabase(this);
        contacts = new ArrayList<>();
        if (db.getContactCount() > 0) {
                contacts = db.getAllContacts();
                contactAdapter = new ContactListAdapter(this, contacts);
                // Only hides the list and buttons when the adapter empties; nothing here shows
                // them again, which happens only when onCreate runs with rows in the database.
                contactAdapter.registerDataSetObserver(new DataSetObserver() {
                    public void onChanged() {
                        if (contactAdapter.getCount() < 1) {
                            emptyView.setVisibility(View.VISIBLE);
                            contactsList.setVisibility(View.GONE);
                            addButton.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            selectAllText.setVisibility(View.GONE);
                        }
                        super.onChanged();
                    }
                });
                emptyView.setVisibility(View.GONE);
                contactsList.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                selectAllText.setVisibility(View.VISIBLE);

                contactsList.setAdapter(contactAdapter);
                // Events with fromUser false are ignored. adapterTicks true adds one to the
                // static count while it is not above the list size; false subtracts one but never
                // below 0. Example: 3 contacts ticked one by one reach 3, which equals the size
                // and turns the label into "Unselect All".
                contactAdapter.setOnContactSelectListener((selectedContacts, fromUser, position, adapterTicks) -> {
                    if (fromUser) {
                        Announcer_List_Add.this.selectedContacts = selectedContacts;
                        if ((adapterTicks == true) && selectedCount <= selectedContacts.size()) {
                            selectedCount++;
                        }
                        if (!adapterTicks && selectedCount > 0) {
                            selectedCount--;
                        }
                        if (selectedCount == selectedContacts.size()) {
                            selectAllText.setText("Unselect All");
                            allSelected = true;
                        } else {
                            allSelected = false;
                            selectAllText.setText("Select All");
                        }

                        // Any selection puts every row in tick mode and swaps add for delete and
                        // cancel; falling back to 0 hides the ticks and restores the add button.
                        if (selectedCount > 0) {
                            addButton.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.VISIBLE);
                            cancelButton.setVisibility(View.VISIBLE);
                            contactAdapter.showAllTicks();
                        } else {
                            addButton.setVisibility(View.VISIBLE);
                            deleteButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            contactAdapter.hideAllTicks();
                        }
                    }
                });
        } else {
            addButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            selectAllText.setVisibility(View.GONE);

            contactsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        ImageView btnBack = (ImageView)findViewById(R.id.img_back);
        btnBack.setOnClickListener((View view) -> finish());

        // Unlike the add button, this path makes no READ_CONTACTS check before opening
        // GetContacts.
        emptyView.setOnClickListener((View view) -> openGetContacts(1));

        // Clears every tick, the count and the label, then redraws the list; the database is not
        // touched.
        cancelButton.setOnClickListener(view -> {
            selectAllText.setText("Select All");
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            allSelected = false;
            contactAdapter.deselectAll();
            contactAdapter.hideAllTicks();
            selectedCount = 0;
            contactAdapter.notifyDataSetChanged();
        });

        deleteButton.setOnClickListener(view -> {
            // With nothing selected only a toast is shown; otherwise deletion waits for the
            // confirmation dialog.
            if (selectedCount > 0) {
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            Log.d("deleteTesting", "size : " + selectedCount);

                            // Deletes only the entries of selectedContacts whose isMuted() is
                            // true, each through its own ContactsDatabase instance; the adapter's
                            // list is not changed here, so notifyDataSetChanged redraws the same
                            // rows.
                            for (int i=0;i<selectedContacts.size();i++) {
                                if (selectedContacts.get(i).isMuted()) {
                                    ContactsDatabase db1 = new ContactsDatabase(this);
                                    db1.deleteContact(selectedContacts.get(i));
                                    contactAdapter.notifyDataSetChanged();
                                }
                            }
                            // Starting a fresh instance and finishing this one makes onCreate read
                            // the remaining rows from the database; the resets that follow still
                            // run on this instance before it goes away.
                            startActivity(new Intent(Announcer_List_Add.this, Announcer_List_Add.class));
                            finish();
                            Toast.makeText(this, "Removed Sucessfully", Toast.LENGTH_SHORT).show();
                            selectAllText.setText("Select All");
                            contactAdapter.hideAllTicks();
                            deleteButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                            allSelected = false;
                            contactAdapter.deselectAll();
                            selectedCount = 0;
                            contactAdapter.notifyDataSetChanged();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;

                        // Only the positive and negative buttons are set, so any other id returns
                        // without reaching dismiss.
                        default:
                            return;
                    }
                    dialog.dismiss();
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(Announcer_List_Add.this);
                builder.setMessage("Are you sure you want to delete ?");
                builder.setTitle("Delete Contact");
                builder.setPositiveButton("Yes", dialogClickListener);
                builder.setNegativeButton("No", dialogClickListener);
                builder.show();
            } else {
                Toast.makeText(Announcer_List_Add.this, "Select atleast one Item", Toast.LENGTH_SHORT).show();
            }
        });

        addButton.setOnClickListener((View view) -> {
            // Below API 23 the permission comes with the install and the picker opens. When the
            // permission is not granted, the request is made and the picker does not open on this
            // tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 1);
                } else {
                    openGetContacts(1);
                }
            } else {
                openGetContacts(1);
            }
        });
        selectAllText.setOnClickListener(view -> {
            // The label and flag switch before the task runs, so they show the new state even if
            // the task throws.
            if (!allSelected){
                allSelected = true;
                selectAllText.setText("Unselect All");

                WeakReference<Context> weakActivity = new WeakReference<>(Announcer_List_Add.this);
                WeakReference<ImageView> weakDeleteButton = new WeakReference<>(deleteButton);
                WeakReference<ImageView> weakCancelButton = new WeakReference<>(cancelButton);
                WeakReference<ImageView> weakAddButton = new WeakReference<>(addButton);
                WeakReference<TextView> weakSelectAllText = new WeakReference<>(selectAllText);
                WeakReference<ContactListAdapter> weakContactAdapter = new WeakReference<>(contactAdapter);

                // The task receives only weak references to the activity, buttons, label and
                // adapter, so it keeps none of them alive.
                AsyncTask selectAllTask = new SelectAllTask(weakActivity, weakDeleteButton, weakCancelButton, weakAddButton, weakSelectAllText, weakContactAdapter);
                // The one-element array becomes the varargs, so contacts arrives as params[0] in
                // doInBackground.
                selectAllTask.execute(new List[]{contacts});
                try {
                    // get() waits on the main thread until doInBackground returns, so
                    // selectedContacts and selectedCount are set before this handler ends;
                    // onPostExecute is posted and runs afterward. Example: if 4 of 6 contacts
                    // report isMuted() true after selectAll, selectedCount becomes 4.
                    selectedContacts = (List<Contact>) selectAllTask.get();
                    selectedCount = selectedContacts.size();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                allSelected = false;
                selectAllText.setText("Select All");
                WeakReference<Context> weakActivity = new WeakReference<>(Announcer_List_Add.this);
                WeakReference<ImageView> weakDeleteButton = new WeakReference<>(deleteButton);
                WeakReference<ImageView> weakCancelButton = new WeakReference<>(cancelButton);
                WeakReference<ImageView> weakAddButton = new WeakReference<>(addButton);
                WeakReference<TextView> weakSelectAllText = new WeakReference<>(selectAllText);
                WeakReference<ContactListAdapter> weakContactAdapter = new WeakReference<>(contactAdapter);

                AsyncTask deselectAllTask = new DeselectAllTask(weakActivity, weakDeleteButton, weakCancelButton, weakAddButton, weakSelectAllText, weakContactAdapter);
                deselectAllTask.execute(new List[]{contacts});
                try {
                    selectedContacts = (List<Contact>) deselectAllTask.get();
                    // The count is set to 0 whatever the returned list holds.
                    selectedCount = 0;
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Being a static nested class, it holds no reference to the activity beyond the weak ones
     * passed in.
     */
    static class SelectAllTask extends AsyncTask<List<Contact>, Void, List<Contact>> {
        private final WeakReference<ImageView> deleteButtonRef;
        private final WeakReference<ImageView> cancelButtonRef;
        private final WeakReference<ImageView> addButtonRef;
        private final WeakReference<TextView> selectAllTextRef;
        private final WeakReference<ContactListAdapter> adapterRef;

        public SelectAllTask(WeakReference<Context> activityRef,
                             WeakReference<ImageView> deleteButtonRef,
                             WeakReference<ImageView> cancelButtonRef,
                             WeakReference<ImageView> addButtonRef,
                             WeakReference<TextView> selectAllTextRef,
                             WeakReference<ContactListAdapter> adapterRef) {
            this.deleteButtonRef = deleteButtonRef;
            this.cancelButtonRef = cancelButtonRef;
            this.addButtonRef = addButtonRef;
            this.selectAllTextRef = selectAllTextRef;
            this.adapterRef = adapterRef;
        }

        @SafeVarargs
        @Override
        protected final List<Contact> doInBackground(List<Contact>... params) {
            // Perform select all action here and return the selected contacts
            ContactListAdapter adapter = adapterRef.get();
            List<Contact> selectedContacts = new ArrayList<>();

            // Runs before the scan below, so the scan reads the state selectAll leaves behind.
            adapter.selectAll();

            // Collects the entries of the given list whose isMuted() is true; this is the list the
            // click handler stores as selectedContacts.
            for (int i = 0; i < params[0].size(); i++) {
                if (params[0].get(i).isMuted()) {
                    selectedContacts.add(params[0].get(i));
                }
            }

            return selectedContacts;
        }

        @Override
        protected void onPostExecute(List<Contact> selectedContacts) {
            ImageView deleteButton = deleteButtonRef.get();
            ImageView cancelButton = cancelButtonRef.get();
            ImageView addButton = addButtonRef.get();
            TextView selectAllText = selectAllTextRef.get();

            // The list is redrawn here, on the main thread that owns its views.
            ContactListAdapter adapter = adapterRef.get();
            adapter.showAllTicks();
            adapter.notifyDataSetChanged();

            // The buttons change only when at least one contact came back; the label was already
            // set by the click handler.
            if (selectedContacts.size() > 0) {
                addButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Mirrors SelectAllTask but calls deselectAll; its result is built the same way, but the click
     * handler ignores its size.
     */
    static class DeselectAllTask extends AsyncTask<List<Contact>, Void, List<Contact>> {

        private final WeakReference<ImageView> deleteButtonRef;
        private final WeakReference<ImageView> cancelButtonRef;
        private final WeakReference<ImageView> addButtonRef;
        private final WeakReference<TextView> selectAllTextRef;
        private final WeakReference<ContactListAdapter> adapterRef;

        public DeselectAllTask(WeakReference<Context> activityRef,
                               WeakReference<ImageView> deleteButtonRef,
                               WeakReference<ImageView> cancelButtonRef,
                               WeakReference<ImageView> addButtonRef,
                               WeakReference<TextView> selectAllTextRef,
                               WeakReference<ContactListAdapter> adapterRef) {
            this.deleteButtonRef = deleteButtonRef;
            this.cancelButtonRef = cancelButtonRef;
            this.addButtonRef = addButtonRef;
            this.selectAllTextRef = selectAllTextRef;
            this.adapterRef = adapterRef;
        }

        @SafeVarargs
        @Override
        protected final List<Contact> doInBackground(List<Contact>... params) {
            // Perform deselect all action here and return the selected contacts
            ContactListAdapter adapter = adapterRef.get();
            List<Contact> selectedContacts = new ArrayList<>();

            adapter.deselectAll();

            for (int i = 0; i < params[0].size(); i++) {
                if (params[0].get(i).isMuted()) {
                    selectedContacts.add(params[0].get(i));
                }
            }

            return selectedContacts;
        }

        @Override
        protected void onPostExecute(List<Contact> result) {
            ContactListAdapter adapter = adapterRef.get();
            ImageView deleteButton = deleteButtonRef.get();
            ImageView cancelButton = cancelButtonRef.get();
            ImageView addButton = addButtonRef.get();
            TextView selectAllText = selectAllTextRef.get();

            // The list is redrawn here, on the main thread that owns its views.
            adapter.hideAllTicks();
            adapter.notifyDataSetChanged();

            // Buttons and label are reset only while the delete button is on screen, that is while
            // the list is in selection mode; the adapter is cleared again and the enclosing
            // class's static count set to 0.
            if (deleteButton.isShown()) {
                deleteButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                selectAllText.setText("Select All");
                adapter.deselectAll();
                selectedCount = 0;
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    }
