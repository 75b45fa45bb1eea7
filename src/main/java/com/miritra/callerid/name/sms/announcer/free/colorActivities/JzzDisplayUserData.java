package com.miritra.callerid.name.sms.announcer.free.colorActivities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miritra.callerid.name.sms.announcer.free.R;

import java.io.File;

/**
 * Shows the call screen stored for one contact. The "gifPath" extra is a folder or a resource
 * prefix and "gifName" the file in it, as JzzGetAllContacts stores them. A GIF plays through
 * Fresco, any other image is loaded by Glide, the same way the call screen shows them.
 */
public class JzzDisplayUserData extends AppCompatActivity {
    SimpleDraweeView gifView;
    ImageView imageView;
    DraweeController gifController;
    String gifPath;
    String gifName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jzzactivity_display_user_data);
        gifView = findViewById(R.id.gifImage);
        imageView = findViewById(R.id.gifImageIV);

        if (getIntent() != null && getIntent().getExtras() != null) {
            gifPath = getIntent().getStringExtra("gifPath");
            gifName = getIntent().getStringExtra("gifName");
        }
        // Without both extras there is nothing to show.
        if (gifPath == null || gifName == null) {
            return;
        }
        if (!gifName.endsWith(".gif") && !gifName.endsWith(".GIF")) {
            gifView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(Uri.fromFile(new File(gifPath, gifName)))
                    .into(imageView);
        } else {
            gifView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            // Built-in GIFs are drawables: the name is stored with ".gif" appended, the resource
            // has none.
            if (gifPath.contains("android.resource://")) {
                gifController = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(gifPath + gifName.replace(".gif", "")))
                        .setAutoPlayAnimations(true)
                        .build();
            } else {
                gifController = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.fromFile(new File(gifPath, gifName)))
                        .setAutoPlayAnimations(true)
                        .build();
            }
            gifView.setController(gifController);
        }
    }
}
