/*
 * Shows call records in a RecyclerView, in the reverse of the order they are given. Each row shows
 * the contact name or number, the number, a formatted date, an hh : mm : ss duration and a
 * call-type icon. onBindViewHolder fills a row from the record at its position, using getDate and
 * getDurationString to format values. It also wires the row's call button to open the dialer with
 * that row's number. filterList swaps in another list and redraws, and getContactName looks up a
 * contact name for a number.
 */
package com.evmero.secureme.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.model.Contacts;
import com.evmero.secureme.model.call_history_model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryAdapter.ViewHolder> {

    /**
     * Records shown, in row order. The constructor keeps the caller's list object itself rather
     * than a copy, and filterList replaces it outright.
     */
    ArrayList<call_history_model> contacts_list=new ArrayList<>();
    Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView contactname;
        public ImageView calltype;
        public TextView date_time;
        public TextView duration;
        public ImageView log_call;
        public TextView tv_contact_number;

        public ViewHolder(View itemView) {
            super(itemView);
            contactname = (TextView) itemView.findViewById(R.id.tv_contactname_number);
            calltype = (ImageView) itemView.findViewById(R.id.incoming_outgoing);
            date_time = (TextView) itemView.findViewById(R.id.date_time);
            duration = (TextView) itemView.findViewById(R.id.duration);
            log_call=(ImageView)itemView.findViewById(R.id.log_call);
            tv_contact_number=(TextView)itemView.findViewById(R.id.tv_contact_number);
        }

    }

    /**
     * Reverses the given list in place before showing it, so the caller's list is reversed as
     * well. A list held oldest-first is therefore shown newest-first.
     */
    public CallHistoryAdapter(Context context,ArrayList<call_history_model> contacts_list) {
        this.contacts_list=contacts_list;
        Collections.reverse(contacts_list);
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View contactView = inflater.inflate(R.layout.contacts_row_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        ArrayList<Contacts> contactarraylist = new ArrayList<>();
        DatabaseHelper db_history=new DatabaseHelper(context);
        List<String> allcontacts=new ArrayList<>();
        allcontacts.clear();
        Cursor phone = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (phone.moveToNext()) {
            Contacts contacts=new Contacts();
            String name=phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            contacts.setName(name);
            contacts.setPhoneNumber(phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            allcontacts.add(phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

        }
        phone.close();

        db_history.getAllTotalContacts();

        Contacts contact=new Contacts();

        // A record with a null name shows its number in the name field instead.
        if(contacts_list.get(position).getContactname()!=null) {
            holder.contactname.setText(contacts_list.get(position).getContactname());
        }else{
            holder.contactname.setText(contacts_list.get(position).getPhNumber());
        }

        // getCalldate is in milliseconds. Dividing by 1000 here and multiplying by 1000 in getDate
        // drops the sub-second part, so 1700000000123 is formatted as 1700000000000.
        holder.date_time.setText(getDate(Long.valueOf(contacts_list.get(position).getCalldate()/1000)));

        // The duration is treated as a whole number of seconds and split into hours, minutes and
        // seconds by getDurationString.
        holder.duration.setText(getDurationString(Integer.valueOf(contacts_list.get(position).getCallDuration())));
        holder.tv_contact_number.setText(contacts_list.get(position).getPhNumber());


        // Only OUTGOING, INCOMING and MISSED, compared ignoring case, set an icon. A null or any
        // other type sets no image, so the ImageView keeps whatever it showed before.
        if(contacts_list.get(position).getCallType()!=null){
            if(contacts_list.get(position).getCallType().equalsIgnoreCase("OUTGOING")){
                holder.calltype.setImageResource(R.drawable.ic_out_going);
            }else if(contacts_list.get(position).getCallType().equalsIgnoreCase("INCOMING")){
                holder.calltype.setImageResource(R.drawable.ic_incoming);
            }else if(contacts_list.get(position).getCallType().equalsIgnoreCase("MISSED")){
                holder.calltype.setImageResource(R.drawable.ic_missed);
            }
        }

        // The number is read from the row's TextView when the button is clicked, not when the row
        // is bound. ACTION_DIAL opens the dialer with the number filled in and does not place the
        // call.
        holder.log_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + holder.tv_contact_number.getText().toString()));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return contacts_list.size();
    }


    /**
     * Queries the PhoneLookup filter URI with the encoded number and returns the display name of
     * the first matching row. Returns an empty string when the query gives a null cursor or no
     * rows.
     */
    public String getContactName(final String phoneNumber, Context context)
    {
        Uri uri= Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));

        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

        String contactName="";
        Cursor cursor= context.getContentResolver().query(uri,projection,null,null,null);

        if (cursor != null) {
            if(cursor.moveToFirst()) {
                contactName=cursor.getString(0);
            }
            cursor.close();
        }

        return contactName;
    }

    /**
     * Takes seconds, not milliseconds, and multiplies back to milliseconds before formatting. The
     * output is month-day-year with a 12-hour clock and an AM/PM marker.
     */
    private String getDate(long milliSeconds) {

        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(milliSeconds*1000L);

        // formats the date and time
        return DateFormat.format("MM-dd-yyyy hh:mm aa", calendar).toString();
    }
    /**
     * Splits a count of seconds into three parts. For 3725: hours = 3725 / 3600 = 1, minutes =
     * (3725 % 3600) / 60 = 125 / 60 = 2, seconds = 3725 % 60 = 5, giving "01 : 02 : 05".
     */
    private String getDurationString(int seconds) {

        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        return twoDigitString(hours) + " : " + twoDigitString(minutes) + " : "
                + twoDigitString(seconds);
    }
    /**
     * Pads values 0 to 9 with a leading zero. Values of 10 or more are returned unchanged, so 100
     * hours stays "100".
     */
    private String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    /**
     * Replaces the list with the given one as is, without the reversal the constructor applies,
     * and redraws every row.
     */
    public void filterList(ArrayList<call_history_model> filteredList) {
        contacts_list = filteredList;
        notifyDataSetChanged();
    }

}
