/*
 * Shows a list of call-screen GIF previews, each overlaid with a default caller avatar and call
 * buttons, and marks the entry whose name equals selectedGifName. An entry's GIF is found either
 * through an android.resource URI, made by appending the name to gif_url, or as a file named
 * gif_Name inside the gif_url directory. Tapping a row opens JzzDownloadGifActivity with the
 * entry's position, URL and name.
 */
package com.miritra.callerid.name.sms.announcer.free.n;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.JzzDownloadGifActivity;
import com.miritra.callerid.name.sms.announcer.free.models.JzzGifModel;

import java.io.File;
import java.util.ArrayList;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {
    Context context;
    ArrayList<JzzGifModel> items;
    /**
     * Holds only the controller from the latest bind of a selected entry; each view keeps its own
     * reference once setController is called.
     */
    DraweeController controller;
    /**
     * Compared with equals against each entry's gif_Name, so a null here matches no entry.
     */
    String selectedGifName;


    public GifAdapter(Context context, ArrayList<JzzGifModel> items, String selectedGifName) {
        this.context = context;
        this.items = items;
        this.selectedGifName = selectedGifName;
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View gifItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jzzgif_row_layout, parent, false);
        GifViewHolder cvh = new GifViewHolder(gifItemView);

        return cvh;
    }

    /**
     * Resets the overlay, hides the progress bar and reloads the round default avatar on every
     * bind, because a recycled holder may still show another entry's state.
     */
    @Override
    public void onBindViewHolder(final GifViewHolder holder, int position) {


        holder.userDataLayout.bringToFront();
        holder.selectedIcon.bringToFront();
        holder.progressBar.setVisibility(View.GONE);
        holder.userDataLayout.setVisibility(View.VISIBLE);
        holder.callButtonsLayout.setVisibility(View.VISIBLE);
        Glide.with(context).asDrawable().load(R.drawable.default_circle)
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .into(holder.userImage);

        // only the selected gif is animated through Fresco, the others are loaded with Glide
        if (items.get(position).getGif_url().contains("android.resource://")) {

            Log.d("tickTest", "test 1 : " + items.get(position).getGif_Name());
            Log.d("tickTest", "test 2 : " + selectedGifName);
            // For a resource entry, a name match marks the row and falls through to the Fresco
            // request below; any other entry is loaded with Glide, and the method returns before
            // reaching that request.
            if (items.get(position).getGif_Name().equals(selectedGifName)) {
                holder.selectedIcon.setVisibility(View.VISIBLE);

            } else {
                // The name is appended with no separator added, so gif_url must supply any
                // trailing slash itself.
                Uri gifUri = Uri.parse(items.get(position).getGif_url() + items.get(position).getGif_Name());
                RequestBuilder glideRequest = Glide.with(context).load(gifUri).centerCrop();
                glideRequest.into(holder.gifImage);
                holder.selectedIcon.setVisibility(View.GONE);
                return;
            }


            PipelineDraweeControllerBuilder request = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(items.get(position).getGif_url() + items.get(position).getGif_Name()));
            // Auto-play starts the animation as soon as it is loaded, so the selected entry moves
            // while the other entries stay still.
            request.setAutoPlayAnimations(true);
            controller = request.build();
            holder.gifImage.setController(controller);
        } else {
            // File joins the directory and name with the path separator; for example, directory d
            // and name a.gif give d/a.gif.
            File file = new File(items.get(position).getGif_url(), items.get(position).getGif_Name());
            Log.d("tickTest", "test 1 : " + items.get(position).getGif_Name());
            Log.d("tickTest", "test 2 : " + selectedGifName);
            if (items.get(position).getGif_Name().equals(selectedGifName)) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                PipelineDraweeControllerBuilder request = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.fromFile(file));
                request.setAutoPlayAnimations(true);
                controller = request.build();
                holder.gifImage.setController(controller);

            } else {
                holder.selectedIcon.setVisibility(View.GONE);
                // centerCrop scales the image to fill the view and crops whatever overflows.
                RequestBuilder glideRequest = Glide.with(context)
                        .load(Uri.fromFile(file))
                        .centerCrop();
                glideRequest.into(holder.gifImage);
                return;
            }


        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class GifViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView gifImage;
        RelativeLayout userDataLayout;
        RelativeLayout callButtonsLayout;
        ImageView selectedIcon;
        ProgressBar progressBar;
        ImageView userImage;


        public GifViewHolder(View v) {
            super(v);
            gifImage = (SimpleDraweeView) v.findViewById(R.id.gifImageFinal);
            userDataLayout = (RelativeLayout) v.findViewById(R.id.userDataRel);
            callButtonsLayout = (RelativeLayout) v.findViewById(R.id.callButtons);
            selectedIcon = (ImageView) v.findViewById(R.id.selectedImage);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            userImage = (ImageView) v.findViewById(R.id.userImage);
            v.setOnClickListener(this);
        }

        /**
         * The cast needs the adapter to be built with an Activity context. getAdapterPosition is
         * read at click time, so the extras match the row's current place in the list. Every tap
         * sends custom as false and mainRecyc as true.
         */
        @Override
        public void onClick(View v) {
            Activity activity = (Activity) context;
            Intent intent = new Intent(context, JzzDownloadGifActivity.class);
            intent.putExtra("position", getAdapterPosition());
            intent.putExtra("custom", false);
            intent.putExtra("mainRecyc", true);
            intent.putExtra("gif_url", items.get(getAdapterPosition()).getGif_url());
            intent.putExtra("gif_Name", items.get(getAdapterPosition()).getGif_Name());
            context.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
