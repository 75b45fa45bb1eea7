/*
 * Binds a list of Contact objects to list rows, each showing a name, a phone number and a tick
 * image. Two flags on each contact drive the tick: announce decides whether it is visible, and
 * muted decides whether it is drawn checked or unchecked. The bulk methods rewrite one flag on
 * every contact. A row click flips muted and reports the change through OnContactSelectListener.
 * The adapter keeps the caller's list itself, so the caller sees every change made here.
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

import com.miritra.callerid.name.sms.announcer.free.contacts.Contact;

import androidx.core.content.ContextCompat;

import java.util.List;

public  class ContactListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Contact> contacts;
    /**
     * objects is stored as given, not copied, so changes made to it from outside appear on the
     * next redraw.
     */
    public ContactListAdapter(Context context, List<Contact> objects) {
        this.context = context;
        contacts = objects;
    }

    /**
     * Marks every contact muted but, unlike hideAllTicks and showAllTicks, does not call
     * notifyDataSetChanged, so visible rows keep their old image until the list is redrawn.
     */
    public void selectAll() {
        for(int i=0; i<contacts.size(); i++) {
            contacts.get(i).setMuted(true);
        }
    }

    /**
     * Clearing announce on every contact hides every tick on the redraw that notifyDataSetChanged
     * triggers; the muted flags are left as they are.
     */
    public void hideAllTicks()
    {
        for (int i=0;i<contacts.size(); i++)
        {
            contacts.get(i).setAnnounce(false);
        }
        notifyDataSetChanged();
    }

    public void showAllTicks()
    {
        for (int i=0;i<contacts.size(); i++)
        {
            contacts.get(i).setAnnounce(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears muted on every contact; like selectAll, it leaves the redraw to the caller.
     */
    public void deselectAll() {
        for(int i = 0; i< contacts.size(); i++) {
            contacts.get(i).setMuted(false);
        }
    }

    public interface OnContactSelectListener {
        void onSelectionChanged(List<Contact> items, boolean fromUser,int pos, boolean selected);
    }

     OnContactSelectListener listener;
    public void setOnContactSelectListener(OnContactSelectListener listener){
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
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
        final ViewHolder holder;
        View row = view;
        // A null view means there is no row to recycle, so a new row is inflated and its child
        // views are looked up once and kept in the tag; a recycled row reuses that holder.
        if (row == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(R.layout.list_item_contacts, null, true);

            holder.layout = (LinearLayout) row.findViewById(R.id.layoutList);
            holder.tickImage = (ImageView) row.findViewById(R.id.img_tick);
            holder.contactName = (TextView) row.findViewById(R.id.contact_name);
            holder.phoneNumber = (TextView) row.findViewById(R.id.phone_number);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // For example, announce=false with muted=true gives a checked tick that stays INVISIBLE.
        if(contacts.get(position).isAnnounce())
        {
            holder.tickImage.setVisibility(View.VISIBLE);

        }
        else
        {
            holder.tickImage.setVisibility(View.INVISIBLE);
        }

        if(contacts.get(position).isMuted())
        {
            holder.tickImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick_checked));
        }
        else
        {
            holder.tickImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_tick_unchecked));
        }

        holder.contactName.setText(contacts.get(position).getName());
        holder.phoneNumber.setText(contacts.get(position).getPhone());

        // Flips the muted flag and reports it with fromUser=true. Selecting shows the tick;
        // deselecting shows the unchecked image, visible as the announce flag says. listener must
        // be set before any row is clicked.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            // Because the listener is set again on every bind, it captures the current position
            // and holder, so a recycled row acts on the contact it now shows.
            @Override
            public void onClick(View v) {


                if(!contacts.get(position).isMuted()) {
                    contacts.get(position).setMuted(true);
                    listener.onSelectionChanged(contacts, true, position, true);
                    holder.tickImage.setVisibility(View.VISIBLE);
                    Log.d("testingSelected","select");
                }
                else
                {
                    contacts.get(position).setMuted(false);
                    listener.onSelectionChanged(contacts, true, position, false);
                    holder.tickImage.setVisibility(contacts.get(position).isAnnounce() ? View.VISIBLE : View.INVISIBLE);
                    holder.tickImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick_unchecked));
                    Log.d("testingSelected","unselect");
                }
            }
        });

        return row;
    }

    /**
     * Caches a row's child views so getView does not search the layout again on every bind.
     */
    private static class ViewHolder {
        protected LinearLayout layout;
        protected ImageView tickImage;
        private TextView contactName;
        private TextView phoneNumber;
    }

}
