/*
 * Binds a list of CallerInfo entries to selectable rows that show a name, a number and a tick
 * image. The blocked flag decides whether the tick is visible, and the spam flag decides whether
 * it is drawn checked. The bulk methods set one flag on every entry, and a row click flips spam
 * and reports the change through OnSelectionChangeListener. The list lives in a static field, so
 * every instance of the adapter shares it, as does any code that reads SelectListAdapter.items.
 */
package com.miritra.callerid.name.sms.announcer.free;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritra.callerid.name.sms.announcer.free.contacts.CallerInfo;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public  class SelectListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The field is static, so each constructor call replaces the list for all instances; entries
     * are changed in place rather than copied.
     */
    public static ArrayList<CallerInfo> items;

    public SelectListAdapter(Context context, ArrayList<CallerInfo> items) {
        this.context = context;
        this.items = items;
    }


    /**
     * Sets spam on every entry without notifying, so rows show checked ticks only when the list is
     * next refreshed.
     */
    public void selectAll() {
        for(int i=0; i<items.size(); i++) {
            items.get(i).setSpam(true);
        }
    }

    /**
     * Clearing blocked hides every tick on the next redraw. The spam flags are kept, so a later
     * showAllTicks brings back the same checked and unchecked images.
     */
    public void hideAllTicks()
    {
        for (int i=0;i<items.size(); i++)
        {
            items.get(i).setBlocked(false);
        }
        notifyDataSetChanged();
    }

    public void showAllTicks()
    {
        for (int i=0;i<items.size(); i++)
        {
            items.get(i).setBlocked(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears spam on every entry; the redraw is left to the caller.
     */
    public void deselectAll() {
        for(int i=0; i<items.size(); i++) {
            items.get(i).setSpam(false);
        }
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(List<CallerInfo> items, boolean fromUser, int position, boolean selected);
    }

    private static class ViewHolder {
        protected LinearLayout layout;
        protected ImageView tickImage;
        private TextView nameView;
        private TextView phoneView;
    }

    OnSelectionChangeListener listener;
    public void setOnSelectionChangeListener(OnSelectionChangeListener listener){
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public int getItemViewType(final int position) {

        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

       final ViewHolder clickHolder;
        View row = view;
        // New rows are inflated from list_item_select and their views are cached in the tag;
        // recycled rows take the cached holder.
        if (row == null) {
            clickHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(R.layout.list_item_select, null, true);

            clickHolder.layout = (LinearLayout) row.findViewById(R.id.layoutList);
            clickHolder.tickImage = (ImageView) row.findViewById(R.id.img_tick);
            clickHolder.nameView = (TextView) row.findViewById(R.id.textView7);
            clickHolder.phoneView = (TextView) row.findViewById(R.id.textView8);

            row.setTag(clickHolder);
        } else {
            clickHolder = (ViewHolder) row.getTag();
        }

        // For example, blocked=true with spam=false shows a visible unchecked tick.
        if(items.get(position).isBlocked())
        {
            clickHolder.tickImage.setVisibility(View.VISIBLE);
        }
        else
        {
            clickHolder.tickImage.setVisibility(View.INVISIBLE);
        }

        if(items.get(position).isSpamEnabled())
        {
            clickHolder.tickImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_tick_checked));
        }
        else
        {
            clickHolder.tickImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_tick_unchecked));
        }

        clickHolder.nameView.setText(items.get(position).getName());
        clickHolder.phoneView.setText(items.get(position).getNumber());

       // Flips the spam flag and reports it with fromUser=true. Selecting shows the tick;
       // deselecting shows the unchecked image, visible as the blocked flag says. listener must
       // be set before any row is clicked.
       clickHolder.layout.setOnClickListener(new View.OnClickListener() {
            // Because the listener is rebuilt on each bind, it holds the current position and
            // holder, so a recycled row updates the entry it now displays.
            @Override
            public void onClick(View v) {


                if(!items.get(position).isSpamEnabled()) {
                    items.get(position).setSpam(true);
                    listener.onSelectionChanged(items, true, position, true);
                    clickHolder.tickImage.setVisibility(View.VISIBLE);
                    Log.d("testingSelected","select");
                }
                else
                {
                    items.get(position).setSpam(false);
                    listener.onSelectionChanged(items, true, position, false);
                    // After deselection the image is always unchecked, and it stays visible only
                    // while the entry is blocked.
                    clickHolder.tickImage.setVisibility(items.get(position).isBlocked() ? View.VISIBLE : View.INVISIBLE);
                    clickHolder.tickImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick_unchecked));
                    Log.d("testingSelected","unselect");
                }

            }
        });

        return row;
    }

}
