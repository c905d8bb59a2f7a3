/*
 * Shows one tab of a two-tab contacts screen: position 0 lists allowed contacts with a Block
 * button, and position 1 lists blocked contacts with an Unblock button. The selection is kept in
 * AppData's shared commonAllowContacts list. This fragment only reads that list and clears it
 * after use. After the user confirms, the BlockContacts task moves each chosen contact between the
 * allowed and blocked tables of DatabaseHelper on a worker thread. It then stores the other tab's
 * position under the fragmentAt preference and calls the listener's appsListener. onCreateView
 * must run before onStart, which wires the search box, the keyboard watcher, the select-all box
 * and the empty-state views.
 */
package com.evmero.secureme.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.adapter.BlockCallsAdapter;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.listener.AppsAndGamesListener;
import com.evmero.secureme.listener.RefreshContacts;
import com.evmero.secureme.model.AppData;
import com.evmero.secureme.model.Contacts;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;

import java.util.ArrayList;
import java.util.List;

public class AllowedBlockedCallsFragment extends Fragment implements AppsAndGamesListener, RefreshContacts {
    private int memberUserId;
    /**
     * 0 is the allowed tab and 1 the blocked tab; any other value leaves the adapter unset and the
     * action button hidden.
     */
    private int fragmentPosition;
    private ProgressDialog pd;
    /**
     * Static, so it is shared by all instances and holds the search view from the most recent
     * onCreateView.
     */
    public static SearchView editTextSearchcall;
    private CheckBox selectAllCbx;
    private Button unblockorblockButton;
    private List<Contacts> allowedContacts = new ArrayList<>();
    private BlockCallsAdapter adapter;
    private RecyclerView recyclerView;
    private TextView noContacts;
    private ImageView logoiv;
    private String alertMessage;
    private DatabaseHelper databaseHelper;
    private AppsAndGamesListener listenerCount;
    private LinearLayout searchLayout;
    private RefreshContacts refreshContacts;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * True while the soft keyboard is judged open; set by the layout listener in onStart.
     */
    boolean isKeyBoardVisible;
    private CoordinatorLayout coordinatorLayout_unlock;

    /**
     * Used when the screen is recreated, as after the phone is turned: the tab's position comes
     * back from its arguments, and the listener is the screen.
     */
    public AllowedBlockedCallsFragment() {
    }

    /**
     * The position is also put in the arguments so onCreateView can read it back after the system
     * rebuilds the tab; memberUserId is kept only in the field.
     */
    public AllowedBlockedCallsFragment(int fragmentPosition, int memberUserId) {
        this.fragmentPosition = fragmentPosition;
        this.memberUserId = memberUserId;
        Bundle arguments = new Bundle();
        arguments.putInt("fragmentPosition", fragmentPosition);
        setArguments(arguments);
    }

    /**
     * Must be called before the view is created for this listener to be used; otherwise
     * onCreateView falls back to the hosting activity.
     */
    public void setListener(AppsAndGamesListener listener) {
        this.listenerCount = listener;
        this.refreshContacts = refreshContacts;
    }

