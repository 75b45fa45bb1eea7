/*
 * Shows the user's own call-screen images, kept in the app's private LetItGoImages folder, as a
 * two-column grid, and lets the user add images from the system picker and delete a
 * multi-selection. On Android 9 and below a picked image is copied file-to-file; on newer versions
 * it is decoded, turned upright from its EXIF rotation and saved as JPEG by SaveImageTask. The
 * static gifList, selectedGifs and selection flags are shared by the fragment, its adapter and the
 * static AsyncTasks, which read and change them directly. A long press enters selection mode,
 * after which taps toggle ticks, Select All fills selectedGifs in the background, and
 * DeleteFilesTask removes the chosen files and rows. onViewCreated must run before onResume, which
 * builds the adapter over gifList and the saved call-screen name.
 */
package com.miritra.callerid.name.sms.announcer.free.colorActivities.colorCalling;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miritra.callerid.name.sms.announcer.free.ExifRotation;
import com.miritra.callerid.name.sms.announcer.free.ImageRotator;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.ActivityMainColor;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.JzzDownloadGifActivity;
import com.miritra.callerid.name.sms.announcer.free.models.FileMetaData_jzz;
import com.miritra.callerid.name.sms.announcer.free.models.JzzGifModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements the back listener so that a back press first leaves selection mode, and finishes the
 * activity only when no selection is active.
 */
public class CustomScreenFragment extends Fragment implements ActivityMainColor.BackListener {
    /**
     * Name the next saved bitmap is written under. It is set from the picked content's display
     * name, with any path part stripped, before saveBitmap runs. SaveImageTask reads it both when
     * writing the file and when adding the list row.
     */
    public static String pendingFileName;
    /**
     * EXIF rotation of the last picked image in degrees; only 90, 180 and 270 cause the bitmap to
     * be rotated before saving.
     */
    public static float imageOrientation;
    View rootView;
    CardView addButton;
    LinearLayout emptyLayout;
    RecyclerView recyclerView;
    TextView selectedCountText;
    TextView selectAllButton;
    CardView deleteButton;
    /**
     * Source and copy target of the file-copy path used on Android 9 and below; destFile is read
     * again later inside the Glide callback to build the new row.
     */
    File destFile, srcFile;
    File[] galleryFiles;
    Uri selectedUri;
    Context context;
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    SelectAllTask selectAllTask;
    DeleteFilesTask deleteTask;
    SharedPreferences prefs;
    Bitmap selectedBitmap;
    /**
     * Private folder holding every added image. It is static so the static tasks and deleteGifs
     * can build paths without a fragment instance.
     */
    static File imageDir;
    /**
     * Rows shown in the grid, in folder listing order followed by later additions. The adapter
     * holds this same list, so adding or removing here and then calling notifyDataSetChanged
     * updates the grid.
     */
    static ArrayList<JzzGifModel> gifList;
    /**
     * True while selection mode is on. It decides whether back leaves selection mode and whether
     * updateEmptyState shows Select All.
     */
    static boolean selectionActive;
    /**
     * Selected rows, matched by name only. Entries are new models carrying just the name, so every
     * membership check compares names, not objects.
     */
    static ArrayList<JzzGifModel> selectedGifs;
    /**
     * When set, every bound row shows its tick, and a shown tick switches row taps from opening
     * the preview to toggling selection.
     */
    static boolean showCheckMarks;
    static boolean allSelected;
    /**
     * Works as a 0/1 toggle for the Select All button: 0 means the next press selects everything,
     * 1 means it clears. Row taps reset it to 0 on deselect and raise it when the last unselected
     * row gets selected.
     */
    int selectedCount = 0;
    GifListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // container is null when the fragment has no parent view; context then stays unset, and
        // the delete confirmation later hands it to DeleteFilesTask.
        if (container != null) {
            context = container.getContext();
        }
        // Registers this fragment so the activity routes back presses to onBackRequested.
        ActivityMainColor.setBackListener(this);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_custom_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = getView();
        // Every later step needs both the view and the host activity, so setup stops early if
        // either is missing.
        if (rootView == null || getActivity() == null) {
            return;
        }

        selectAllButton = rootView.findViewById(R.id.select_all);
        selectedCountText = rootView.findViewById(R.id.txt_selected);
        addButton = rootView.findViewById(R.id.btnAdd);
        deleteButton = rootView.findViewById(R.id.btnDelete);
        emptyLayout = rootView.findViewById(R.id.layoutNoItems);
        recyclerView = rootView.findViewById(R.id.recycleViewScreen);

