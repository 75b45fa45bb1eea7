/*
 * Lists saved JzzContactsRoomModel entries by user name with a tick icon, and gives taps two
 * behaviours chosen by one selectionMode flag shared by all rows. A long click on any row flips
 * that flag and reports it through onSelectionModeChanged. While it is on, a tap toggles the
 * entry's selected flag and reports it through onItemToggled; while it is off, a tap opens
 * JzzDisplayUserData for that entry. The bulk methods edit the flags on the caller's own list.
 */
package com.miritra.callerid.name.sms.announcer.free.n;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

public class SelectedThemeAdapter extends RecyclerView.Adapter<SelectedThemeAdapter.SelectedThemeViewHolder> {
    Context context;
    ArrayList<JzzContactsRoomModel> items;
    /**
     * Must be set through setListener before the first long click or selection-mode tap, since
     * both call it directly.
     */
    public SelectedThemeListener listener;
    /**
     * Starts false in every new adapter, so taps open the detail screen until the first long
     * click.
     */
    boolean selectionMode = false;

    public interface SelectedThemeListener {
        void onItemToggled(List<JzzContactsRoomModel> items, boolean selectionMode, int index, boolean selected);

        void onSelectionModeChanged(boolean selectionMode);
    }

    public SelectedThemeAdapter(Context context, ArrayList<JzzContactsRoomModel> items, boolean selectionModeOn) {
        this.context = context;
        this.items = items;
        new ArrayList<>();


    }

    public void setListener(SelectedThemeListener listener) {
        this.listener = listener;
    }


    @Override
    public SelectedThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View selthemeItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jzzselected_theme_row, parent, false);
        SelectedThemeViewHolder cvh = new SelectedThemeViewHolder(selthemeItemView);
        return cvh;
    }

    /**
     * Sets the name, the tick's visibility from enabled and its drawable from selected on every
     * bind, because holders are recycled.
     */
    @Override
    public void onBindViewHolder(final SelectedThemeViewHolder holder, final int position) {
        holder.nameView.setText(items.get(position).getUserName());

        if (items.get(position).isEnabled()) {
            holder.tickView.setVisibility(View.VISIBLE);
        } else {
            holder.tickView.setVisibility(View.INVISIBLE);
        }
        if (items.get(position).isSelected())
            holder.tickView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick_pink_checked));
        else
            holder.tickView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick_unchecked));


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
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection here swaps the tick drawable rather than its visibility, so the tick
                // still shows only if the row is enabled.
                if (selectionMode){
                    if (!items.get(position).isSelected()) {
                        items.get(position).setSelected(true);
                        listener.onItemToggled(items, selectionMode, position, true);
                        holder.tickView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick_pink_checked));
                    } else {
                        items.get(position).setSelected(false);
                        listener.onItemToggled(items, selectionMode, position, false);
                        holder.tickView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick_unchecked));
                    }
                }else {
                    // Sends the entry's gifPath and gifName as extras under those same keys.
                    Intent intent = new Intent(context, JzzDisplayUserData.class);
                    intent.putExtra("gifPath", items.get(position).getGifPath());
                    intent.putExtra("gifName", items.get(position).getGifName());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only sets flags; nothing is notified, so the ticks on screen change on the next rebind or
     * when the caller notifies. The same holds for deselectAll.
     */
    public void selectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(true);
        }

    }

    /**
     * Clears enabled on every entry and rebinds all rows, hiding every tick; enableAll reverses
     * this.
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
     * The holder's own onClick does nothing; taps are handled by the listeners that
     * onBindViewHolder sets on rowLayout.
     */
    public class SelectedThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        LinearLayout rowLayout;
        ImageView tickView;

        public SelectedThemeViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.userName);
            rowLayout = (LinearLayout) v.findViewById(R.id.layoutList);
            tickView = (ImageView) v.findViewById(R.id.img_tick);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }


    }
}
