/*
 * Shows a list of JzzGifModel entries as contact rows, each with a name, a number and a tick icon,
 * and lets a tap flip that entry's selected flag. The adapter keeps a reference to the caller's
 * list, so flags changed here by the bulk methods or the click handler sit on the same model
 * objects the caller holds. Each tap reports the whole list, the tapped index and the new state to
 * the ContactSelectionListener given through setListener.
 */
package com.miritra.callerid.name.sms.announcer.free.n;

import android.content.Context;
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
import com.miritra.callerid.name.sms.announcer.free.models.JzzGifModel;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {
    Context context;
    ContactSelectionListener listener;
    /**
     * The list passed to the constructor, not a copy, so edits on either side are shared.
     */
    ArrayList<JzzGifModel> items;

    public ContactsAdapter(Context context, ArrayList<JzzGifModel> items, boolean selectionModeOn) {
        this.context = context;
        this.items = items;
        new ArrayList<>();


    }

    public void setListener(ContactSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the full list with each toggle, so a listener can recount the selected entries
     * without tracking them itself.
     */
    public interface ContactSelectionListener {
        void onItemToggled(List<JzzGifModel> contacts, boolean fromUser, int index, boolean selected);

    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contactItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jzzcontacts_list_row, parent, false);
        ContactViewHolder cvh = new ContactViewHolder(contactItemView);
        return cvh;
    }

    /**
     * Every shown property is set on each bind because holders are recycled; the enabled flag
     * decides whether the tick shows at all (INVISIBLE keeps its space), and the selected flag
     * picks the checked or unchecked drawable.
     */
    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {
        holder.nameView.setText(items.get(position).getUser_name());
        holder.numberView.setText(items.get(position).getUser_number());
        if (items.get(position).isEnabled()) {
            holder.tickView.setVisibility(View.VISIBLE);
        } else {
            holder.tickView.setVisibility(View.INVISIBLE);
        }
        if (items.get(position).isSelected())
            holder.tickView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick_pink_checked));
        else
            holder.tickView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick_unchecked));

        // Captures the bind-time position and holder, and writes the new state into the model
        // before calling back.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fromUser argument is always true here, and selected carries the new
                // selected state. The listener must be set before the first click.
                if (!items.get(position).isSelected()) {
                    items.get(position).setSelected(true);
                    listener.onItemToggled(items, true, position, true);
                    holder.tickView.setVisibility(View.VISIBLE);
                    Log.d("testingSelected", "select");
                } else {
                    items.get(position).setSelected(false);
                    listener.onItemToggled(items, true, position, false);
                    // GONE takes the tick out of the layout, unlike the INVISIBLE used for
                    // disabled rows at bind time.
                    holder.tickView.setVisibility(View.GONE);
                    Log.d("testingSelected", "unselect");
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only sets flags; nothing is notified, so the ticks on screen change when rows are next bound
     * or when the caller notifies the adapter.
     */
    public void selectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(true);
        }
    }

    /**
     * Clears enabled on every entry and rebinds all rows, which hides every tick.
     */
    public void disableAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setEnabled(false);
        }

        notifyDataSetChanged();
    }

    /**
     * Shows the tick on every row again, each with the drawable its selected flag picks.
     */
    public void enableAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setEnabled(true);
        }

        notifyDataSetChanged();
    }

    /**
     * Like selectAll, this changes flags only and leaves the refresh to the caller.
     */
    public void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }


    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView numberView;
        LinearLayout rowLayout;
        ImageView tickView;

        ContactViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.userName);
            numberView = (TextView) v.findViewById(R.id.userNumber);
            rowLayout = (LinearLayout) v.findViewById(R.id.layoutList);
            tickView = (ImageView) v.findViewById(R.id.img_tick);
        }


    }
}
