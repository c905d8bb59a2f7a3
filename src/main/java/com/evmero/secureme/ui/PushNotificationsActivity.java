/*
 * Lists the push messages stored in the database in a RecyclerView, with a placeholder layout and
 * Clear All shown or hidden by whether any are stored. Every change follows one path: the database
 * is changed, then loadNotifications reads every row again into notificationsList and builds a new
 * adapter from it. The unread count "notificationCount" in the "Preference" file is set to 0 on
 * each resume and on each "pushNotification" local broadcast. The receiver is registered in
 * onResume and removed in onPause, so broadcasts update the list only while the screen is in
 * front.
 */
package com.evmero.secureme.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.adapter.NotificationAdapter;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.listener.CategoryAppsListRefreshListener;
import com.evmero.secureme.model.Notifications_Model;

import java.util.ArrayList;

/**
 * The notification inbox: every push message stored by MyFirebaseMessagingService, in the order
 * they arrived. A swipe deletes one message and Clear All deletes them all. Opening the inbox
 * resets the unread count that the launcher's bell shows.
 */
public class PushNotificationsActivity extends AppCompatActivity implements CategoryAppsListRefreshListener {

    private RecyclerView notificationsRecyclerView;
    private View noNotificationsLyt;
    private TextView btnClearAll;
    private DatabaseHelper databaseHelper;
    private SharedPreferences sharedPreferences;
    /**
     * Replaced on each load; onSwiped indexes it by adapter position, so it must be the list the
     * current adapter was built from.
     */
    private ArrayList<Notifications_Model> notificationsList = new ArrayList<>();

    /**
     * A message that arrives while the inbox is open is stored first and then broadcast, so the
     * list is read again on each broadcast.
     */
    private final BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A message seen arriving in the open inbox counts as read, so the count stays 0.
            resetNotificationCount();
            loadNotifications();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_push_notifications_new);

        sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        databaseHelper = new DatabaseHelper(this);

        ImageView backArrow = findViewById(R.id.backArrow);
        notificationsRecyclerView = findViewById(R.id.rv_notification);
        noNotificationsLyt = findViewById(R.id.constnonotifications);
        btnClearAll = findViewById(R.id.btnClearAll);

        notificationsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        backArrow.setOnClickListener(v -> finish());
        btnClearAll.setOnClickListener(v -> {
            // Deletes every stored row; the reload then shows the placeholder and hides this
            // button.
            databaseHelper.deleteNotificationData();
            loadNotifications();
        });

        // Drag directions are 0, so only left or right swipes act, and onMove returning false
        // allows no reordering.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The swiped position maps into notificationsList because the adapter shows that
                // same list; after the delete the whole list is read again and a new adapter set,
                // rather than removing one row from the old one.
                databaseHelper.deleteNotificastionRecord(notificationsList.get(viewHolder.getAdapterPosition()));
                loadNotifications();
            }
        }).attachToRecyclerView(notificationsRecyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; a message that arrives while paused is shown by
        // the reload just below on the next resume.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushNotificationReceiver, new IntentFilter("pushNotification"));
        resetNotificationCount();
        loadNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationReceiver);
    }

    private void resetNotificationCount() {
        // The in-memory value is 0 at once, while apply writes the file in the background.
        sharedPreferences.edit().putInt("notificationCount", 0).apply();
    }

    /**
     * Lists the stored messages in the order they arrived.
     */
    private void loadNotifications() {
        notificationsList = databaseHelper.fetchNotifications();
        // A new adapter is set on each load instead of updating the old one, so it always matches
        // notificationsList.
        notificationsRecyclerView.setAdapter(new NotificationAdapter(this, notificationsList, this));
        // Empty list: only the placeholder is shown; otherwise the list and Clear All are shown
        // and the placeholder is hidden.
        if (notificationsList.isEmpty()) {
            noNotificationsLyt.setVisibility(View.VISIBLE);
            notificationsRecyclerView.setVisibility(View.GONE);
            btnClearAll.setVisibility(View.GONE);
        } else {
            noNotificationsLyt.setVisibility(View.GONE);
            notificationsRecyclerView.setVisibility(View.VISIBLE);
            btnClearAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * NotificationAdapter calls this when a review request was tapped and the back end has no
     * review yet: the app's store page opens so the user can write one.
     */
    @Override
    public void refreshCategoryAppsListener() {
        try {
            // Tries the store app's page first; if no app handles that scheme, the same details
            // page opens as a web address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
}
