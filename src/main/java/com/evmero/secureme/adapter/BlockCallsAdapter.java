/*
 * Shows a list of contacts read from DatabaseHelper: allowed contacts when fragmentPosition is 0
 * and blocked contacts when it is 1. Each row has a checkbox, a dial button and a message button.
 * Rows live as SelectedContactItems in itemsList, which is what is displayed, and in itemsList1,
 * which is the full set that filter searches. Tapping a row or its checkbox flips its selected
 * flag and adds or removes a matching Contacts in a selection list. That list is then handed to
 * the AppData singleton through setCommonAllowContacts. filter narrows the visible rows on a
 * worker thread, and selectAllItems reloads the rows from the database with every flag set or
 * cleared.
 */
package com.evmero.secureme.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.listener.AppsAndGamesListener;
import com.evmero.secureme.listener.RefreshContacts;
import com.evmero.secureme.listener.SelectAllRefreshListener;
import com.evmero.secureme.model.AllowedContacts;
import com.evmero.secureme.model.AppData;
import com.evmero.secureme.model.BlockedContacts;
import com.evmero.secureme.model.Contacts;
import com.evmero.secureme.model.SelectedContactItems;
import com.evmero.secureme.model.TotalContacts;
import com.evmero.secureme.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for one tab of the call-blocking screen; fragmentPosition decides which database table
 * feeds the rows and which selection list taps edit.
 */
public class BlockCallsAdapter extends RecyclerView.Adapter<BlockCallsAdapter.ViewHolder> {

    public Context context;
    private List<BlockedContacts> blockedContacts = new ArrayList<>();
    private List<AllowedContacts> allowedContacts = new ArrayList<>();
    private List<TotalContacts> totalContacts = new ArrayList<>();
    /**
     * Rows currently bound to the RecyclerView; getItemCount and every bind read from here, so
     * filter replaces its contents rather than the reference.
     */
    private ArrayList<SelectedContactItems> itemsList = new ArrayList<>();
    /**
     * Unfiltered rows holding the same SelectedContactItems objects as itemsList. A flag set on a
     * visible row is therefore still set here when a filter is later cleared.
     */
    private ArrayList<SelectedContactItems> itemsList1 = new ArrayList<>();
    private SelectAllRefreshListener selectAllRefreshListener;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private DatabaseHelper databaseHelper;
    /**
     * Selection for tab 0: one Contacts per selected allowed-list row, pushed to AppData after
     * each change.
     */
    private List<Contacts> blockedContact = new ArrayList<>();
    /**
     * Selection for tab 1: one Contacts per selected blocked-list row, also pushed through
     * setCommonAllowContacts.
     */
    private List<Contacts> allowedContact = new ArrayList<>();
    private AppsAndGamesListener listenerCount;
    /**
     * Only 0 and 1 load rows; any other value leaves itemsList empty, so getItemCount returns 0
     * and no click branch runs.
     */
    private int fragmentPosition;
    private RefreshContacts refreshContacts;
    /**
     * Counts filter calls. A posted result is applied only if its number still matches this field,
     * so a slow earlier search cannot overwrite the rows of a later one.
     */
    private int filterGeneration;

    public BlockCallsAdapter(Context context, AppsAndGamesListener listenerCount, int fragmentPosition, RefreshContacts refreshContacts) {
        this.context = context;
        this.listenerCount = listenerCount;
        this.fragmentPosition = fragmentPosition;
        this.databaseHelper = new DatabaseHelper(this.context);
        this.refreshContacts = refreshContacts;
        Log.e("position", "~~~~ " + fragmentPosition);
        this.sharedPreferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();

        // Every row starts unselected and both selection lists start empty, so the flags and the
        // selection lists agree from the first bind.
        if (fragmentPosition == 0) {
            allowedContacts = databaseHelper.getAllAllowedContacts();
            // When the database returns null, both row lists stay empty and the tab shows nothing.
            if (allowedContacts != null) {
                for (int i = 0; i < allowedContacts.size(); i++) {
                    SelectedContactItems selectedContactItems = new SelectedContactItems();
                    selectedContactItems.setContactName(allowedContacts.get(i).getName());
                    selectedContactItems.setContactNumber(allowedContacts.get(i).getNumber());
                    selectedContactItems.setItemSelcted(false);
                    itemsList.add(selectedContactItems);
                    // Sorting after each add still leaves itemsList in contactAscComparator order
                    // once the loop ends.
                    Collections.sort(itemsList, Utility.contactAscComparator);
                }
                // Copies references, not rows, so itemsList and itemsList1 share each
                // SelectedContactItems.
                itemsList1.addAll(itemsList);
            }
        } else if (fragmentPosition == 1) {
            blockedContacts = databaseHelper.getAllBlockedContacts();
            if (blockedContacts != null) {
                for (int i = 0; i < blockedContacts.size(); i++) {
                    SelectedContactItems selectedContactItems = new SelectedContactItems();
                    selectedContactItems.setContactName(blockedContacts.get(i).getName());
                    selectedContactItems.setContactNumber(blockedContacts.get(i).getNumber());
                    selectedContactItems.setItemSelcted(false);
                    itemsList.add(selectedContactItems);
                    // Same ordering as the allowed branch, so both tabs list contacts in
                    // contactAscComparator order.
                    Collections.sort(itemsList, Utility.contactAscComparator);
                }
                // Shares the row objects with itemsList, so the search copy and the visible list
                // see the same flags.
                itemsList1.addAll(itemsList);
            }
        }
    }


