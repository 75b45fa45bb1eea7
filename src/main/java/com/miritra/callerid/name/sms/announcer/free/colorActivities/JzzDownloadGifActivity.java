/*
 * Previews a call-screen animation or still image over a mock incoming-call layout, and lets the
 * user apply it globally or pass it on to a contact picker. In onCreate, intent extras pick one of
 * three sources: a custom file path, a downloaded file named by list position, or a main-list
 * entry given by name that is either a resource URI or a file in a directory. The chosen source
 * sets gifDir and gifName. The apply dialog later saves those two values to AppSettings and
 * SharedPreferences. Touches toggle the back arrow and footer, and the pause, resume and destroy
 * callbacks stop or restart the Fresco animation.
 */
package com.miritra.callerid.name.sms.announcer.free.colorActivities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miritra.callerid.name.sms.announcer.free.App;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import java.io.File;

import javax.inject.Inject;

import dagger.Lazy;

public class JzzDownloadGifActivity extends AppCompatActivity {
    SimpleDraweeView gifView;
    ImageView gifImageView;
    /**
     * Read from the "position" extra (default 0); in the downloaded case it becomes the file name,
     * e.g. 7 gives "7.gif".
     */
    int position;
    String gifUrl;
    String gifIcon;
    /**
     * Set in onCreate to "LetItGoImages" or "LetItGo" under the app files directory. For
     * non-resource items, its absolute path, not a file path, is what gets stored on apply.
     */
    File gifDir;
    DraweeController gifController;
    /**
     * Derived differently per source and saved on apply. Together with gifDir it identifies the
     * applied file.
     */
    String gifName;
    File gifFile;
    RelativeLayout customRel,setAllRel;
    Animatable animatable;
    boolean isCustom;
    boolean fromMainRecycler;
    ImageView backArrow;
    ImageView guideImage;
    RelativeLayout userDataLayout;
    LinearLayout callButtonsLayout;
    LinearLayout footerLayout;

    /**
     * Filled only by the inject call in onCreate. Each get() returns the lazily created instance,
     * so no access may come before injection.
     */
    @Inject
    Lazy<AppSettings> appSettings;

    CheckBox contactsCheckBox, callCheckBox;
    TextView contactsText, callText;
    AlertDialog dialog;

    /**
     * loadAnimations and loadHideAnimations replace these with freshly loaded instances on every
     * call before they are attached.
     */
    TranslateAnimation backArrowInAnim, userDataInAnim, callButtonsInAnim, footerInAnim, guideInAnim;
    TranslateAnimation backArrowOutAnim, footerOutAnim;

    Animation bounceAnim;

    ImageView callAcceptImage, userImage;
    TextView setAllText;
    /**
     * Both are dismissed in onDestroy if still showing.
     */
    AlertDialog applyDialog,confirmDialog;
    /**
     * Backed by the "prefColorCalling" file. The apply button writes the chosen name under
     * "callScreenName".
     */
    SharedPreferences prefs;

