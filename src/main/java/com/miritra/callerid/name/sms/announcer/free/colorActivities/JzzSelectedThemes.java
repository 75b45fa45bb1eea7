/*
 * Shows the stored contact theme rows from ContactViewModel in a RecyclerView and lets the user
 * select rows and delete them. A LiveData observer fills the shared contacts list once. The
 * adapter then reports toggles and selection-mode changes back through its listener, which keeps
 * selectedItems, the static selectedCount and the select-all label in step. The select-all label
 * runs SelectAllTask or DeselectAllTask on contacts and waits for the result. The delete button
 * removes every still-selected row through the view model and rebuilds the adapter over contacts,
 * while buttons and layouts switch visibility to match what is selected or stored.
 */
package com.miritra.callerid.name.sms.announcer.free.colorActivities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miritra.callerid.name.sms.announcer.free.App;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.n.SelectedThemeAdapter;
import com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase.ContactViewModel;
import com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase.JzzContactsRoomModel;
import com.miritra.callerid.name.sms.announcer.free.models.JzzGifModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class JzzSelectedThemes extends AppCompatActivity {
    RecyclerView recyclerView;
    ArrayList<JzzContactsRoomModel> contacts;
    ArrayList<JzzContactsRoomModel> selectedContacts;
    ImageView deleteButton, editButton;
    /**
     * Static so that the static DeselectAllTask can reset it; the value is shared by every
     * instance of this screen and keeps it across instances while the process lives.
     */
    public static int selectedCount = 0;
    /**
     * Mirrors the select-all label and is true while it reads Unselect All; the label click flips
     * it, and onItemToggled sets it from whether the count equals the list size.
     */
    boolean allSelected = false;
    ProgressBar progressBar;
    SelectedThemeAdapter adapter;
    /**
     * Built from contacts in the observer, one entry per stored row; its size decides whether the
     * edit button is enabled and which layout shows.
     */
    ArrayList<JzzGifModel> gifModels;
    ContactViewModel viewModel;
    RelativeLayout emptyLayout, contentLayout;
    ImageView backButton, phoneBookButton;
    /**
     * The list the delete button works on: the adapter's list after a toggle, the contacts list
     * itself after select-all, or the task's result after deselect-all. While it is contacts,
     * removing entries during delete also removes them from contacts.
     */
    List<JzzContactsRoomModel> selectedItems;
    TextView selectAllText;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_themes);
        App.fromActivity(this).getComponent().inject(this);
        contacts = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        deleteButton = findViewById(R.id.deleteThemes);
        editButton = findViewById(R.id.editData);
        phoneBookButton = findViewById(R.id.phoneBook);
        selectAllText = findViewById(R.id.select_all);
        gifModels = new ArrayList<>();
        // Scoped to this activity, so the same view model is returned after a configuration
        // change.
        viewModel = ViewModelProviders.of(this).get(ContactViewModel.class);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until a toggle or the select-all label has set selectedItems to
                // a non-empty list.
                if (selectedItems != null && selectedItems.size() > 0) {
                    // The loop walks a copy because the inner loop removes entries from
                    // selectedItems; removing from the list a for-each is walking would throw
                    // ConcurrentModificationException.
                    for (JzzContactsRoomModel model : new ArrayList<>(selectedItems)) {
                        // Entries whose isSelected is false stay both in the database and in the
                        // list.
                        if (!model.isSelected()) continue;
                        JzzGifModel jzzGifModel = new JzzGifModel();
                        jzzGifModel.setContact_Id(model.getContactsId());
                        jzzGifModel.setUser_number(model.getContactNumber());
                        jzzGifModel.setUser_name(model.getUserName());
                        jzzGifModel.setGif_url(model.getGifPath());
                        jzzGifModel.setGif_Name(model.getGifName());
                        jzzGifModel.setActive(model.isActive());
                        viewModel.delete(model);
                        //removing from list
                        for (int i = 0; i < selectedItems.size(); i++) {
                            // Entries are matched by contact number, not by identity, so an entry
                            // is dropped when its number equals the deleted row's number.
                            if (jzzGifModel.getUser_number().equals(selectedItems.get(i).getContactNumber())) {
                                selectedItems.remove(i);
                                // Once the last entry is gone the screen leaves delete mode:
                                // delete and edit hide and the phone book button comes back.
                                if (selectedItems != null && selectedItems.size() == 0) {
                                    deleteButton.setVisibility(View.GONE);
                                    editButton.setVisibility(View.GONE);
                                    phoneBookButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    selectedContacts.clear();
                    // The old adapter's listener is carried into the new one so that toggles still
                    // reach this activity; the new adapter is built over contacts with true where
                    // onCreate passed false.
                    SelectedThemeAdapter.SelectedThemeListener listener = adapter.listener;
                    adapter = new SelectedThemeAdapter(JzzSelectedThemes.this, contacts, true);
                    adapter.setListener(listener);
                    // recyclerView is assigned further down in onCreate, but this click can only
                    // run after onCreate has finished.
                    recyclerView.setAdapter(adapter);
                    Toast.makeText(getApplicationContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                }
            }
        });

        recyclerView = findViewById(R.id.recyclerViewSelect);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout of itself on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Created over the still-empty contacts list; the observer fills that same list and calls
        // notifyDataSetChanged instead of making a new adapter.
        adapter = new SelectedThemeAdapter(JzzSelectedThemes.this, contacts, false);
        recyclerView.setAdapter(adapter);
        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.img_back);
        emptyLayout = findViewById(R.id.emptyRel);
        contentLayout = findViewById(R.id.recycleRel);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tied to this activity's lifecycle, so updates stop once the activity is destroyed.
        viewModel.getContacts().observe(this, new Observer<List<JzzContactsRoomModel>>() {
            @Override
            public void onChanged(List<JzzContactsRoomModel> jzzContactsRoomModels) {
                // A null or empty result leaves the observer attached, so a later non-empty list
                // still fills the screen; after that first non-empty list the observer detaches.
                if (jzzContactsRoomModels != null && jzzContactsRoomModels.size() > 0) {
                    // Cleared before copying so contacts holds exactly the rows of this update.
                    contacts.clear();
                    Log.d("contactSize", "size : " + jzzContactsRoomModels.size());
                    contacts.addAll(jzzContactsRoomModels);
                    // Rows are stored with isSelected set; the list starts with nothing ticked.
                    adapter.deselectAll();
                    // Each stored row becomes one JzzGifModel carrying its id, number, name, gif
                    // path, gif name and active flag; for 3 stored rows gifModels gains 3 entries.
                    for (int i = 0; i < contacts.size(); i++) {
                        JzzGifModel model = new JzzGifModel();
                        model.setContact_Id(contacts.get(i).getContactsId());
                        model.setUser_number(contacts.get(i).getContactNumber());
                        model.setUser_name(contacts.get(i).getUserName());
                        model.setGif_url(contacts.get(i).getGifPath());
                        model.setGif_Name(contacts.get(i).getGifName());
                        model.setActive(contacts.get(i).isActive());
                        gifModels.add(model);
                    }
                    if (gifModels.size() > 0) {
                        editButton.setEnabled(true);
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        editButton.setEnabled(false);
                        contentLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // isShown is true only if the bar and all its ancestors are visible, so a bar
                    // already hidden is left alone.
                    if (progressBar != null && progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    // Removing itself here means later database changes, including deletions made
                    // by the delete button, do not refill contacts through this observer.
                    viewModel.getContacts().removeObserver(this);
                } else {
                    if (progressBar != null && progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                    editButton.setEnabled(false);
                    contentLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        //selected Adapter
        adapter.setListener(new SelectedThemeAdapter.SelectedThemeListener() {
            @Override
            public void onItemToggled(List<JzzContactsRoomModel> data, boolean selectionMode, int position, boolean selected) {
                // Only selection events change the count: selected adds one, deselected removes one,
                // and the count never drops below zero.
                if (selectionMode) {
                    // The adapter's list replaces selectedItems on each toggle in selection mode,
                    // so delete works on whatever list the adapter passes.
                    selectedItems = data;
                    if (selected && selectedCount <= data.size()) {
                        selectedCount++;
                    }
                    if (!selected && selectedCount > 0) {
                        selectedCount--;
                    }
                    // Example with 3 rows: selecting two gives a count of 2 and the label stays
                    // Select All; selecting the third gives 3, equal to the size, so it reads
                    // Unselect All and allSelected becomes true.
                    if (selectedCount == data.size()) {
                        selectAllText.setText("Unselect All");
                        allSelected = true;
                    } else {
                        selectAllText.setText("Select All");
                        allSelected = false;
                    }
                    // The delete button is shown once anything is selected; this handler does not
                    // hide it when the count returns to zero, leaving selection mode or emptying
                    // selectedItems through delete does.
                    if (selectedCount > 0) {
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onSelectionModeChanged(boolean enabled) {
                // Entering selection mode shows delete and enables every row; leaving it disables
                // rows, clears every selection, resets the count and label, then redraws.
                if (enabled) {
                    deleteButton.setVisibility(View.VISIBLE);
                    adapter.enableAll();
                } else {
                    adapter.disableAll();
                    deleteButton.setVisibility(View.GONE);
                    selectAllText.setText("Select All");
                    adapter.deselectAll();
                    selectedCount = 0;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label and allSelected change before the task runs, so they already show the
                // target state while it works.
                if (!allSelected) {
                    allSelected = true;
                    selectAllText.setText("Unselect All");
                    // Views and the adapter are passed as weak references so the task itself does
                    // not keep them alive.
                    AsyncTask<List<JzzContactsRoomModel>, Void, List<JzzContactsRoomModel>> task = new SelectAllTask(new WeakReference<>(JzzSelectedThemes.this), new WeakReference<>(deleteButton),
                            new WeakReference<>(selectAllText), new WeakReference<>(adapter));
                    task.execute(contacts);
                    try {
                        // get() waits for doInBackground to return, so the count comes from the
                        // task's list before this handler ends; with 4 stored rows all flagged
                        // selected, the count becomes 4.
                        selectedCount = task.get().size();
                        // selectedItems becomes the contacts list itself, not the task's filtered
                        // list, so a later delete removes entries from contacts too.
                        selectedItems = contacts;
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    allSelected = false;
                    selectAllText.setText("Select All");
                    AsyncTask<List<JzzContactsRoomModel>, Void, List<JzzContactsRoomModel>> task = new DeselectAllTask(new WeakReference<>(JzzSelectedThemes.this), new WeakReference<>(deleteButton),
                            new WeakReference<>(selectAllText), new WeakReference<>(adapter));
                    task.execute(contacts);
                    try {
                        // selectedItems holds only the entries of contacts still flagged selected
                        // after deselectAll; if that list is empty, delete does nothing.
                        selectedItems = task.get();
                        selectedCount = 0;
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Selects every item in the adapter and returns the items that are now selected.
    static class SelectAllTask extends AsyncTask<List<JzzContactsRoomModel>, Void, List<JzzContactsRoomModel>> {
        private final WeakReference<ImageView> imageRef;
        private final WeakReference<TextView> textRef;
        private final WeakReference<SelectedThemeAdapter> adapterRef;

        public SelectAllTask(WeakReference<Context> ref, WeakReference<ImageView> imageRef, WeakReference<TextView> textRef, WeakReference<SelectedThemeAdapter> adapterRef) {
            this.imageRef = imageRef;
            this.textRef = textRef;
            this.adapterRef = adapterRef;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SafeVarargs
        @Override
        protected final List<JzzContactsRoomModel> doInBackground(List<JzzContactsRoomModel>... lists) {
            // The adapter's selectAll runs on the worker thread; the result is then built from the
            // passed list by each entry's isSelected flag after that call.
            SelectedThemeAdapter adapter = adapterRef.get();
            List<JzzContactsRoomModel> selectedList = new ArrayList<>();
            adapter.selectAll();
            // Only lists[0] is read; both click paths pass contacts as the single argument.
            for (int i = 0; i < lists[0].size(); i++) {
                if (lists[0].get(i).isSelected()) {
                    selectedList.add(lists[0].get(i));
                }
            }
            return selectedList;
        }

        @Override
        protected void onPostExecute(List<JzzContactsRoomModel> list) {
            ImageView image = imageRef.get();
            // The rows are enabled and redrawn here, on the main thread.
            SelectedThemeAdapter adapter = adapterRef.get();
            adapter.enableAll();
            adapter.notifyDataSetChanged();
            // Delete is shown only if at least one entry came back selected; an empty result
            // leaves its visibility unchanged.
            if (list.size() > 0) {
                image.setVisibility(View.VISIBLE);
            }
        }
    }

    // Clears the selection in the adapter and returns the items still marked as selected.
    static class DeselectAllTask extends AsyncTask<List<JzzContactsRoomModel>, Void, List<JzzContactsRoomModel>> {
        private final WeakReference<ImageView> imageRef;
        private final WeakReference<TextView> textRef;
        private final WeakReference<SelectedThemeAdapter> adapterRef;

        public DeselectAllTask(WeakReference<Context> ref, WeakReference<ImageView> imageRef, WeakReference<TextView> textRef, WeakReference<SelectedThemeAdapter> adapterRef) {
            this.imageRef = imageRef;
            this.textRef = textRef;
            this.adapterRef = adapterRef;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SafeVarargs
        @Override
        protected final List<JzzContactsRoomModel> doInBackground(List<JzzContactsRoomModel>... lists) {
            SelectedThemeAdapter adapter = adapterRef.get();
            List<JzzContactsRoomModel> selectedList = new ArrayList<>();
            // After deselectAll the passed list is filtered the same way as in SelectAllTask, so
            // the result holds any entries still flagged selected.
            adapter.deselectAll();
            for (int i = 0; i < lists[0].size(); i++) {
                if (lists[0].get(i).isSelected()) {
                    selectedList.add(lists[0].get(i));
                }
            }
            return selectedList;
        }

        @Override
        protected void onPostExecute(List<JzzContactsRoomModel> list) {
            SelectedThemeAdapter adapter = adapterRef.get();
            ImageView image = imageRef.get();
            TextView text = textRef.get();
            // Rows are disabled and redrawn on the main thread once the background step has
            // finished.
            adapter.disableAll();
            adapter.notifyDataSetChanged();
            // The rest runs only while the delete image is shown on screen: it is hidden, the
            // label reset, the selection cleared a second time and the static count zeroed, then
            // the rows are redrawn again.
            if (image.isShown()) {
                image.setVisibility(View.GONE);
                text.setText("Select All");
                adapter.deselectAll();
                selectedCount = 0;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
