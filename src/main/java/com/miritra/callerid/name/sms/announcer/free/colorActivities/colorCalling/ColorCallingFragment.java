/*
 * Shows a two-column grid of call-screen GIF choices: four built-in entries, then one entry per
 * item in the app's private LetItGo folder. onViewCreated finds the grid, makes sure the folder
 * exists and opens the prefColorCalling store. onResume then fills the model list, with
 * loadGifFiles adding the folder items, and gives the list to a fresh GifAdapter along with the
 * choice saved under callScreenName.
 */
package com.miritra.callerid.name.sms.announcer.free.colorActivities.colorCalling;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.n.GifAdapter;
import com.miritra.callerid.name.sms.announcer.free.models.JzzGifModel;

import java.io.File;
import java.util.ArrayList;

public class ColorCallingFragment extends Fragment {
    /**
     * Reused for each built-in entry; only its string form reaches the model.
     */
    Uri uri;
    ArrayList<JzzGifModel> gifModels;

    File gifDir;
    /**
     * Holds the last listing of the LetItGo folder and is replaced on each loadGifFiles call.
     */
    File[] gifFiles;
    SharedPreferences prefs;
    GifAdapter adapter;
    RecyclerView recyclerView;

    /**
     * Rebuilds the list from scratch on every call, so entries never pile up. Needs recyclerView
     * and prefs already assigned by onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        gifModels = new ArrayList<>();
        gifModels.clear();
        if (getActivity()==null){
            return;
        }
        // Built-in GIFs come first, followed by the ones stored in the app's files
        for (int i=1;i<5;i++){
            String gifName="gifnumber"+i;
            JzzGifModel model=new JzzGifModel();
            // Every built-in entry gets the same drawable-folder URL, so the entries differ only
            // by name: gifnumber1 to gifnumber4 as i runs from 1 to 4.
            uri=Uri.parse("android.resource://" + getActivity().getPackageName() + "/drawable/");
            model.setGif_url(uri.toString());
            model.setGif_Name(gifName);
            gifModels.add(model);
        }
        loadGifFiles();
        // When nothing has been saved, the selection defaults to gifnumber1, the first built-in
        // entry.
        adapter = new GifAdapter(getActivity(), gifModels,prefs.getString("callScreenName","gifnumber1"));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter);

    }

    /**
     * Appends to gifModels, so the list must already exist. listFiles gives no fixed order, and a
     * null listing adds nothing.
     */
    public void loadGifFiles() {
        if (getActivity()==null){
            return;
        }
        File gifDirectory = new File(getActivity().getFilesDir(), "LetItGo");
        if (gifDirectory.isDirectory()) {
            gifFiles = gifDirectory.listFiles();
            if (gifFiles != null && gifFiles.length > 0) {
                for (File file : gifFiles) {
                    JzzGifModel model=new JzzGifModel();
                    String fileName = file.getName();
                    // Keeps only the folder part of the path. For a file x.gif in LetItGo, the URL
                    // is the LetItGo path with its trailing separator and the name is x.gif.
                    String filePath = file.getAbsolutePath().replace(fileName,"");
                    model.setGif_url(filePath);
                    model.setGif_Name(fileName);

                    gifModels.add(model);
                }
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View root=getView();
        if (root==null){
            return;
        }
        if (getActivity()==null){
            return;
        }
        recyclerView=root.findViewById(R.id.recycleViewScreen);

        // If the folder is still absent later, isDirectory fails in loadGifFiles and no file
        // entries are added.
        gifDir = new File(getActivity().getFilesDir(), "LetItGo");
        if (!gifDir.exists()) {
            gifDir.mkdirs();
        }
        prefs =getActivity().getSharedPreferences("prefColorCalling", Context.MODE_PRIVATE);

        Log.d("colorcallingSwitch","color : "+prefs.getBoolean("isEnabled",false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_calling,container,false);
    }
}