    /**
     * Builds and shows the non-cancelable apply dialog. Any exception while inflating or wiring it
     * is printed and the dialog is simply not shown.
     */
    private void showApplyDialog() {
        try {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                View popUpView = inflater.inflate(R.layout.apply_dialog, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Back presses and outside taps do not close it; only the cancel and done buttons
                // dismiss it.
                builder.setCancelable(false);
                if (popUpView != null) {
                    try {

                        builder.setView(popUpView);
                        applyDialog = builder.create();
                        // The transparent window background lets the inflated layout's own
                        // background define the dialog's visible shape.
                        if (applyDialog.getWindow() != null)
                            applyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView cancelDone, doneApplyDone;
                        cancelDone = popUpView.findViewById(R.id.cancelApplyDone);
                        doneApplyDone = popUpView.findViewById(R.id.doneApplyDone);
                        cancelDone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tap that opened the dialog also went through
                                // dispatchTouchEvent, which may have hidden the footer and back
                                // arrow. This restores them with the slide-in animations.
                                if (footerLayout != null && !footerLayout.isShown()) {
                                    loadAnimations();
                                    backArrow.setVisibility(View.VISIBLE);
                                    footerLayout.setVisibility(View.VISIBLE);
                                    backArrow.setAnimation(backArrowInAnim);
                                    footerLayout.setAnimation(footerInAnim);

                                }
                                applyDialog.dismiss();
                            }
                        });
                        doneApplyDone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (footerLayout != null && !footerLayout.isShown()) {
                                    loadAnimations();
                                    backArrow.setVisibility(View.VISIBLE);
                                    footerLayout.setVisibility(View.VISIBLE);
                                    backArrow.setAnimation(backArrowInAnim);
                                    footerLayout.setAnimation(footerInAnim);

                                }
                                // Resource URIs are stored whole. For anything else the directory
                                // is stored, and the file is found as gifDir plus gifName, e.g.
                                // ".../files/LetItGo" and "3.gif".
                                if (gifUrl != null && gifUrl.contains("android.resource://")){
                                    appSettings.get().setGifPath(gifUrl);
                                }else {
                                    Log.d("pathTest", "path : " + gifDir.getAbsolutePath());
                                    appSettings.get().setGifPath(gifDir.getAbsolutePath());
                                }
                                appSettings.get().setCallScreenApplied(true);
                                Log.d("pathTest", "path file name : " + gifName);
                                // The same name goes both to the "callScreenName" preference and
                                // to AppSettings.
                                prefs.edit().putString("callScreenName", gifName).apply();
                                appSettings.get().setGifName(gifName);
                                setAllText.setText("Applied");
                                setAllRel.setBackground(getResources().getDrawable(R.drawable.applied_back));
                                // Disabling the button after applying keeps it from being applied
                                // again. onResume puts the button in the same state when the
                                // stored name matches the intent's "gif_Name".
                                setAllRel.setEnabled(false);
                                applyDialog.dismiss();
                            }
                        });
                        applyDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * All three permissions must be granted. onResume uses this check only below Android P to
     * decide the contacts checkbox state.
     */
    private boolean hasAllPermissions() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasCallPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasContactsPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The guide image appears only until AppSettings records it as shown. The bringToFront calls
     * run in order, so guideImage ends up on top of the others.
     */
    private void showMainViews() {
        backArrow.setVisibility(View.VISIBLE);
        if (!appSettings.get().isGuideShown()) {
            guideImage.setVisibility(View.VISIBLE);
        }
        footerLayout.setVisibility(View.VISIBLE);
        userDataLayout.setVisibility(View.VISIBLE);
        callButtonsLayout.setVisibility(View.VISIBLE);
        backArrow.bringToFront();
        footerLayout.bringToFront();
        userDataLayout.bringToFront();
        callButtonsLayout.bringToFront();
        guideImage.bringToFront();
    }

    /**
     * Each cast assumes the animation resource's root is a translate element; any other type would
     * throw ClassCastException.
     */
    public void loadAnimations() {
        backArrowInAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_back_arrow);
        userDataInAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_user_data);
        callButtonsInAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_call_buttons);
        footerInAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_footer_anim);
        guideInAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_set_guide);
    }

    public void loadHideAnimations() {
        backArrowOutAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_back_arrow);
        footerOutAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_footer);
    }

    /**
     * Set true once the entry animations run in onCreate, and again in onBackPressed.
     */
    boolean animationsShown = false;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled, so one tap toggles once rather than on every move or up
        // event. The event still reaches super, so child views keep getting their clicks.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // each tap toggles the back arrow and footer
                if (footerLayout != null && !footerLayout.isShown()) {
                    loadAnimations();
                    backArrow.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.VISIBLE);
                    backArrow.setAnimation(backArrowInAnim);
                    footerLayout.setAnimation(footerInAnim);

                } else if (footerLayout != null && footerLayout.isShown()) {
                    // For hiding, the out animation is attached before the view goes GONE so the
                    // slide-out plays as it disappears.
                    loadHideAnimations();
                    backArrow.setAnimation(backArrowOutAnim);
                    backArrow.setVisibility(View.GONE);
                    footerLayout.setAnimation(footerOutAnim);
                    footerLayout.setVisibility(View.GONE);
                }
            // The guide image is dismissed by the first touch anywhere on screen.
            if (guideImage != null && guideImage.isShown()) {
                guideImage.setVisibility(View.GONE);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The flag is set just before the check, so the branch always runs. Back dismisses the
        // dialog field if it is showing, and otherwise finishes the activity.
        animationsShown = true;
            if (animationsShown) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jzzactivity_gif_downlaod);
        // Injection must happen before any appSettings.get() call below.
        App.fromActivity(this).getComponent().inject(this);

        // Opened before any view setup so the apply dialog can write to it.
        prefs = getSharedPreferences("prefColorCalling", MODE_PRIVATE);

        setAllRel = findViewById(R.id.setAllRel);
        customRel = findViewById(R.id.setCustom);
        userDataLayout = findViewById(R.id.userDataRel);
        // Raising layouts in this order stacks the later ones above the earlier ones. backArrow is
        // raised last in this block and ends up topmost.
        userDataLayout.bringToFront();
        setAllText = findViewById(R.id.setAllTextView);
        userImage = findViewById(R.id.userImageDown);
        // Loads a bundled placeholder avatar, cropped to a circle, into the mock caller's image.
        Glide.with(this).asDrawable().load(R.drawable.default_circle).apply(RequestOptions.circleCropTransform()).into(userImage);

        guideImage = findViewById(R.id.setGuide);
        footerLayout = findViewById(R.id.footer);
        callButtonsLayout = findViewById(R.id.callButtons);

        footerLayout.bringToFront();
        callButtonsLayout.bringToFront();
        guideImage.bringToFront();

        backArrow = findViewById(R.id.backArrow);
        backArrow.bringToFront();

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        callAcceptImage = findViewById(R.id.callAccept);
        bounceAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        getSharedPreferences("CallScreening", Context.MODE_PRIVATE);

        // Each tap opens the apply dialog; after applying, the button is disabled and no longer
        // reacts.
        setAllRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    showApplyDialog();
            }
        });


        customRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JzzDownloadGifActivity.this, JzzGetAllContacts.class);
                // For a resource URI, the name gets ".gif" appended. For a file, the directory
                // path and name are passed unchanged, matching how the apply dialog stores them.
                if (gifUrl != null && gifUrl.contains("android.resource://")) {
                    intent.putExtra("gifPath", gifUrl);
                    intent.putExtra("gifName", gifName + ".gif");
                } else {
                    intent.putExtra("gifPath", gifDir.getAbsolutePath());
                    intent.putExtra("gifName", gifName);
                }

                startActivity(intent);
            }
        });

        gifView = findViewById(R.id.gifImage);
        gifImageView = findViewById(R.id.gifImageIV);
        // Without extras, no source is loaded and gifDir and gifName stay null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            isCustom = getIntent().getBooleanExtra("custom", false);
            fromMainRecycler = getIntent().getBooleanExtra("mainRecyc", false);
            position = getIntent().getIntExtra("position", 0);
            gifUrl = getIntent().getStringExtra("gif_url");

            // throws when gif_url is missing
            Uri.parse(gifUrl);

            // Custom case: gifUrl is the full path of a user-chosen file, and gifDir is only
            // created here.
            if (isCustom) {
                loadAnimations();
                showMainViews();
                userDataLayout.setAnimation(userDataInAnim);
                backArrow.setAnimation(backArrowInAnim);
                callButtonsLayout.setAnimation(callButtonsInAnim);
                footerLayout.setAnimation(footerInAnim);
                if (!appSettings.get().isGuideShown()) {
                    guideImage.setAnimation(guideInAnim);
                    appSettings.get().setGuideShown(true);
                }
                animationsShown = true;

                // mkdirs creates the directory and any missing parents. Its result is not checked,
                // so a failure surfaces later only if the directory is used.
                gifDir = new File(this.getFilesDir(), "LetItGoImages");
                if (!gifDir.exists()) {
                    gifDir.mkdirs();
                }
                File imgFile = new File(gifUrl);
                Log.d("pathTest", "down screen : " + imgFile.getAbsolutePath());
                // still images go to the ImageView, gifs to the drawee view
                if (!imgFile.getAbsolutePath().endsWith(".gif") && !imgFile.getAbsolutePath().endsWith(".GIF")) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        gifView.setVisibility(View.GONE);
                        gifImageView.setVisibility(View.VISIBLE);
                        Glide.with(this).load(Uri.fromFile(imgFile)).into(gifImageView);
                    } else {
                        gifView.setVisibility(View.GONE);
                        gifImageView.setVisibility(View.VISIBLE);
                        Glide.with(this).load(Uri.fromFile(new File(gifUrl))).into(gifImageView);
                    }
                } else {
                    gifView.setVisibility(View.VISIBLE);
                    gifImageView.setVisibility(View.GONE);
                    gifController = Fresco.newDraweeControllerBuilder().setUri(Uri.fromFile(imgFile)).setAutoPlayAnimations(true).build();
                    gifView.setController(gifController);
                }
                // The name is the last path segment of gifUrl, e.g. "/a/b/pic.gif" gives
                // "pic.gif".
                gifName = imgFile.getName();
            } else {

                // Non-custom case: files live in "LetItGo" under the app files directory.
                gifDir = new File(this.getFilesDir(), "LetItGo");
                if (!gifDir.exists()) {
                    gifDir.mkdirs();
                }
                if (!fromMainRecycler) {
                    gifIcon = getIntent().getStringExtra("gif_icon");
                    // The "gif_icon" thumbnail is loaded into the drawee view first. The Fresco
                    // controller set further down then plays the downloaded file.
                    Glide.with(this).load(gifIcon).centerCrop().into(gifView);
                    gifName = position + ".gif";
                } else {
                    // From the main list, the name comes straight from the "gif_Name" extra, which
                    // onResume also compares against the applied name.
                    gifName = getIntent().getStringExtra("gif_Name");
                }
            }
            // Used only by the downloaded case below to build the Fresco URI.
            gifFile = new File(gifDir.getAbsolutePath(), gifName);

            if (!isCustom) {
                if (!fromMainRecycler) {

                    loadAnimations();
                    showMainViews();
                    userDataLayout.setAnimation(userDataInAnim);
                    backArrow.setAnimation(backArrowInAnim);
                    callButtonsLayout.setAnimation(callButtonsInAnim);
                    footerLayout.setAnimation(footerInAnim);
                    if (!appSettings.get().isGuideShown()) {
                        guideImage.setAnimation(guideInAnim);
                        appSettings.get().setGuideShown(true);
                    }
                    animationsShown = true;
                    // setAutoPlayAnimations(true) starts the animation as soon as Fresco has
                    // decoded it. onPause and onResume then stop and restart it.
                    gifController = Fresco.newDraweeControllerBuilder().setUri(Uri.fromFile(gifFile)).setAutoPlayAnimations(true).build();
                    gifView.setController(gifController);
                } else {

                    try {
                        loadAnimations();
                        showMainViews();
                        userDataLayout.setAnimation(userDataInAnim);
                        backArrow.setAnimation(backArrowInAnim);
                        callButtonsLayout.setAnimation(callButtonsInAnim);
                        footerLayout.setAnimation(footerInAnim);
                        if (!appSettings.get().isGuideShown()) {
                            guideImage.setAnimation(guideInAnim);
                            appSettings.get().setGuideShown(true);
                        }
                        animationsShown = true;
                        if (gifUrl != null && gifUrl.contains("android.resource://")) {
                            // The URI is plain string concatenation, so gifUrl must end where
                            // gifName can follow, e.g. a prefix ending in "/" plus "wave".
                            gifController = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(gifUrl + gifName)).setAutoPlayAnimations(true).build();
                            gifView.setController(gifController);
                        } else {
                            // In this case gifUrl is treated as a directory and gifName as the
                            // file inside it.
                            File imgFile = new File(gifUrl, gifName);
                            gifController = Fresco.newDraweeControllerBuilder().setUri(Uri.fromFile(imgFile)).setAutoPlayAnimations(true).build();
                            gifView.setController(gifController);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before the activity window goes away, and the animation is
        // stopped first.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (gifView.getController() != null) {
            animatable = gifView.getController().getAnimatable();
            if (animatable != null) {
                if (animatable.isRunning()) {
                    animatable.stop();
                }
            }
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (applyDialog != null && applyDialog.isShowing()) {
            applyDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // getAnimatable stays null until Fresco has loaded an animated image, so a still image or
        // a load in progress is skipped.
        if (gifView.getController() != null) {
            animatable = gifView.getController().getAnimatable();
            if (animatable != null) {
                if (animatable.isRunning()) {
                    animatable.stop();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Restarts the animation that onPause stopped, but only if it is not already running.
        if (gifView.getController() != null) {
            animatable = gifView.getController().getAnimatable();
            if (animatable != null) {
                if (!animatable.isRunning()) {
                    animatable.start();
                }
            }
        }
        super.onResume();

        try {
            // If no name has been stored, getGifName may return null. The resulting exception is
            // caught and the apply button stays enabled.
            if (appSettings.get().getGifName().equals(getIntent().getStringExtra("gif_Name"))){
                setAllText.setText("Applied");
                setAllRel.setBackground(getResources().getDrawable(R.drawable.applied_back));
                setAllRel.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The bounce on the accept icon restarts on every resume.
        callAcceptImage.startAnimation(bounceAnim);
        // Brings the back arrow and footer back if a tap hid them before the activity was paused.
        if (footerLayout != null && !footerLayout.isShown()) {
            loadAnimations();
            backArrow.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
            backArrow.setAnimation(backArrowInAnim);
            footerLayout.setAnimation(footerInAnim);

        }
        try {
            // from Android P only the contacts permission is required here
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (hasContactsPermission()) {
                    // These checkbox and text views are updated only if they have been assigned;
                    // while null, the permission result is not reflected.
                    if (contactsText != null && contactsCheckBox != null) {
                        contactsText.setVisibility(View.GONE);
                        contactsCheckBox.setVisibility(View.VISIBLE);
                        contactsCheckBox.setChecked(true);
                    }
                }
            } else {
                if (hasAllPermissions()) {
                    if (contactsText != null && contactsCheckBox != null) {
                        contactsText.setVisibility(View.GONE);
                        contactsCheckBox.setVisibility(View.VISIBLE);
                        contactsCheckBox.setChecked(true);
                    }
                }
            }
            // The call permission is checked on every Android version, separately from the
            // contacts check above.
            if (hasCallPermission()) {
                if (callText != null && callCheckBox != null) {
                    callText.setVisibility(View.GONE);
                    callCheckBox.setVisibility(View.VISIBLE);
                    callCheckBox.setChecked(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
