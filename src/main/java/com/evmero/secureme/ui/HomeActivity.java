package com.evmero.secureme.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.adapter.GridViewCategoryAdapterNew;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.listener.CategoryListRefreshListener;
import com.evmero.secureme.listener.GroupBgListener;
import com.evmero.secureme.model.CategoryData;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The admin's home: lists every group through GridViewCategoryAdapterNew, creates new groups,
 * sets a group's background from a picked image, and opens the other screens from its menu.
 */
public class HomeActivity extends AppCompatActivity implements CategoryListRefreshListener, GroupBgListener {

    private static final int PICK_GROUP_BG = 1;
    private static final String GROUP_BG_CATEGORY_NAME = "groupBgCategoryName";
    private RecyclerView categorysRecyclerView;
    private TextView noGroupsText;
    private GridViewCategoryAdapterNew gridViewCategoryAdapter;
    private CategoryDbAccess categoryDbAccess;
    private SharedPreferences.Editor editor;
    /**
     * The group whose wallpaper icon was tapped last, kept until the picked image comes back.
     */
    private String groupBgCategoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_home_latest);

        editor = getSharedPreferences("Preference", Context.MODE_PRIVATE).edit();
        categoryDbAccess = new CategoryDbAccess();
        if (savedInstanceState != null) {
            groupBgCategoryName = savedInstanceState.getString(GROUP_BG_CATEGORY_NAME);
        }

        categorysRecyclerView = findViewById(R.id.categorys_rv);
        noGroupsText = findViewById(R.id.noGroupsText);
        FloatingActionButton fab = findViewById(R.id.fab);
        TextView fabCreateGroupText = findViewById(R.id.fabCreateGroupText);
        ImageView menuIcon = findViewById(R.id.menu_icon);

        categorysRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        gridViewCategoryAdapter = new GridViewCategoryAdapterNew(this, new ArrayList<>(), this, this);
        categorysRecyclerView.setAdapter(gridViewCategoryAdapter);
        // The adapter reloads the list itself after a rename or a delete, so the empty text
        // follows every change of the list, not only this screen's own reloads.
        gridViewCategoryAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                noGroupsValidation();
            }
        });

        fab.setOnClickListener(v -> createGroup());
        fabCreateGroupText.setOnClickListener(v -> createGroup());
        menuIcon.setOnClickListener(this::showHomeMenu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Groups are created, edited and deleted on other screens, so the list is read again each
        // time this screen comes back.
        refreshCategorysListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(GROUP_BG_CATEGORY_NAME, groupBgCategoryName);
    }

    @Override
    public void refreshCategorysListener() {
        List<CategoryData> categoryList = categoryDbAccess.getAllItemsData(this);
        gridViewCategoryAdapter.refreshCategoryList(categoryList);
    }

    private void noGroupsValidation() {
        if (gridViewCategoryAdapter.getItemCount() == 0) {
            noGroupsText.setVisibility(View.VISIBLE);
            categorysRecyclerView.setVisibility(View.GONE);
        } else {
            noGroupsText.setVisibility(View.GONE);
            categorysRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * CreateGroupActivity keeps the stored selection when it builds a new group, so the selection
     * is emptied first and the new group starts with no app ticked.
     */
    private void createGroup() {
        editor.putStringSet("selectedAppsSet", new HashSet<>());
        editor.commit();
        startActivity(new Intent(HomeActivity.this, CreateGroupActivity.class));
    }

    /**
     * The adapter's wallpaper icon calls this with the group's name, then setGroupBgView.
     */
    @Override
    public void setGroupBg(String categoryName) {
        groupBgCategoryName = categoryName;
    }

    /**
     * Opens the system image picker. The picked image goes to CropImageActivity, which stores it
     * as the background of the group named in setGroupBg.
     */
    @Override
    public void setGroupBgView(View v, int px) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, PICK_GROUP_BG);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.wallpaperfailure), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_GROUP_BG && resultCode == RESULT_OK && data != null && data.getData() != null
                && groupBgCategoryName != null) {
            Uri imageUri = data.getData();
            // The group rows read the image again on every bind, also after a restart, so the
            // read grant is kept.
            try {
                getContentResolver().takePersistableUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(HomeActivity.this, CropImageActivity.class);
            intent.putExtra("IMAGEURI", imageUri.toString());
            intent.putExtra("ISFROMIMAGEURI", "Home");
            intent.putExtra("categoryName", groupBgCategoryName);
            startActivity(intent);
        }
    }

    private void showHomeMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.home_menu, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.darkmode).setChecked(MyApp.getInstance().isNightModeEnabled());
        if (getString(R.string.pattern).equalsIgnoreCase(getSharedPreferences("Preference", Context.MODE_PRIVATE).getString("lockType", ""))) {
            popupMenu.getMenu().findItem(R.id.lyt_changepin).setTitle(R.string.Change_Pattern);
        }
        popupMenu.setOnMenuItemClickListener(this::onHomeMenuItemClick);
        popupMenu.show();
    }

    private boolean onHomeMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.setWallpaper) {
            // Opened without extras, the wallpaper screen applies the picture to every group.
            editor.putInt("fromSplash", 0);
            editor.putBoolean("setWallpaperAccess", false);
            editor.commit();
            startActivity(new Intent(HomeActivity.this, SetWallpapersActivity.class));
        } else if (id == R.id.contact_blocker) {
            startActivity(new Intent(HomeActivity.this, BlockCallsActivity.class));
        } else if (id == R.id.securitySettings) {
            startActivity(new Intent(HomeActivity.this, OptionsActivity.class));
        } else if (id == R.id.themes) {
            startActivity(new Intent(HomeActivity.this, ThemesActivity.class));
        } else if (id == R.id.lyt_changepin) {
            startActivity(new Intent(HomeActivity.this, ChangePinPatternActivity.class));
        } else if (id == R.id.lyt_changeemail) {
            startActivity(new Intent(HomeActivity.this, ChangeEmailIDActivity.class));
        } else if (id == R.id.payment) {
            startActivity(new Intent(HomeActivity.this, PaymentActivity.class));
        } else if (id == R.id.tutorials) {
            Intent intent = new Intent(HomeActivity.this, TutorialScreenNew.class);
            intent.putExtra("activityFrom", "Tutorials");
            startActivity(intent);
        } else if (id == R.id.aboutUs) {
            startActivity(new Intent(HomeActivity.this, AboutUs.class));
        } else if (id == R.id.contactUs) {
            startActivity(new Intent(HomeActivity.this, NewFeedbackActivity.class));
        } else if (id == R.id.darkmode) {
            boolean nightMode = !MyApp.getInstance().isNightModeEnabled();
            MyApp.getInstance().setIsNightModeEnabled(nightMode);
            AppCompatDelegate.setDefaultNightMode(nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        } else if (id == R.id.exit) {
            // The hint explains leaving, then opens the system's default home app setting.
            Intent intent = new Intent(HomeActivity.this, HintScreenActivity.class);
            intent.putExtra("TRANSPARENTHINTFROM", "Home_Exit");
            startActivity(intent);
        } else {
            return false;
        }
        return true;
    }
}