        prefs = getActivity().getSharedPreferences("prefColorCalling", Context.MODE_PRIVATE);
        // A fresh empty selection each time the view is built, since selectedGifs is static and
        // could still hold names from an earlier view.
        selectedGifs = new ArrayList<>();
        // mkdirs creates the folder on first run so later copies and saves have a place to write
        // to.
        imageDir = new File(getActivity().getFilesDir(), "LetItGoImages");
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first makes Select All rebuild the selection from scratch instead of
                // adding duplicate names for rows already ticked by hand.
                selectedGifs.clear();
                // With selectedCount at 0 the press selects all and moves it to 1; the next press
                // sees 1, clears the selection and drops it back to 0.
                if (selectedCount == 0) {
                    selectAllButton.setText("Unselect All");
                    selectedCount++;
                    allSelected = true;
                    selectAllTask = new SelectAllTask(new CustomScreenFragment(), adapter, true);
                    selectAllTask.execute();

                } else {
                    selectAllButton.setText("Select All");
                    selectedCount--;
                    allSelected = false;
                    selectAllTask = new SelectAllTask(new CustomScreenFragment(), adapter, false);
                    selectAllTask.execute();

                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting needs at least one selected name; with none, only a toast is shown and
                // no dialog opens.
                if (selectedGifs != null && selectedGifs.size() > 0) {
                    showDeleteConfirmation();
                } else {
                    Toast.makeText(getActivity(), "Please select a file", Toast.LENGTH_SHORT).show();
                }
            }
        });
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On Android 9 and below the picked image is later copied from its real file path,
                // so READ_EXTERNAL_STORAGE is checked first. Newer versions skip the check and
                // read the image through the content resolver.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    if (hasStoragePermission()) {
                        openImagePicker();
                    } else {
                        requestStoragePermission();
                    }
                } else {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK);
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(pickIntent, 10);
                }
            }
        });
        // A new list each time the view is built, because loadGifList only appends and would
        // otherwise duplicate every row.
        gifList = new ArrayList<>();
        loadGifList();
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Runs before onResume sets the adapter, so the empty layout or the grid is already
        // correct on first draw.
        updateEmptyState();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    if (hasStoragePermission()) {
                        openImagePicker();
                    } else {
                        requestStoragePermission();
                    }
                } else {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK);
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(pickIntent, 10);
                }
            }
        });

        // One builder is reused for every delete confirmation; showDeleteConfirmation sets its
        // message and buttons again each time.
        dialogBuilder = new AlertDialog.Builder(getActivity());
    }

    /**
     * Appends one unselected model per entry of the image folder, with the absolute path as url
     * and the file name as name. It does not clear gifList first, so the caller must start from an
     * empty list.
     */
    public void loadGifList() {
        if (getActivity() == null) {
            return;
        }
        File imageFolder = new File(getActivity().getFilesDir(), "LetItGoImages");
        // When the folder is missing isDirectory is false and the list stays untouched.
        if (imageFolder.isDirectory()) {
            galleryFiles = imageFolder.listFiles();
            for (File file : galleryFiles) {
                JzzGifModel gifModel = new JzzGifModel();
                gifModel.setGif_url(file.getAbsolutePath());
                gifModel.setGif_Name(file.getName());
                gifModel.setDataShown(false);
                gifList.add(gifModel);
            }
        }

    }

    /**
     * Used only on Android 9 and below; a missing activity counts as not granted.
     */
    private boolean hasStoragePermission() {
        return getActivity() != null && ContextCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        if (getActivity() != null) {
            // 113 is the request code that onRequestPermissionsResult matches before opening the
            // picker.
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    113
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the picker only for this fragment's request code when the first permission was
        // granted; a denial or an empty result array leaves the screen as it is.
        if (requestCode == 113 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && hasStoragePermission()) {
            openImagePicker();
        }
    }

    /**
     * Switches between the empty-state layout and the grid based on gifList's size. With a null or
     * empty list the add button also hides, since the empty layout itself opens the picker. Select
     * All is only made visible here, never hidden, and only while selection mode is on.
     */
    public void updateEmptyState() {
        if (gifList == null || gifList.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            selectedCountText.setVisibility(View.INVISIBLE);
            selectAllButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            selectedCountText.setVisibility(View.VISIBLE);
            if (selectionActive) {
                selectAllButton.setVisibility(View.VISIBLE);
            }
            recyclerView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request code 10 routes the picked image to onActivityResult.
     */
    private void openImagePicker() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, 10);
    }

    /**
     * Fills or empties the shared selectedGifs off the main thread, then rebinds on the main
     * thread so rows redraw their ticks from it.
     */
    private static class SelectAllTask extends AsyncTask<Void, Void, Void> {
        GifListAdapter adapter;
        /**
         * True fills selectedGifs with a name-only copy of every row; false empties it.
         */
        boolean selectAll;

        SelectAllTask(CustomScreenFragment fragment, GifListAdapter adapter, boolean selectAll) {
            new WeakReference<>(fragment);
            this.adapter = adapter;
            this.selectAll = selectAll;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (selectAll) {
                // Each entry carries only the name, matching how the adapter and deleteGifs
                // compare selections.
                for (JzzGifModel gif : gifList) {
                    JzzGifModel model = new JzzGifModel();
                    model.setGif_Name(gif.getGif_Name());
                    selectedGifs.add(model);
                }
            } else {
                selectedGifs.clear();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Asks before deleting. The dialog cannot be cancelled by tapping outside, so only Yes or No
     * closes it.
     */
    private void showDeleteConfirmation() {
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage("Are you sure you want to delete this!");
        dialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CustomScreenFragment screenFragment = new CustomScreenFragment();
                        // The task gets weak references to the context and to the views it
                        // updates, so its UI work is skipped when the context is gone by the time
                        // it runs.
                        WeakReference<Context> contextWeakReference = new WeakReference<>(context);
                        WeakReference<CustomScreenFragment> fragmentWeakReference = new WeakReference<>(screenFragment);
                        WeakReference<CardView> cardViewWeakReference = new WeakReference<>(deleteButton);
                        WeakReference<LinearLayout> layoutWeakReference = new WeakReference<>(emptyLayout);
                        WeakReference<TextView> textWeakReference = new WeakReference<>(selectedCountText);
                        WeakReference<TextView> selectAllTextWeakReference = new WeakReference<>(selectAllButton);
                        deleteTask = new DeleteFilesTask(contextWeakReference, fragmentWeakReference, cardViewWeakReference, layoutWeakReference
                                , textWeakReference, selectAllTextWeakReference, adapter);
                        deleteTask.execute();
                        // The task keeps running on its own after the dialog closes; dismissing
                        // does not wait for it.
                        CustomScreenFragment.this.dialog.dismiss();
                    }
                });

        dialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CustomScreenFragment.this.dialog.dismiss();
                    }
                });
        // The dialog field keeps the shown instance so the button handlers and onDestroy can
        // dismiss it.
        dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is built on every resume with the saved call-screen name, so the marker
        // reflects a choice made on another screen; gifnumber1 is used when no name is saved.
        adapter = new GifListAdapter(getActivity(), gifList, prefs.getString("callScreenName", "gifnumber1"));
        updateEmptyState();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        // Closes the dialog and cancels both background tasks; a cancelled AsyncTask does not run
        // onPostExecute, so they stop touching views after the fragment is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (selectAllTask != null) {
            selectAllTask.cancel(true);
        }
        if (deleteTask != null) {
            deleteTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Back first leaves selection mode, clearing ticks and the selection and restoring the add
     * button; only a back press outside selection mode finishes the activity.
     */
    @Override
    public void onBackRequested() {
        if (selectionActive) {
            selectionActive = false;
            selectAllButton.setVisibility(View.INVISIBLE);
            selectAllButton.setText("Select All");
            deleteButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            showCheckMarks = false;
            selectedGifs.clear();
            adapter.notifyDataSetChanged();
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Copies the picked file into the private folder through file channels. A missing source is
     * only logged; opening it then throws, which is caught and printed, and nothing is copied.
     * Each channel is closed in finally inside its own try, so a failed close of one still closes
     * the other.
     */
    private void copyFile(File srcFile, File destFile) {
        FileChannel source = null;
        FileChannel destination = null;
        if (!srcFile.exists()) {
            Log.i("error", "copyImage: file not exists");
        }
        try {
            source = new FileInputStream(srcFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            if (source != null) {
                // Asks for the source's full size starting at position 0 of the new file.
                destination.transferFrom(source, 0, source.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (destination != null) {
                try {
                    destination.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes each selected name from the image folder and drops every gifList row with that name;
     * names whose file is already missing are skipped and their rows stay. It runs on
     * DeleteFilesTask's background thread and casts the context to ActivityMainColor to reset its
     * theme source.
     */
    private static void deleteGifs(Context context, ArrayList<JzzGifModel> gifs) {
        SharedPreferences preferences = context.getSharedPreferences("prefColorCalling", Context.MODE_PRIVATE);
        for (int i = 0; i < gifs.size(); i++) {
            // The path is rebuilt from the static folder and the name, because selected entries
            // carry only names.
            File file = new File(imageDir.getAbsolutePath(), gifs.get(i).getGif_Name());
            Log.d("deletingTesting", "saved path : " + preferences.getString("callScreenPath", ""));
            Log.d("deletingTesting", "original path : " + imageDir.getAbsolutePath());
            if (file.exists()) {
                // When the image being deleted is the current call screen, the saved choice falls
                // back to the default name and the app's drawable resource path, here and in the
                // AppSettings the call screens read, so the caller screen never points at a
                // missing file.
                if (preferences.getString("callScreenName", "").equals(gifs.get(i).getGif_Name())) {
                    preferences.edit().putString("callScreenPath", "android.resource://" + context.getPackageName() + "/drawable/").apply();
                    preferences.edit().putString("callScreenName", "gifnumber1").apply();
                    ((ActivityMainColor) context).themeSource.get().setGifPath("android.resource://" + context.getPackageName() + "/drawable/");
                    ((ActivityMainColor) context).themeSource.get().setGifName("gifnumber1");

                }
                // The file is deleted only after the saved call-screen choice has been moved off
                // this name.
                file.delete();
                // An iterator is used so matching rows can be removed while walking gifList;
                // removing inside a for-each loop would throw ConcurrentModificationException.
                // Every row with this name is removed, not just the first.
                Iterator iterator = gifList.iterator();
                while (iterator.hasNext()) {
                    String fileName = ((JzzGifModel) iterator.next()).getGif_Name();
                    if (gifs.get(i).getGif_Name().equals(fileName)) {
                        iterator.remove();
                    }
                }
            }
        }

    }

    /**
     * Handles the picker result only for request code 10 with RESULT_OK and data. Android 9 and
     * below resolve the content URI to a file path and copy that file; newer versions decode the
     * bitmap, rotate it upright and hand it to SaveImageTask. Any exception along the way ends in
     * a single toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                selectedUri = data.getData();

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    // getRealPathFromUri returns null when the lookup fails, and new File with a
                    // null path throws, which lands in the catch below.
                    srcFile = new File(getRealPathFromUri(getActivity(), selectedUri));
                    destFile = new File(imageDir.getAbsolutePath(), srcFile.getName());

                    // An existing file with the same name is never overwritten; the user is asked
                    // to pick another image instead.
                    if (!destFile.exists()) {
                        copyFile(srcFile, destFile);

                        // Glide decodes the picked URI, and the row is added only in its ready
                        // callback; the row points at the copied file, not at the decoded bitmap.
                        Glide.with(this).asBitmap().load(selectedUri).disallowHardwareConfig().format(DecodeFormat.PREFER_RGB_565).into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                JzzGifModel gifModel = new JzzGifModel();
                                gifModel.setGif_url(destFile.getAbsolutePath());
                                gifModel.setGif_Name(destFile.getName());
                                gifModel.setDataShown(false);
                                gifList.add(gifModel);

                                // gifList has just grown, so the first branch runs: the grid and
                                // add button show and the empty layout hides.
                                if (gifList != null && gifList.size() > 0) {
                                    emptyLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    selectedCountText.setVisibility(View.VISIBLE);
                                    addButton.setVisibility(View.VISIBLE);
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    selectedCountText.setVisibility(View.INVISIBLE);
                                    addButton.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });


                    } else {
                        Toast.makeText(getActivity(), "File with this name already exists. Try another", Toast.LENGTH_SHORT).show();

                    }

                } else {

                    // Newer versions work from the content resolver's metadata; a null result,
                    // from a failed query or no rows, skips the save without any message.
                    FileMetaData_jzz fileMetaData = getFileMetaData(getActivity(), selectedUri);
                    if (fileMetaData != null) {

                        // getName strips any path part from the display name, so for example
                        // a/b.jpg becomes b.jpg and the save stays inside the folder; a null name
                        // leaves pendingFileName null.
                        pendingFileName = fileMetaData.displayName != null
                                ? new File(fileMetaData.displayName).getName()
                                : null;

                        Log.d("dataTesting", "data is not null : " + selectedUri.getPath());
                        Log.d("dataTesting", "name : " + fileMetaData.displayName);
                        Log.d("dataTesting", "path : " + fileMetaData.path);
                        final Uri imageUri = data.getData();
                        // The fragment may have been detached while the picker was open, and
                        // without an activity there is no content resolver to read from.
                        if (getActivity() == null) {
                            return;
                        }
                        selectedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                        imageOrientation = ExifRotation.helper.getRotationDegrees(imageUri, getActivity());
                        Log.d("lastTesting", "orientation" + imageOrientation);
                        // Turn the bitmap upright before it is saved
                        Bitmap rotatedBitmap;
                        // The float is cast to int, so for example 90.0 takes the 90 case, while 0
                        // or any other value keeps the bitmap as decoded.
                        switch ((int) imageOrientation) {
                            case 90:
                                rotatedBitmap = ImageRotator.rotate(selectedBitmap, 90);
                                break;
                            case 180:
                                rotatedBitmap = ImageRotator.rotate(selectedBitmap, 180);
                                break;
                            case 270:
                                rotatedBitmap = ImageRotator.rotate(selectedBitmap, 270);
                                break;
                            default:
                                rotatedBitmap = selectedBitmap;
                                break;
                        }
                        // Saving is skipped when the rotation step yields no bitmap.
                        if (rotatedBitmap != null) {
                            saveBitmap(rotatedBitmap);
                        }
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Something went wrong. Try again", Toast.LENGTH_LONG).show();
                Log.i("pic", "onActivityResult: error" + e.toString());
                e.printStackTrace();
            }


        }
    }

    /**
     * Deletes the names in selectedGifs in the background behind a non-cancelable progress dialog,
     * then clears the selection, refreshes the grid and, when no rows remain, ends selection mode
     * and shows the empty layout. If the weakly held context is gone, neither the deletion nor the
     * UI work happens.
     */
    private static class DeleteFilesTask extends AsyncTask<Void, Void, Void> {
        GifListAdapter adapter;
        private final WeakReference<Context> contextRef;
        private final WeakReference<CardView> cardRef;
        private final WeakReference<LinearLayout> layoutRef;
        private final WeakReference<TextView> textRef;
        private final WeakReference<TextView> selectAllRef;
        /**
         * Created in onPreExecute only when the context is still there, so onPostExecute checks
         * for null before dismissing it.
         */
        ProgressDialog progressDialog;

        public DeleteFilesTask(WeakReference<Context> weakReferenceContext, WeakReference<CustomScreenFragment> weakReferenceFragment, WeakReference<CardView> weakReferenceCard
                , WeakReference<LinearLayout> weakReferenceLayout, WeakReference<TextView> weakReferenceText, WeakReference<TextView> weakReferenceTextView
                , GifListAdapter deleteTaskAdapter) {

            this.contextRef = weakReferenceContext;
            this.cardRef = weakReferenceCard;
            this.layoutRef = weakReferenceLayout;
            this.textRef = weakReferenceText;
            this.selectAllRef = weakReferenceTextView;
            this.adapter = deleteTaskAdapter;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context = contextRef.get();
            if (context != null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Deleting files...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            if (context != null) {
                Log.d("colorTestingNull", "not null");

            } else {
                Log.d("colorTestingNull", "null");
            }
            if (context != null) {
                Log.d("colorTestingNull", "not null");

            } else {
                Log.d("colorTestingNull", "null");
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {

            Context context = contextRef.get();

            if (context != null) {
                // deleteGifs changes gifList and the saved preferences here; the grid is told
                // about the changes only in onPostExecute.
                deleteGifs(context, selectedGifs);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Context context = contextRef.get();
            if (context != null) {

                // Clearing here, after the background pass, keeps the names available to
                // deleteGifs for the whole run.
                selectedGifs.clear();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "Deleted Successfully", Toast.LENGTH_SHORT).show();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // With every row gone, selection mode ends: the delete button hides, the empty
                // layout shows, and the Select All label resets so the next selection starts in
                // its selecting state.
                if (gifList != null && gifList.size() == 0) {
                    selectionActive = false;
                    showCheckMarks = false;
                    allSelected = false;
                    cardRef.get().setVisibility(View.GONE);
                    layoutRef.get().setVisibility(View.VISIBLE);
                    TextView textView = selectAllRef.get();
                    textView.setText("Select All");
                    textView.setVisibility(View.GONE);
                    textRef.get().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Binds each row of the shared gifList. The current call-screen image gets a marker and, for
     * GIF names, animated playback through Fresco; other rows load through Glide. Ticks follow
     * showCheckMarks and selectedGifs, and a tap either opens the preview screen or toggles
     * selection depending on whether the tick is shown. It is an inner class so its handlers can
     * change the fragment's buttons and selectedCount.
     */
    public class GifListAdapter extends RecyclerView.Adapter<GifListAdapter.GifViewHolder> {
        /**
         * Name of the saved call-screen image; the row with exactly this name shows the selected
         * marker.
         */
        private String selectedName;
        private Context context;
        private ArrayList<JzzGifModel> gifs;
        /**
         * Position of the last row opened for preview.
         */
        private int clickedPosition;
        private DraweeController draweeController;

        public GifListAdapter(Context context, ArrayList<JzzGifModel> gifs, String selectedName) {
            this.context = context;
            this.gifs = gifs;
            this.selectedName = selectedName;

        }

        @Override
        public int getItemCount() {
            return gifs.size();
        }

        @Override
        public void onBindViewHolder(final GifViewHolder holder, int position) {
            File file;
            // Only the current call-screen row can animate; the name match is exact and
            // case-sensitive.
            if (gifs.get(position).getGif_Name().equals(selectedName)) {
                holder.selectedImage.setVisibility(View.VISIBLE);


                // Names ending in gif or .GIF go to Fresco; for example x.gif and x.GIF animate
                // while x.Gif falls through to Glide.
                if (gifs.get(position).getGif_Name().endsWith("gif") || gifs.get(position).getGif_Name().endsWith(".GIF")) {
                    holder.finalGifImage.setVisibility(View.VISIBLE);
                    holder.gifImage.setVisibility(View.GONE);
                    File gifFile = new File(gifs.get(position).getGif_url());

                    // Fresco gets the file URI with autoplay on, so the GIF animates as soon as
                    // the controller is attached.
                    PipelineDraweeControllerBuilder draweeBuilder = Fresco.newDraweeControllerBuilder().setUri(Uri.fromFile(gifFile));
                    draweeBuilder.setAutoPlayAnimations(true);

                    draweeController = draweeBuilder.build();
                    holder.finalGifImage.setController(draweeController);
                } else {
                    holder.finalGifImage.setVisibility(View.GONE);
                    holder.gifImage.setVisibility(View.VISIBLE);
                    file = new File(gifs.get(position).getGif_url());
                    Glide.with(context)
                            .load(Uri.fromFile(file))
                            .into(holder.gifImage);
                }

            } else {
                holder.finalGifImage.setVisibility(View.GONE);
                holder.gifImage.setVisibility(View.VISIBLE);
                holder.selectedImage.setVisibility(View.GONE);
                file = new File(gifs.get(position).getGif_url());
                Glide.with(context)
                        .load(Uri.fromFile(file))
                        .into(holder.gifImage);
            }

            // isShown is true only when the tick and all its ancestors are visible, so visibility
            // is set only when the tick is not already on screen.
            if (showCheckMarks) {
                if (!holder.selectedMark.isShown()) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                }
            } else {
                holder.selectedMark.setVisibility(View.GONE);

            }

            if (gifs.get(holder.getAdapterPosition()).isDataShown()) {
                holder.selectedMark.setImageResource(R.drawable.ic_tick_checked_blue);
            } else {
                holder.selectedMark.setImageResource(R.drawable.ic_tick_unchecked);

            }
            // This runs after the per-item check above and overwrites its drawable, so on every
            // bind the drawn tick and the tag follow the names in selectedGifs.
            boolean picked = false;
            // Linear scan by name over selectedGifs; for example, with three selected names each
            // bind makes up to three comparisons.
            for (int i = 0; i < selectedGifs.size(); i++) {
                picked = picked || selectedGifs.get(i).getGif_Name().equals(gifs.get(position).getGif_Name());
            }
            if (picked) {
                holder.selectedMark.setImageResource(R.drawable.ic_tick_checked_blue);
                holder.selectedMark.setTag(R.drawable.ic_tick_checked_blue);
            } else {
                holder.selectedMark.setImageResource(R.drawable.ic_tick_unchecked);
                holder.selectedMark.setTag(R.drawable.ic_tick_unchecked);
            }
            // The tick's visibility decides what a tap means: hidden opens the preview, shown
            // toggles this row's selection.
            holder.allDataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!holder.selectedMark.isShown()) {
                        clickedPosition = holder.getAdapterPosition();
                        // The preview receives the row's position, name and file path, with custom
                        // set to true.
                        Intent intent = new Intent(context, JzzDownloadGifActivity.class);
                        intent.putExtra("position", holder.getAdapterPosition());
                        intent.putExtra("custom", true);
                        intent.putExtra("gif_Name", gifs.get(holder.getAdapterPosition()).getGif_Name());
                        intent.putExtra("gif_url", gifs.get(holder.getAdapterPosition()).getGif_url());
                        context.startActivity(intent);
                    } else {
                        // The tag records the tick state because it can be compared, unlike the
                        // drawable. It is set together with the image on every bind and every
                        // toggle, so it is present whenever the tick is shown.
                        if (holder.selectedMark.getTag().equals(R.drawable.ic_tick_checked_blue)) {
                            holder.selectedMark.setImageResource(R.drawable.ic_tick_unchecked);
                            holder.selectedMark.setTag(R.drawable.ic_tick_unchecked);
                            gifs.get(holder.getAdapterPosition()).setDataShown(false);
                            // Removes only the first entry with this name. Any deselect means not
                            // everything is selected, so the Select All toggle resets to its
                            // selecting state.
                            for (int i = 0; i < selectedGifs.size(); i++) {
                                if (selectedGifs.get(i).getGif_Name().equals(gifs.get(holder.getAdapterPosition()).getGif_Name())) {
                                    selectedGifs.remove(i);
                                    break;
                                }

                            }
                            selectedCount = 0;
                            selectAllButton.setText("Select All");
                            Log.d("sizeTesting", "listSize : " + selectedGifs.size() + "/" + gifs.size());
                        } else {
                            holder.selectedMark.setImageResource(R.drawable.ic_tick_checked_blue);
                            holder.selectedMark.setTag(R.drawable.ic_tick_checked_blue);
                            gifs.get(holder.getAdapterPosition()).setDataShown(true);
                            JzzGifModel model = new JzzGifModel();
                            model.setGif_Name(gifs.get(holder.getAdapterPosition()).getGif_Name());
                            selectedGifs.add(model);
                            Log.d("sizeTesting", "listSize : " + selectedGifs.size() + "/" + gifs.size());
                            // When the selection reaches the row count the button flips to
                            // Unselect All; for example, ticking the last of three rows makes both
                            // sizes 3 and raises selectedCount from 0 to 1.
                            if (selectedGifs.size() == gifs.size()) {
                                selectedCount++;
                                selectAllButton.setText("Unselect All");
                            }
                        }

                    }
                }
            });

            // A long press toggles selection mode for the whole grid. Entering hides the add
            // button and this row's marker and turns on ticks; leaving clears the selection and
            // restores them. notifyDataSetChanged then rebinds every row to match.
            holder.allDataLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!holder.selectedMark.isShown()) {
                        selectionActive = true;
                        selectAllButton.setVisibility(View.VISIBLE);
                        selectAllButton.setText("Select All");
                        deleteButton.setVisibility(View.VISIBLE);
                        addButton.setVisibility(View.GONE);
                        holder.selectedImage.setVisibility(View.GONE);
                        showCheckMarks = true;
                    } else {
                        selectionActive = false;
                        selectAllButton.setVisibility(View.INVISIBLE);
                        selectAllButton.setText("Select All");
                        deleteButton.setVisibility(View.GONE);
                        addButton.setVisibility(View.VISIBLE);
                        holder.selectedImage.setVisibility(View.VISIBLE);
                        showCheckMarks = false;
                        selectedGifs.clear();
                    }
                    notifyDataSetChanged();
                    return true;
                }
            });
            // Each call moves its view to the top of its parent's drawing order, so within a
            // shared parent later calls end up above earlier ones.
            holder.userDataLayout.bringToFront();
            holder.callButtonsLayout.bringToFront();
            holder.selectedImage.bringToFront();
            holder.selectedMark.bringToFront();
        }

        @Override
        public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new GifViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_row, parent, false));
        }

        /**
         * Caches the row's views; the name, number and user image lookups are kept only as locals.
         */
        public class GifViewHolder extends RecyclerView.ViewHolder {
            ImageView gifImage, selectedImage, selectedMark;
            SimpleDraweeView finalGifImage;
            RelativeLayout userDataLayout;
            RelativeLayout callButtonsLayout;
            RelativeLayout allDataLayout;

            public GifViewHolder(View itemView) {
                super(itemView);
                TextView callingName = (TextView) itemView.findViewById(R.id.callingName);
                TextView callingNumber = (TextView) itemView.findViewById(R.id.callingNumber);
                gifImage = itemView.findViewById(R.id.gifImage);
                finalGifImage = itemView.findViewById(R.id.gifImageFinal);
                userDataLayout = itemView.findViewById(R.id.userDataRel);
                callButtonsLayout = itemView.findViewById(R.id.callButtons);
                selectedImage = itemView.findViewById(R.id.selectedImage);
                selectedMark = itemView.findViewById(R.id.selected_mark);
                allDataLayout = itemView.findViewById(R.id.allDataRel);
                ImageView userImage = (ImageView) itemView.findViewById(R.id.userImage);
            }
        }
    }


    /**
     * Reads the file path from MediaStore's DATA column for a content URI. A null cursor or any
     * exception, including an empty result or a missing column, ends with null, and exceptions are
     * logged; try-with-resources closes the cursor.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {

        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null)) {
            int column_index = 0;
            if (cursor != null) {
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            }
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null) {
                result = cursor.getString(column_index);
            }
        } catch (Exception e) {
            Log.i("error", "getRealPathFromUri: error");
        }
        return result;

    }

    /**
     * Gathers name, size, path and MIME type for a picked URI. file URIs are read straight from
     * the file system; other schemes are queried through the content resolver, returning null when
     * the query has no rows or throws.
     */
    public static FileMetaData_jzz getFileMetaData(final Context context, Uri uri) {

        // metadata holder
        final FileMetaData_jzz data = new FileMetaData_jzz();

        // the file scheme does not use a content provider and we don't
        // need to look anything up
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            File file = new File(uri.getPath());
            data.displayName = file.getName();
            data.size = file.length();
            data.path = file.getPath();
            return data;
        }
        ContentResolver resolver = context.getContentResolver();
        // attempt to query the content resolver for the data we want
        // using the provided Uri
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            data.mimeType = resolver.getType(uri);
            // Only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                int dataIndex;

                data.displayName = cursor.getString(nameIndex);
                // A null size is stored as -1 so callers can tell an unknown size from a real one.
                if (!cursor.isNull(sizeIndex)) {
                    data.size = cursor.getLong(sizeIndex);
                } else {
                    data.size = -1;
                }

                // The _data column is optional: when it is missing the exception is swallowed and
                // path stays unset, but name and size are still returned.
                try {
                    dataIndex = cursor.getColumnIndexOrThrow("_data");
                    data.path = cursor.getString(dataIndex);
                } catch (Exception e) {
                }
                return data;
            } else {
                return null;
            }

        } catch (Exception ex) {
            Log.e("", ex.getMessage());

            return null;

        }

    }

    /**
     * Hands the bitmap to SaveImageTask with weak references to the activity, adapter and the
     * views the task updates, then waits on get() for the background write to finish. Exceptions
     * from the task or the wait are only printed.
     */
    public void saveBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            FragmentActivity fragmentActivity = getActivity();
            CustomScreenFragment screenFragment = new CustomScreenFragment();
            WeakReference<Context> activityWeakReference = new WeakReference<>(fragmentActivity);
            WeakReference<CustomScreenFragment> fragmentWeakReference = new WeakReference<>(screenFragment);
            WeakReference<GifListAdapter> adapterWeakReference = new WeakReference<>(adapter);
            WeakReference<LinearLayout> layoutWeakReference = new WeakReference<>(emptyLayout);
            WeakReference<RecyclerView> recyclerViewWeakReference = new WeakReference<>(recyclerView);
            WeakReference<CardView> cardViewWeakReference = new WeakReference<>(addButton);
            WeakReference<TextView> textViewWeakReference = new WeakReference<>(selectedCountText);
            SaveImageTask imageTask = new SaveImageTask(fragmentWeakReference, activityWeakReference
                    , adapterWeakReference, layoutWeakReference, cardViewWeakReference, textViewWeakReference, recyclerViewWeakReference);
            try {
                imageTask.execute(bitmap).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG into the image folder under pendingFileName, never over an
     * existing file. Back on the main thread it then adds a row for the new file and shows the
     * grid, or shows a toast that the name is taken.
     */
    public static class SaveImageTask extends AsyncTask<Bitmap, Void, Void> {
        WeakReference<Context> fragmentActivityWeakReference;
        WeakReference<CustomScreenFragment> fragmentWeakReference;
        WeakReference<GifListAdapter> adapterWeakReference;
        WeakReference<LinearLayout> layoutWeakReference;
        WeakReference<CardView> cardViewWeakReference;
        WeakReference<TextView> textViewWeakReference;
        WeakReference<RecyclerView> recyclerViewWeakReference;
        /**
         * Set in the background pass and read in onPostExecute to choose between adding the row
         * and showing the toast.
         */
        boolean fileCreated = false;

        public SaveImageTask(WeakReference<CustomScreenFragment> weakReferenceScreenFragment, WeakReference<Context> fragmentActivityWeakReference
                , WeakReference<GifListAdapter> screenAdapter, WeakReference<LinearLayout> linearLayoutWeakReference, WeakReference<CardView> cardViewWeakReference
                , WeakReference<TextView> textViewWeakReference, WeakReference<RecyclerView> recyclerViewWeakReference) {

            this.fragmentWeakReference = weakReferenceScreenFragment;
            this.fragmentActivityWeakReference = fragmentActivityWeakReference;
            this.adapterWeakReference = screenAdapter;
            this.layoutWeakReference = linearLayoutWeakReference;
            this.cardViewWeakReference = cardViewWeakReference;
            this.textViewWeakReference = textViewWeakReference;
            this.recyclerViewWeakReference = recyclerViewWeakReference;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Bitmap... bitmaps) {
            CustomScreenFragment fragmentWeakReferenceFragment = fragmentWeakReference.get();
            FileOutputStream out = null;
            try {

                // File joins parent and child, so the leading slash still gives a path inside the
                // folder; for example folder plus /pic.jpg names folder/pic.jpg.
                File file = new File(imageDir.getAbsolutePath(),
                        "/" + pendingFileName);
                // An existing file keeps its contents; only a free name is written.
                if (!file.exists()) {
                    Log.d("imageTesting", "Not Exist");
                    fileCreated = true;
                    out = new FileOutputStream(file);
                    // Writes the whole bitmap as JPEG at the highest quality setting.
                    bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
                } else {
                    Log.d("imageTesting", "Already Exist");
                    fileCreated = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Context context = fragmentActivityWeakReference.get();
            CustomScreenFragment fragment = fragmentWeakReference.get();
            LinearLayout layout = layoutWeakReference.get();
            CardView cardView = cardViewWeakReference.get();
            TextView textView = textViewWeakReference.get();
            RecyclerView recyclerView = recyclerViewWeakReference.get();
            GifListAdapter adapter = adapterWeakReference.get();


            if (fileCreated) {
                // imageDir is static, so reading it through the fragment reference gives the same
                // folder the background pass wrote to.
                File file = new File(fragment.imageDir.getAbsolutePath(),
                        "/" + pendingFileName);
                Log.d("imageTesting", "url : " + fragment.imageDir.getAbsolutePath());
                Log.d("imageTesting", "name : " + pendingFileName);
                Log.d("imageTesting", "file url : " + file.getAbsolutePath());


                JzzGifModel gifModel = new JzzGifModel();
                gifModel.setGif_url(file.getAbsolutePath());
                // The row takes pendingFileName as its name and the file's full path inside the
                // folder as its url.
                gifModel.setGif_Name(pendingFileName);
                gifModel.setDataShown(false);
                gifList.add(gifModel);

                // The list has just grown, so the grid branch runs, hiding the empty layout and
                // showing the add button.
                if (gifList != null && gifList.size() > 0) {
                    layout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    cardView.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    textView.setVisibility(View.INVISIBLE);
                    cardView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                Log.d("listTesting", "coming list : " + gifList.size());
            } else {
                // The name was already taken, so nothing is written and no row is added.
                Toast.makeText(context, "File with this name already exists. Try another", Toast.LENGTH_SHORT).show();
            }

        }
    }


}
