/*
 * Lets the user choose which calls are announced and stores the choice as the int "AnnouncerList"
 * in the "SpeakCallerName" preferences: 0 for all calls, 1 for the announcer list and 2 for
 * unknown numbers. onCreate inflates the layout and then calls setupViews. setupViews wires the
 * back button, the add row that opens Announcer_List_Add, the arrow that folds the radio group,
 * and the radio group itself. The group is restored from preferences before its listener is
 * attached. The value 2 may first need READ_CONTACTS, and onRequestPermissionsResult stores it
 * once that permission is granted.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_updated;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import com.miritra.callerid.name.sms.announcer.free.R;

public class Announcer_list_Activity extends AppCompatActivity {
    ImageView arrowImage;
    LinearLayout addLayout;
    /**
     * Opened in setupViews. onRequestPermissionsResult also uses it, so setupViews must run before
     * any permission answer arrives.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;



    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout.
     */
    public void setupViews() {
        final RadioGroup announcerGroup = findViewById(R.id.radiogroup_announcer_list);
        TextView customList = findViewById(R.id.announcer_list_add);
        addLayout = findViewById(R.id.layoutAnnouncerAdd);
        arrowImage = findViewById(R.id.imgArrow);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Announcer_list_Activity.super.onBackPressed();
            }
        });
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Announcer_list_Activity.this, Announcer_List_Add.class));
            }
        });
        prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);

        // A stored value outside 0 to 2 leaves no button checked. The check happens before the
        // listener is set, so restoring the choice writes nothing back.
        switch (prefs.getInt("AnnouncerList", 0)) {
            case 0:
                announcerGroup.check(R.id.radio_all_calls);
                break;
            case 1:
                announcerGroup.check(R.id.radio_announcer_list);
                break;
            case 2:
                announcerGroup.check(R.id.radio_unknown_number);
                break;
        }

        announcerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Takes a fresh editor on each change. Every branch applies its own single value.
                prefsEditor = prefs.edit();
                switch (checkedId) {
                    case R.id.radio_all_calls:
                        prefsEditor.putInt("AnnouncerList", 0).apply();
                        return;
                    case R.id.radio_announcer_list:
                        prefsEditor.putInt("AnnouncerList", 1).apply();
                        return;
                    case R.id.radio_unknown_number:
                        // Below API 23 the permission comes with the install, so the choice is
                        // stored. Not granted, it asks for READ_CONTACTS with request
                        // code 1, and onRequestPermissionsResult stores the choice once granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                // If the user refuses, nothing is written, so the stored value
                                // stays what it was before the tap.
                                requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, 1);
                                return;
                            } else {
                                prefsEditor.putInt("AnnouncerList", 2).apply();
                                return;
                            }
                        }
                        prefsEditor.putInt("AnnouncerList", 2).apply();
                        return;
                    default:
                        return;
                }
            }
        });
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown is true only while the group and its parents are visible. Each tap flips
                // the group between GONE and VISIBLE and swaps the arrow icon to match.
                if (announcerGroup.isShown()) {
                    announcerGroup.setVisibility(View.GONE);
                    arrowImage.setImageResource(R.drawable.ic_arrow_right);
                    return;
                }
                announcerGroup.setVisibility(View.VISIBLE);
                arrowImage.setImageResource(R.drawable.ic_arrow_down_purple);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcerlist);
        setupViews();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in setupViews. grantResults can be empty when the
        // request is interrupted, so its length is checked before index 0 is read.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            prefs.edit().putInt("AnnouncerList", 2).apply();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

}
