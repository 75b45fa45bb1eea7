/*
 * Lets the user pick a language code, stores it under the key "speakingLocale" in the
 * "SpeakCallerName" preferences, and puts a check mark on the button for the stored code. onCreate
 * binds eleven buttons, gives each one a click listener and marks the current choice once. Each
 * listener writes its code, shows a short toast and then calls updateCheckIcon, which reads the
 * preference again and moves the check mark. Ten codes each map to one button, with "us" belonging
 * to the English button, and any other stored value marks the "other" button. The preferences, the
 * editor and the buttons are fields set up in onCreate, so no listener and no updateCheckIcon call
 * can run before it.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_updated;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.miritra.callerid.name.sms.announcer.free.R;

/**
 * Activity whose layout activity_select_language has to contain a view for every id looked up in
 * onCreate; findViewById returns null for a missing id, and the setOnClickListener call that
 * follows would then throw NullPointerException.
 */
public class SelectSpeakingLang extends AppCompatActivity {

    /**
     * Opened once in onCreate on the private "SpeakCallerName" file; every read of the current
     * choice goes through it and falls back to "us" when the key is absent.
     */
    private SharedPreferences prefs;
    /**
     * A single editor is reused by every click listener. Each put is followed by apply(), which
     * updates the in-memory values at once and writes to disk in the background, so the
     * updateCheckIcon call right after it already reads the new code.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * The button fields stay null until onCreate binds them from the layout; updateCheckIcon
     * dereferences all eleven, so it must not run before then.
     */
    Button japanButton;
    Button chinaButton;
    Button germanButton;
    Button franceButton;
    Button englishButton;
    Button italianButton;
    Button hindiButton;
    Button portugueseButton;
    Button turkishButton;
    Button russianButton;
    /**
     * Fallback button: it gets the check mark for any stored code outside the ten handled ones,
     * but its own listener stores "us".
     */
    Button otherButton;

