/*
 * Lets the user pick apps for a new group, or change an existing group's apps, on swipeable pages
 * of 16, then moves on to naming the group. onCreate prepares shared preferences before it builds
 * the pager: it sets selectAll to true and, in edit mode, replaces selectedAppsSet with the
 * group's stored apps. The Next button reads selectedAppsSet from preferences at the moment of the
 * click. The activity passes itself to DetailScreenAppsAdapter as the SelectAllListener, so the
 * adapter can flip the select-all label.
 */
package com.evmero.secureme.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;
import com.evmero.secureme.R;
import com.evmero.secureme.adapter.DetailScreenAppsAdapter;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.listener.SelectAllListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CreateGroupActivity extends AppCompatActivity implements SelectAllListener {
    private String activityFrom, categoryName;
    private Set<String> totalappset;
    private SharedPreferences sharedPreferences;
    private Set<String> selectedAppsSet;
    private TextView selectAllTv;
    private SelectAllListener selectAllListener;
    private DetailScreenAppsAdapter pagerAdapter;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group_latest);
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);

        // commit writes synchronously, so the flag is already stored when the pager adapter is
        // created further down.
        editor = sharedPreferences.edit();
        editor.putBoolean("selectAll", true);
        editor.commit();

        selectAllListener = this;
        ViewPager2 viewPager = findViewById(R.id.viewPager);
        DotsIndicator dotsIndicator = findViewById(R.id.dotsIndicator);
        Button nextButton = findViewById(R.id.nextButton);
        TextView dashBoardText = findViewById(R.id.dashBoardText);
        selectAllTv = findViewById(R.id.selectAllTv);

        try {
            Intent intent = getIntent();
            activityFrom = intent.getStringExtra("activityFrom");
            categoryName = intent.getStringExtra("categoryAppsName");
            Log.e("CreateGroupActivity", "onCreate:activityFrom " + activityFrom);
            Log.e("CreateGroupActivity", "onCreate:categoryName " + categoryName);
            // Only the fromGroupPermission caller, matched case-insensitively, enters edit mode; a
            // missing or different activityFrom leaves selectedAppsSet in preferences as it was.
            if (activityFrom != null && activityFrom.equalsIgnoreCase("fromGroupPermission")) {
                dashBoardText.setText("Edit Group");
                CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                String appsColum = categoryDbAccess.getAppsList(categoryName);
                Set<String> categoryAppsHashSet = new HashSet<>();
                if (appsColum != null) {
                    // The stored list is a bracketed, comma-separated string: "[com.a, com.b]"
                    // splits into "[com.a" and " com.b]", and stripping brackets and spaces gives
                    // com.a and com.b; empty tokens, such as the one "[]" produces, are dropped.
                    String[] split = appsColum.split(",");
                    for (String i : split) {
                        String app = i.replace("[", "").replace("]", "").replace(" ", "");
                        if (!app.isEmpty()) {
                            categoryAppsHashSet.add(app);
                        }
                    }
                }
                // Replaces any earlier selection with exactly the group's apps, and commit makes
                // the write visible to the read on the next line.
                editor.putStringSet("selectedAppsSet", categoryAppsHashSet);
                editor.commit();
                selectedAppsSet = sharedPreferences.getStringSet("selectedAppsSet", new HashSet<>());
                Log.e("selectedAppsSet", "selectedAppsSet: " + selectedAppsSet);
            }
        } catch (Exception e) {
            // A failure while loading the group is only printed, and the screen is still built
            // from totalAppsSet.
            e.printStackTrace();
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads preferences instead of the field, so any selection stored after onCreate
                // is the one checked; an empty set stops navigation with a toast.
                selectedAppsSet = sharedPreferences.getStringSet("selectedAppsSet", new HashSet<>());

                if (selectedAppsSet.isEmpty()) {
                    Toast.makeText(CreateGroupActivity.this, "Please Select At Least One App", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(CreateGroupActivity.this, EnterGroupNameActivity.class);
                    // The edit-mode extras are passed on so the naming screen knows which group it
                    // edits; a new group gets no extras.
                    if (activityFrom != null && activityFrom.equalsIgnoreCase("fromGroupPermission")) {
                        intent.putExtra("activityFrom", "fromGroupPermission");
                        intent.putExtra("categoryAppsName", categoryName);
                    }
                    startActivity(intent);
                }
            }
        });

        selectAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter is created at the end of onCreate; the check skips the call while it
                // is unset.
                if (pagerAdapter != null) {
                    pagerAdapter.selectAll();
                }
            }
        });
        // Expects totalAppsSet to have been stored earlier; the pages follow the set's iteration
        // order, not any sort.
        totalappset = sharedPreferences.getStringSet("totalAppsSet", null);
        List<String> selectedAppsList = new ArrayList<>(totalappset);
        Log.e("CreateGroupActivity", "totalAppsSet size: " + totalappset.size());
        final int pageSize = 16;
        int startIndex = 0;
        int endIndex;

        List<List<String>> pages = new ArrayList<>();
        // Cuts the list into views of at most 16 items: 35 apps give subLists 0-16, 16-32 and
        // 32-35, so three pages, while zero apps give no pages.
        while (startIndex < selectedAppsList.size()) {
            endIndex = startIndex + pageSize;
            List<String> page = selectedAppsList.subList(startIndex, Math.min(endIndex, selectedAppsList.size()));
            pages.add(page);
            startIndex = endIndex;
        }
        Log.e("TAG", "pages: " + pages.size());
        pagerAdapter = new DetailScreenAppsAdapter(pages, categoryName, this, selectAllListener);
        viewPager.setAdapter(pagerAdapter);
        // Dots are attached only when there are two or more pages; with one page or none they are
        // hidden.
        if (pages.size() > 1) {
            dotsIndicator.setViewPager2(viewPager);
        } else {
            dotsIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the label between its two texts; any text other than exactly Select All becomes Select
     * All.
     */
    @Override
    public void refreshSelectAllListener() {
        Log.e("TAG", "refreshSelectAllListener: " + selectAllTv.getText());
        if (selectAllTv.getText().equals("Select All")) {
            selectAllTv.setText("Unselect All");
        } else {
            selectAllTv.setText("Select All");
        }
    }
}
