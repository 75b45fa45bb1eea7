/*
 * Shows the same rows and two-mode behaviour as SelectedThemeAdapter, but the list arrives after
 * construction through setItems. One selectionMode flag shared by all rows decides what a tap
 * does. When it is on, the tap toggles the entry's selected flag and reports it via onItemToggled;
 * when it is off, the tap opens JzzDisplayUserData with the entry's GIF path and name. A long
 * click on any row flips the flag and reports it via onSelectionModeChanged, and exitSelectionMode
 * clears it from outside.
 */
package com.miritra.callerid.name.sms.announcer.free.n;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.JzzDisplayUserData;
import com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase.JzzContactsRoomModel;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeAdapterViewHolder> {
    Context context;
    public ThemeSelectionListener listener;
    /**
     * Null until setItems runs; getItemCount counts null as empty, but the bulk methods read the
     * list directly, so they need setItems to have run first.
     */
    List<JzzContactsRoomModel> items;
    boolean selectionMode = false;

    public interface ThemeSelectionListener {
        void onItemToggled(List<JzzContactsRoomModel> items, boolean selectionMode, int index, boolean selected);

        void onSelectionModeChanged(boolean selectionMode);
    }

    public ThemeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ThemeAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the adapter's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.jzzselected_theme_row, parent, false);
        return new ThemeAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ThemeAdapterViewHolder holder, final int position) {

        // Read once and captured by both listeners, so a tap acts on the object that was bound
        // here.
        final JzzContactsRoomModel item = items.get(position);

        Log.d("valuesTesting", "name : " + item.getUserName());

        if (item.isEnabled()) {
            holder.tickView.setVisibility(View.VISIBLE);
        } else {
            holder.tickView.setVisibility(View.INVISIBLE);
        }
        if (item.isSelected())
            holder.tickView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick_pink_checked));
        else
            holder.tickView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick_unchecked));
        holder.nameView.setText(item.getUserName());


        // a long click switches the selection mode on or off
        holder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectionMode) {
                    selectionMode = false;
                    listener.onSelectionModeChanged(false);
                } else {
                    selectionMode = true;
                    listener.onSelectionModeChanged(true);
                }
                return true;
            }
        });

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    if (!item.isSelected()) {
                        item.setSelected(true);
                        // The callback gets the current items list together with the bind-time
                        // position.
                        listener.onItemToggled(items, selectionMode, position, true);
                        holder.tickView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick_pink_checked));
                    } else {
                        item.setSelected(false);
                        listener.onItemToggled(items, selectionMode, position, false);
                        holder.tickView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick_unchecked));
                    }
                } else {
                    Intent intent = new Intent(context, JzzDisplayUserData.class);
                    intent.putExtra("gifPath", item.getGifPath());
                    intent.putExtra("gifName", item.getGifName());
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Static, so it holds no adapter reference; all behaviour is set up in onBindViewHolder.
     */
    public static class ThemeAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        LinearLayout rowLayout;
        ImageView tickView;


        public ThemeAdapterViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.userName);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.layoutList);
            tickView = (ImageView) itemView.findViewById(R.id.img_tick);

        }
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    /**
     * Keeps the given list as is, so later edits on either side are shared, and rebinds every row.
     */
    public void setItems(List<JzzContactsRoomModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only clears the flag: onSelectionModeChanged is not called and no row is rebound, so the
     * caller has to update its own views.
     */
    public void exitSelectionMode() {

        selectionMode = false;
    }


    /**
     * Sets flags without notifying; the ticks change on the next rebind, and deselectAll works the
     * same way.
     */
    public void selectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(true);
        }

    }

    /**
     * Clears enabled on every entry and rebinds all rows so that every tick is hidden; enableAll
     * reverses this.
     */
    public void disableAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setEnabled(false);
        }

        notifyDataSetChanged();
    }

    public void enableAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setEnabled(true);
        }

        notifyDataSetChanged();
    }

    public void deselectAll() {


        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }


    }

    /**
     * Must be called before the first long click or selection-mode tap, since both call the
     * listener directly.
     */
    public void setListener(ThemeSelectionListener listener) {
        this.listener = listener;
    }

}