    /**
     * Every row uses the same layout; there is a single view type.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_total_contacts, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Redraws a row from itemsList and attaches fresh listeners that capture this bind's position.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The checkbox is set explicitly both ways because views are recycled. Leaving it alone
        // would show a previous row's check. When the tab's source list is null, the box is not
        // touched.
        if (fragmentPosition == 0 && allowedContacts != null) {
            if (itemsList.get(position).isItemSelcted()) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }
        } else if (fragmentPosition == 1 && blockedContacts != null) {
            if (itemsList.get(position).isItemSelcted()) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);

            }
        }


        // Name and number come from itemsList, so after filter the row reflects the filtered
        // position, not the original one.
        holder.contactname.setText(itemsList.get(position).getContactName());
        holder.contactnumber.setText(itemsList.get(position).getContactNumber());


        // Each click ends in notifyDataSetChanged, so every row rebinds and gets listeners holding
        // its current position before the next tap.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fragmentPosition == 0) {
                    if (allowedContacts != null) {
                        Contacts contacts = new Contacts();

                        // Example: tapping unselected "Ann, 555" sets its flag and appends
                        // Contacts(Ann, 555) to blockedContact. Tapping it again clears the flag
                        // and drops entries whose phone number equals 555, ignoring case.
                        if (!itemsList.get(position).isItemSelcted()) {
                            itemsList.get(position).setItemSelcted(true);
                            contacts.setName(itemsList.get(position).getContactName());
                            // getContactNumber already feeds setText as text, so String.valueOf
                            // only turns a null into the text "null".
                            contacts.setPhoneNumber(String.valueOf(itemsList.get(position).getContactNumber()));
                            blockedContact.add(contacts);
                            Log.e("BlockContactsAdd", "~~~ " + blockedContact.size());

                        } else {
                            itemsList.get(position).setItemSelcted(false);

                            // Entries are matched by phone number only; the name is not compared.
                            for (int i = 0; i < blockedContact.size(); i++) {
                                if (blockedContact.get(i).getPhoneNumber().equalsIgnoreCase(itemsList.get(position).getContactNumber())) {
                                    blockedContact.remove(i);
                                    Log.e("BlockContactsRemove", "~~~ " + blockedContact.size());
                                }
                            }
                        }
                    }
                    Log.e("BlockContacts", "~~~ " + blockedContact.size());
                    // The whole list is handed to AppData after every toggle. In tab 0 this runs
                    // even when allowedContacts is null and nothing changed.
                    AppData.getInstance().setCommonAllowContacts(blockedContact);
                    notifyDataSetChanged();
                } else if (fragmentPosition == 1 && blockedContacts != null) {
                    Contacts contacts = new Contacts();

                    if (!itemsList.get(position).isItemSelcted()) {
                        itemsList.get(position).setItemSelcted(true);
                        contacts.setName(itemsList.get(position).getContactName());
                        contacts.setPhoneNumber(String.valueOf(itemsList.get(position).getContactNumber()));
                        allowedContact.add(contacts);
                        Log.e("AllowedContactsAdd", "~~~ " + allowedContact.size());
                    } else {
                        itemsList.get(position).setItemSelcted(false);

                        for (int i = 0; i < allowedContact.size(); i++) {
                            // Matches on phone number, ignoring case, as in the tab 0 branch.
                            if (allowedContact.get(i).getPhoneNumber().equalsIgnoreCase(itemsList.get(position).getContactNumber())) {
                                allowedContact.remove(i);
                                Log.e("AllowedContactsRemove", "~~~ " + allowedContact.size());
                            }
                        }
                    }
                    Log.e("AllowedContacts", "~~~ " + allowedContact.size());
                    // Tab 1 uses the same AppData setter as tab 0, so whichever tab last changed
                    // holds the value there.
                    AppData.getInstance().setCommonAllowContacts(allowedContact);
                    // Rebinding makes the checkbox, which flipped itself on click, match the
                    // stored flag again.
                    notifyDataSetChanged();
                }
            }
        });

        // Tapping anywhere on the row repeats the checkbox logic exactly. Both paths must change
        // together or the two kinds of tap will disagree.
        holder.rr_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fragmentPosition == 0) {
                    if (allowedContacts != null) {
                        Contacts contacts = new Contacts();

                        // Same toggle as the checkbox: an unselected row is selected and added to
                        // blockedContact; a selected one is cleared and removed by number.
                        if (!itemsList.get(position).isItemSelcted()) {
                            itemsList.get(position).setItemSelcted(true);
                            contacts.setName(itemsList.get(position).getContactName());
                            contacts.setPhoneNumber(String.valueOf(itemsList.get(position).getContactNumber()));
                            blockedContact.add(contacts);
                            Log.e("BlockContactsAdd", "~~~ " + blockedContact.size());

                        } else {
                            itemsList.get(position).setItemSelcted(false);

                            for (int i = 0; i < blockedContact.size(); i++) {
                                if (blockedContact.get(i).getPhoneNumber().equalsIgnoreCase(itemsList.get(position).getContactNumber())) {
                                    blockedContact.remove(i);
                                    Log.e("BlockContactsRemove", "~~~ " + blockedContact.size());
                                }
                            }
                        }
                    }
                    Log.e("BlockContacts", "~~~ " + blockedContact.size());
                    AppData.getInstance().setCommonAllowContacts(blockedContact);
                    // Rebinding shows the new flag in the checkbox, since a row tap does not touch
                    // the checkbox itself.
                    notifyDataSetChanged();
                } else if (fragmentPosition == 1 && blockedContacts != null) {
                    // Tab 1 row taps edit allowedContact, matching the checkbox branch for this
                    // tab.
                    Contacts contacts = new Contacts();

                    if (!itemsList.get(position).isItemSelcted()) {
                        itemsList.get(position).setItemSelcted(true);
                        contacts.setName(itemsList.get(position).getContactName());
                        contacts.setPhoneNumber(String.valueOf(itemsList.get(position).getContactNumber()));
                        allowedContact.add(contacts);
                        Log.e("AllowedContactsAdd", "~~~ " + allowedContact.size());
                    } else {
                        itemsList.get(position).setItemSelcted(false);

                        for (int i = 0; i < allowedContact.size(); i++) {
                            if (allowedContact.get(i).getPhoneNumber().equalsIgnoreCase(itemsList.get(position).getContactNumber())) {
                                allowedContact.remove(i);
                                Log.e("AllowedContactsRemove", "~~~ " + allowedContact.size());
                            }
                        }
                    }
                    Log.e("AllowedContacts", "~~~ " + allowedContact.size());
                    AppData.getInstance().setCommonAllowContacts(allowedContact);
                    // Pushes the tab 1 selection to AppData and refreshes every row, as the
                    // checkbox path does.
                    notifyDataSetChanged();
                }
            }
        });

        // The number is read from the row's TextView, so it is whatever was last bound there.
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + holder.contactnumber.getText().toString()));
                context.startActivity(intent);
            }
        });

        holder.msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with an sms: URI opens a messaging app addressed to the row's
                // number.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setType("vnd.android-dir/mms-sms");
                // Intent.setData clears any type set earlier, so the intent is resolved from the
                // sms: URI.
                intent.setData(Uri.parse("sms:" + holder.contactnumber.getText().toString()));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The null check is defensive; itemsList is created at construction and only cleared or
        // refilled afterward.
        return itemsList == null ? 0 : itemsList.size();
    }

    /**
     * Looks up each row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView contactname, contactnumber;
        private CheckBox checkbox;
        private ImageView call, msg;
        private CardView cv_contact;
        private RelativeLayout rr_contact;
        private LinearLayout lldialer, ll_contact;

        public ViewHolder(View itemView) {
            super(itemView);

            this.contactname = itemView.findViewById(R.id.tvcontactName);
            this.contactnumber = itemView.findViewById(R.id.tvPhoneNo);
            this.checkbox = itemView.findViewById(R.id.checkbox);
            this.lldialer = itemView.findViewById(R.id.lldialer);
            this.ll_contact = itemView.findViewById(R.id.ll_contact);
            this.call = itemView.findViewById(R.id.call);
            this.msg = itemView.findViewById(R.id.msg);
            this.cv_contact = itemView.findViewById(R.id.cv_contact);
            // rr_contact is the tap target that mirrors the checkbox in onBindViewHolder.
            this.rr_contact = itemView.findViewById(R.id.rr_contact);

        }
    }

    /**
     * Narrows itemsList to rows whose name contains text, ignoring case; the number is not
     * searched. Null or empty text restores every row in ascending order. Matching runs on a new
     * thread, and the result is applied to itemsList on the main looper. Matches keep
     * itemsList1's order, which is already sorted.
     */
    public void filter(final String text) {
        // Snapshot taken on the calling thread so the worker never iterates itemsList1 while
        // selectAllItems clears or refills it.
        final ArrayList<SelectedContactItems> source = new ArrayList<>(itemsList1);
        // Pre-increment stamps this call; any later call bumps the field and makes this result
        // stale.
        final int generation = ++filterGeneration;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<SelectedContactItems> result = new ArrayList<>();
                // Empty text gives back every row. The sort is a safeguard, since itemsList1 is
                // already ordered.
                if (TextUtils.isEmpty(text)) {
                    result.addAll(source);
                    // contactAscComparator is the same ordering used when the rows were first
                    // loaded.
                    Collections.sort(result, Utility.contactAscComparator);
                } else {
                    Log.e("ypp", text + "");
                    for (SelectedContactItems items : source) {
                        // Both sides are lower-cased, so "an" matches "Ann" and "Dana" but not
                        // "Bob". Phone numbers are never tested.
                        if (items.getContactName().toLowerCase().
                                contains(text.toLowerCase())) {
                            Log.e("yppsearch", items.getContactName() + " if " + text);
                            // Keeps the shared row object, so its selected flag survives the
                            // filter.
                            result.add(items);
                        }
                    }
                }
                // Post an action to the main UI thread
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Perform UI updates here
                        if (generation != filterGeneration) {
                            // A newer filter call is pending or already applied, so this result is
                            // discarded.
                            return;
                        }
                        // Replaced in place on the main thread, just before notifyDataSetChanged,
                        // so the RecyclerView never sees the list change between notifications.
                        itemsList.clear();
                        itemsList.addAll(result);
                        notifyDataSetChanged();
                    }
                });
            }
        });
        // Each call starts its own thread; the generation check, not thread order, decides which
        // result lands.
        thread.start();
    }

    /**
     * Rebuilds the current tab from the database, so any filter text stops applying and all rows
     * show again. True selects every row and fills the tab's selection list; false clears every
     * flag and leaves the list empty. Both push the list to AppData.
     */
    public void selectAllItems(boolean isSelectItem) {

        if (itemsList != null) {
            if (isSelectItem) {

                if (fragmentPosition == 0) {

                    // All three lists are cleared before reloading so repeated calls do not stack
                    // duplicate rows or selections.
                    itemsList.clear();
                    itemsList1.clear();
                    blockedContact.clear();

                    // When this returns null, the lists stay empty and AppData is not updated, so
                    // it keeps its previous selection.
                    allowedContacts = databaseHelper.getAllAllowedContacts();
                    if (allowedContacts != null) {
                        for (int i = 0; i < allowedContacts.size(); i++) {
                            SelectedContactItems selectedContactItems = new SelectedContactItems();
                            Contacts contacts1 = new Contacts();

                            selectedContactItems.setContactName(allowedContacts.get(i).getName());
                            selectedContactItems.setContactNumber(allowedContacts.get(i).getNumber());
                            // The flag and the selection entry are set together, keeping the
                            // checkbox state and blockedContact in step.
                            selectedContactItems.setItemSelcted(true);

                            itemsList.add(selectedContactItems);

                            contacts1.setName(allowedContacts.get(i).getName());
                            contacts1.setPhoneNumber(allowedContacts.get(i).getNumber());

                            // One Contacts per database row. Example: three allowed contacts leave
                            // blockedContact with size 3 and three checked rows.
                            blockedContact.add(contacts1);
                            Collections.sort(itemsList, Utility.contactAscComparator);
                        }
                        // itemsList1 is refilled from the new rows so a later filter searches the
                        // reloaded data.
                        itemsList1.addAll(itemsList);
                        AppData.getInstance().setCommonAllowContacts(blockedContact);
                    }

                } else if (fragmentPosition == 1) {

                    // Tab 1 reloads blocked contacts the same way and fills allowedContact
                    // instead.
                    itemsList.clear();
                    itemsList1.clear();
                    allowedContact.clear();

                    blockedContacts = databaseHelper.getAllBlockedContacts();
                    if (blockedContacts != null) {
                        for (int i = 0; i < blockedContacts.size(); i++) {
                            SelectedContactItems selectedContactItems = new SelectedContactItems();
                            Contacts contacts1 = new Contacts();

                            selectedContactItems.setContactName(blockedContacts.get(i).getName());
                            selectedContactItems.setContactNumber(blockedContacts.get(i).getNumber());
                            selectedContactItems.setItemSelcted(true);

                            itemsList.add(selectedContactItems);
                            Collections.sort(itemsList, Utility.contactAscComparator);

                            contacts1.setName(blockedContacts.get(i).getName());
                            contacts1.setPhoneNumber(blockedContacts.get(i).getNumber());

                            // Every blocked row becomes a selected Contacts in allowedContact.
                            allowedContact.add(contacts1);
                            Collections.sort(itemsList, Utility.contactAscComparator);
                        }
                        itemsList1.addAll(itemsList);
                        // Passes the full tab 1 selection to AppData.
                        AppData.getInstance().setCommonAllowContacts(allowedContact);
                    }

                }
            } else {
                // Deselect path: rows are rebuilt with cleared flags, and the selection list was
                // cleared just before, so it ends empty.
                if (fragmentPosition == 0) {

                    itemsList.clear();
                    itemsList1.clear();
                    blockedContact.clear();

                    allowedContacts = databaseHelper.getAllAllowedContacts();
                    if (allowedContacts != null) {
                        for (int i = 0; i < allowedContacts.size(); i++) {
                            SelectedContactItems selectedContactItems = new SelectedContactItems();
                            Contacts contacts1 = new Contacts();

                            selectedContactItems.setContactName(allowedContacts.get(i).getName());
                            selectedContactItems.setContactNumber(allowedContacts.get(i).getNumber());
                            selectedContactItems.setItemSelcted(false);

                            itemsList.add(selectedContactItems);

                            contacts1.setName(allowedContacts.get(i).getName());
                            contacts1.setPhoneNumber(allowedContacts.get(i).getNumber());

                            blockedContact.remove(contacts1);
                            Collections.sort(itemsList, Utility.contactAscComparator);
                        }
                        itemsList1.addAll(itemsList);
                        // Publishes the now-empty tab 0 selection to AppData.
                        AppData.getInstance().setCommonAllowContacts(blockedContact);
                    }

                } else if (fragmentPosition == 1) {

                    // Tab 1 deselect follows the same steps as tab 0.
                    itemsList.clear();
                    itemsList1.clear();
                    allowedContact.clear();

                    blockedContacts = databaseHelper.getAllBlockedContacts();
                    if (blockedContacts != null) {
                        for (int i = 0; i < blockedContacts.size(); i++) {
                            SelectedContactItems selectedContactItems = new SelectedContactItems();
                            Contacts contacts1 = new Contacts();

                            selectedContactItems.setContactName(blockedContacts.get(i).getName());
                            selectedContactItems.setContactNumber(blockedContacts.get(i).getNumber());
                            selectedContactItems.setItemSelcted(false);

                            itemsList.add(selectedContactItems);

                            contacts1.setName(blockedContacts.get(i).getName());
                            contacts1.setPhoneNumber(blockedContacts.get(i).getNumber());

                            allowedContact.remove(contacts1);
                            Collections.sort(itemsList, Utility.contactAscComparator);
                        }
                        itemsList1.addAll(itemsList);
                        // AppData receives the empty tab 1 selection.
                        AppData.getInstance().setCommonAllowContacts(allowedContact);
                    }

                }
            }
            // One full refresh covers every branch, since row contents, order and flags may all
            // have changed.
            notifyDataSetChanged();
        }

    }
}