    /**
     * A null list is ignored and the previous one kept.
     */
    @Override
    public void refreshContacts(List<Contacts> allowedContacts) {
        if (allowedContacts != null) {
            this.allowedContacts = allowedContacts;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.block_call_fragment, container, false);
        // A null listener marks a tab rebuilt without setListener, so position and listener are
        // taken from the arguments and the hosting activity, which must implement
        // AppsAndGamesListener or the cast throws.
        if (listenerCount == null) {
            fragmentPosition = getArguments().getInt("fragmentPosition");
            listenerCount = (AppsAndGamesListener) getActivity();
        }
        unblockorblockButton = v.findViewById(R.id.unblockorblockButton);
        recyclerView = v.findViewById(R.id.recyclerView);
        coordinatorLayout_unlock = v.findViewById(R.id.coordinatorLayout_unlock);
        noContacts = v.findViewById(R.id.noContacts);
        logoiv = v.findViewById(R.id.logoiv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells the list its own size does not depend on the adapter contents, letting it skip a
        // relayout when items change.
        recyclerView.setHasFixedSize(true);

        editTextSearchcall = v.findViewById(R.id.editText_search);
        selectAllCbx = v.findViewById(R.id.selectAllCbx);
        databaseHelper = new DatabaseHelper(getActivity());
        searchLayout = v.findViewById(R.id.searchLayout);

        sharedPreferences = getActivity().getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();


        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The SearchView's inner text field is looked up by its AppCompat id so the typed text can
        // be recoloured.
        EditText searchPlate = editTextSearchcall.findViewById(androidx.appcompat.R.id.search_src_text);
        searchPlate.setTextColor(getResources().getColor(R.color.darkTheme_Black_White));
        editTextSearchcall.setQueryHint("Search");
        // Any focus change, gained or lost, hides the soft keyboard.
        editTextSearchcall.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            }
        });

        editTextSearchcall.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing before an adapter exists, as with a position other than 0 or 1, throws a
                // NullPointerException that is swallowed, so the query is ignored.
                try {
                    adapter.filter(s);
                } catch (NullPointerException e) {

                }
                // Returning false lets the SearchView apply its default handling as well.
                return false;
            }


        });


        // Starts from the closed state so the button's visibility is set before the first layout
        // pass reports.
        isKeyBoardVisible = false;
        displaykeyboard(isKeyBoardVisible);
        // Runs on every layout pass to judge whether the soft keyboard covers the screen, hiding
        // the action button while it is open.
        coordinatorLayout_unlock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                coordinatorLayout_unlock.getWindowVisibleDisplayFrame(r);
                int screenHeight = coordinatorLayout_unlock.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // More than 15% of the root height hidden counts as open: with a 2000-pixel root,
                // a visible bottom at 1200 gives 800 > 300, so open, while a 100-pixel button bar
                // stays below the limit.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    isKeyBoardVisible = true;
                } else {
                    // keyboard is closed
                    isKeyBoardVisible = false;
                }

                displaykeyboard(isKeyBoardVisible);
            }
        });

        // A new adapter is built and attached on each start, together with the button label and
        // the confirmation text for this tab.
        if (fragmentPosition == 1) {
            unblockorblockButton.setText(getActivity().getResources().getString(R.string.unblock));

            alertMessage = getResources().getString(R.string.unblock_contacts);
            adapter = new BlockCallsAdapter(getActivity(), listenerCount, fragmentPosition,this);
            recyclerView.setAdapter(adapter);
        } else if (fragmentPosition == 0) {
            unblockorblockButton.setText(getActivity().getResources().getString(R.string.block));

            alertMessage = getResources().getString(R.string.block_contacts);
            adapter = new BlockCallsAdapter(getActivity(), listenerCount, fragmentPosition,this);
            recyclerView.setAdapter(adapter);
        }

        unblockorblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragmentPosition == 1) {

                    // The dialog opens only when at least one contact is selected; otherwise a
                    // toast asks for a selection. The two branches differ only in the analytics
                    // event.
                    if (AppData.getInstance().getCommonAllowContacts().size() == 0) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.pleaseSelectContacts), Toast.LENGTH_SHORT).show();
                    } else {
                        showAlertDialog(alertMessage);
                    }

                    FirebaseAnalyticsInstance.sendEvent(getActivity(), getString(R.string.contacts_screen),
                            getString(R.string.unblock_button_clicked));
                } else {

                    if (AppData.getInstance().getCommonAllowContacts().size() == 0) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.pleaseSelectContacts), Toast.LENGTH_SHORT).show();
                    } else {
                        showAlertDialog(alertMessage);
                    }

                    FirebaseAnalyticsInstance.sendEvent(getActivity(), getString(R.string.contacts_screen),
                            getString(R.string.block_button_clicked));
                }
            }
        });

        // Both states are passed to the adapter, but only checking is logged.
        selectAllCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    adapter.selectAllItems(b);
                    FirebaseAnalyticsInstance.sendEvent(getActivity(), getString(R.string.contacts_screen),
                            getString(R.string.selectall_contacts_clicked));
                } else {
                    adapter.selectAllItems(b);
                }

            }
        });

        // Empty state: when the table this tab shows has no rows, the list, search, select-all box
        // and button are hidden, and the message and logo are shown. Only the blocked tab sets the
        // message text here.
        if (fragmentPosition == 1) {
            if (databaseHelper.getAllBlockedContacts().size() == 0) {
                selectAllCbx.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                unblockorblockButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noContacts.setText("No blocked contacts available.");
                noContacts.setVisibility(View.VISIBLE);
                logoiv.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                selectAllCbx.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                unblockorblockButton.setVisibility(View.VISIBLE);
            }
        } else if (fragmentPosition == 0) {
            if (databaseHelper.getAllAllowedContacts().size() == 0) {
                selectAllCbx.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                unblockorblockButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noContacts.setVisibility(View.VISIBLE);
                logoiv.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                selectAllCbx.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                unblockorblockButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks for confirmation in a title-less dialog whose window background is transparent, so only
     * the layout's own background shows.
     */
    private void showAlertDialog(String alertMessage) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.block_contacts_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        // The dialog's views are looked up after show; setContentView has already inflated them.
        dialog.show();

        TextView textViewMessage = dialog.findViewById(R.id.popupTextView);
        Button okbuttton = dialog.findViewById(R.id.yesBtn);
        Button nobutton = dialog.findViewById(R.id.noBtn);
        textViewMessage.setText(alertMessage);

        okbuttton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is checked again when OK is pressed. The dialog closes only once
                // the task is started, and it stays open with a toast if nothing is selected.
                if (fragmentPosition == 0) {
                    //This is for to BLock the selected Contacts
                    if (AppData.getInstance().getCommonAllowContacts().size() > 0) {
                        new BlockContacts().execute();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.pleaseSelectContacts), Toast.LENGTH_SHORT).show();
                    }
                } else if (fragmentPosition == 1) {
                    //This is to Unblock the selected Contacts
                    if (AppData.getInstance().getCommonAllowContacts().size() > 0) {
                        new BlockContacts().execute();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.pleaseSelectContacts), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        nobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Inner class, so it reads fragmentPosition, databaseHelper, the preferences and the views of
     * the fragment that started it.
     */
    private class BlockContacts extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private Context context;
        public List<Contacts> commonAllowContacts;

        public BlockContacts() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so it blocks input until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(getContext(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.rotate_progress_bar));
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getContext().getString(R.string.loaderString));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Position 0 inserts each selected contact into the blocked table and removes it from
            // the allowed table. Position 1 does the reverse. Removal is keyed by name and number.
            if (fragmentPosition == 0) {
                //This is for to BLock the selected Contacts
                if (AppData.getInstance().getCommonAllowContacts().size() > 0) {
                    // The size is read again on each pass. Inserting before removing means a stop
                    // between the two calls leaves the contact in both tables rather than in
                    // neither.
                    for (int i = 0; i < AppData.getInstance().getCommonAllowContacts().size(); i++) {
                        Log.e("allowedContactlist", "~~~~" + AppData.getInstance().getCommonAllowContacts().get(i).getName() +
                                AppData.getInstance().getCommonAllowContacts().get(i).getPhoneNumber());

                        databaseHelper.insertBlockedContacts(AppData.getInstance().getCommonAllowContacts().get(i).getName(), AppData.getInstance().getCommonAllowContacts().get(i).getPhoneNumber());
                        databaseHelper.removeAllowedContacts(AppData.getInstance().getCommonAllowContacts().get(i).getName(), AppData.getInstance().getCommonAllowContacts().get(i).getPhoneNumber());
                    }
                    // Cleared on the worker thread once every row is moved, so the next button
                    // press sees an empty selection.
                    AppData.getInstance().commonAllowContacts.clear();
                }
            } else {
                //This is to Unblock the selected Contacts
                if (AppData.getInstance().getCommonAllowContacts().size() > 0) {
                    for (int i = 0; i < AppData.getInstance().getCommonAllowContacts().size(); i++) {
                        Log.e("blockedContactlist", "~~~~" + AppData.getInstance().getCommonAllowContacts().get(i).getName() +
                                AppData.getInstance().getCommonAllowContacts().get(i).getPhoneNumber());

                        // Mirror of the block loop, with the tables swapped.
                        databaseHelper.insertAllowedContacts(AppData.getInstance().getCommonAllowContacts().get(i).getName(), AppData.getInstance().getCommonAllowContacts().get(i).getPhoneNumber());
                        databaseHelper.removeBlockedContacts(AppData.getInstance().getCommonAllowContacts().get(i).getName(), AppData.getInstance().getCommonAllowContacts().get(i).getPhoneNumber());
                    }
                    AppData.getInstance().commonAllowContacts.clear();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The contacts are moved. A tab that has left its screen, which took its dialog with
            // it, has nothing more to show.
            if (!isAdded()) {
                return;
            }
            // After blocking, 1 is stored under fragmentAt, and after unblocking 0, so the stored
            // value names the tab the moved contacts now belong to.
            if (fragmentPosition == 0) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(getString(R.string.fragmentAt), 1);
                editor.apply();
                Toast.makeText(getActivity(), getActivity().getString(R.string.SelectContactsBlock), Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(getString(R.string.fragmentAt), 0);
                editor.apply();
                Toast.makeText(getActivity(), getActivity().getString(R.string.SelectContactsUnblock), Toast.LENGTH_SHORT).show();
            }
            // listenerCount comes from setListener, or is the screen when the tab was recreated.
            listenerCount.appsListener();
            // If the box was checked, unchecking it fires its listener, which calls
            // selectAllItems(false) on the adapter.
            selectAllCbx.setChecked(false);
            // Dismissal comes last, after the listener call and the checkbox reset.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * While the keyboard is open, the button is always hidden. Once it closes, the button shows
     * only for tab 0 or 1 and only when that tab's table has rows, matching the empty-state rule
     * in onStart.
     */
    private void displaykeyboard(boolean isKeyBoardVisible) {
        if (isKeyBoardVisible) {
            unblockorblockButton.setVisibility(View.GONE);
        } else {
            if (fragmentPosition == 1 || fragmentPosition == 0) {
                if (fragmentPosition == 1) {
                    if (databaseHelper.getAllBlockedContacts().size() == 0) {
                        unblockorblockButton.setVisibility(View.GONE);
                    } else {
                        unblockorblockButton.setVisibility(View.VISIBLE);
                    }
                } else if (fragmentPosition == 0) {
                    if (databaseHelper.getAllAllowedContacts().size() == 0) {
                        unblockorblockButton.setVisibility(View.GONE);
                    } else {
                        unblockorblockButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                unblockorblockButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Required by AppsAndGamesListener; this tab does nothing on either call.
     */
    @Override
    public void appsListener() {

    }

    @Override
    public void appsCount(ImageView imageView, int appsCount, String packageName) {

    }
}