    // Puts the check mark on the selected language button and clears it from all others
    private void updateCheckIcon()
    {
        // The check drawable is loaded on every call. setCompoundDrawablesWithIntrinsicBounds
        // takes left, top, right and bottom in that order, so passing d third puts the mark at the
        // button's right side, and passing four nulls removes any icon.
        Drawable d = getApplicationContext().getResources().getDrawable(R.drawable.ic_check_black_24dp);
        // A missing key yields "us", so a user who has never chosen sees English checked.
        String lang=prefs.getString("speakingLocale", "us");
        // Each case sets d on one button and clears all four sides on the other ten, so afterwards
        // exactly one button carries the mark, whichever one had it before. Example: a stored "fr"
        // gives franceButton the mark and clears the ten others. A String switch compares with
        // equals, so matching is case-sensitive, and "FR" would fall to default.
        switch (lang) {
            case "ja":
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                break;
            // Both the English and the "other" listeners store "us", so either tap ends here with
            // the mark on englishButton.
            case "us":
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                break;
            case "fr":
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                break;
            case "de":
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                break;
            case "zh":
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                break;
            case "it":
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                break;
            case "hi":
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                break;
            case "pt":
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                break;
            case "tr":
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                break;
            case "ru":
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                otherButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                break;
            // Reached only by a stored code that matches none of the ten cases; no listener on
            // this screen writes such a value, since even the "other" button stores "us". A new
            // language needs a case here, a matching case in onCreate's switch and a listener that
            // writes its code.
            default: otherButton.setCompoundDrawablesWithIntrinsicBounds(null,null,d,null);
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_select_language);


        // MODE_PRIVATE limits the file to this app; the file name and the "speakingLocale" key
        // have to match the ones used by code that reads the choice.
        prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Each cast assumes the view with that id is a Button or a subclass of it; any other view
        // type throws ClassCastException here.
        japanButton = (Button) findViewById(R.id.japan);
        chinaButton = (Button) findViewById(R.id.china);
        germanButton = (Button) findViewById(R.id.German);
        franceButton = (Button) findViewById(R.id.France);
        englishButton = (Button) findViewById(R.id.English);
        italianButton = (Button) findViewById(R.id.Italian);
        hindiButton = (Button) findViewById(R.id.hindi);
        // This id contains a non-ASCII letter, which is legal because Java identifiers accept
        // Unicode letters; the id in the layout has to be spelled the same way.
        portugueseButton = (Button) findViewById(R.id.Português);
        turkishButton = (Button) findViewById(R.id.turkish);
        russianButton = (Button) findViewById(R.id.russian);
        otherButton = (Button) findViewById(R.id.other);

        // Image used as a back arrow; it is kept in a local variable because only its listener
        // needs it.
        ImageView backButton=(ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified super call runs AppCompatActivity's onBackPressed rather than the
                // override above, so the extra finish() there does not run on this path.
                SelectSpeakingLang.super.onBackPressed();
            }
        });

        // Every language listener takes the same three steps in this order: store the code, show
        // the toast, then call updateCheckIcon. The store has to come first because
        // updateCheckIcon reads the preference and takes no parameter.
        japanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prefsEditor.putString("speakingLocale", "ja").apply();
                // The toast text is the language's own name, hard-coded rather than taken from
                // string resources.
                Toast.makeText(getApplicationContext(), "日本語", Toast.LENGTH_SHORT).show();
                updateCheckIcon();
            }

        });

        hindiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores "hi", which matches the "hi" case in both switches and marks hindiButton.
                prefsEditor.putString("speakingLocale", "hi").apply();
                Toast.makeText(getApplicationContext(), "हिंदी", Toast.LENGTH_SHORT).show();
                updateCheckIcon();
            }

        });

        portugueseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores "pt"; the matching case marks portugueseButton, the button bound to the
                // non-ASCII id.
                prefsEditor.putString("speakingLocale", "pt").apply();
                Toast.makeText(getApplicationContext(), "Português", Toast.LENGTH_SHORT).show();
                updateCheckIcon();
            }

        });

        turkishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores "tr", which maps to turkishButton in both switches.
                prefsEditor.putString("speakingLocale", "tr").apply();
                Toast.makeText(getApplicationContext(), "Türk", Toast.LENGTH_SHORT).show();
                updateCheckIcon();
            }

        });

        russianButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores "ru", which maps to russianButton in both switches.
                prefsEditor.putString("speakingLocale", "ru").apply();
                Toast.makeText(getApplicationContext(), "русский", Toast.LENGTH_SHORT).show();
                updateCheckIcon();
            }

        });

        chinaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores "zh", which maps to chinaButton in both switches.
                prefsEditor.putString("speakingLocale", "zh").apply();
                Toast.makeText(getApplicationContext(), "中文", Toast.LENGTH_SHORT).show();
                updateCheckIcon();
            }

        });

        germanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores "de", which maps to germanButton in both switches.
                prefsEditor.putString("speakingLocale", "de").apply();
                Toast.makeText(getApplicationContext(), "Deutsche", Toast.LENGTH_SHORT).show();
                updateCheckIcon();
            }

        });

        franceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores "fr", which maps to franceButton in both switches.
                prefsEditor.putString("speakingLocale", "fr").apply();
                Toast.makeText(getApplicationContext(), "français", Toast.LENGTH_SHORT).show();
                updateCheckIcon();
            }

        });

        englishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // English stores "us", not "en"; this matches the "us" case and the "us" default
                // used when the key is missing.
                prefsEditor.putString("speakingLocale", "us").apply();
                Toast.makeText(getApplicationContext(), "English", Toast.LENGTH_SHORT).show();
                updateCheckIcon();
            }

        });

        italianButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores "it", which maps to italianButton in both switches.
                prefsEditor.putString("speakingLocale", "it").apply();
                Toast.makeText(getApplicationContext(), "italiano", Toast.LENGTH_SHORT).show();
                updateCheckIcon();
            }

        });


        otherButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores the same "us" as englishButton, so a tap here moves the check to English
                // rather than to this button, while the toast says "Default".
                prefsEditor.putString("speakingLocale", "us").apply();
                Toast.makeText(getApplicationContext(), "Default", Toast.LENGTH_SHORT).show();
                updateCheckIcon();
            }

        });
        // Sets the first mark for the stored choice with the same lookup as updateCheckIcon, but
        // sets only the selected button and clears none of the others.
        Drawable d = getApplicationContext().getResources().getDrawable(R.drawable.ic_check_black_24dp);
        // Same key and "us" default as updateCheckIcon, so both switches agree on first launch.
        String lang=prefs.getString("speakingLocale", "us");
        switch (lang) {
            case "ja":
                japanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                break;
            case "us":
                englishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                break;
            case "fr":
                franceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                break;
            case "de":
                germanButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                break;
            case "zh":
                chinaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                break;
            case "it":
                italianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                break;
            case "hi":
                hindiButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                break;
            case "pt":
                portugueseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                break;
            case "tr":
                turkishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                break;
            case "ru":
                russianButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                break;
            // Same fallback as updateCheckIcon: an unrecognized code marks otherButton.
            default: otherButton.setCompoundDrawablesWithIntrinsicBounds(null,null,d,null);
        }

    }
}
