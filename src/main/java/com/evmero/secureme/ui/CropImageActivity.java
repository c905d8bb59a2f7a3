/*
 * Previews a chosen image and, when the user taps Apply, saves it as a background in the category
 * database. If the ISFROMIMAGEURI extra is Home or UserLauncher, only the named group changes.
 * Otherwise the image becomes the default wallpaper in preferences and is written to every group
 * returned by getAllItemsData. Cancel and the back arrow both finish with a failure toast and
 * change nothing.
 */
package com.evmero.secureme.ui;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evmero.secureme.R;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.model.CategoryData;

import java.util.List;

public class CropImageActivity extends AppCompatActivity {
    private ImageView cropImageView;
    private TextView apply, cancel;
    private String imageURI, categoryName, setWallpaperURI, isFrom;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private ImageView iv_backArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        InitUI();
    }

    private void InitUI() {
        cropImageView = findViewById(R.id.cropImageView);
        apply = findViewById(R.id.apply);
        cancel = findViewById(R.id.cancel);
        iv_backArrow = findViewById(R.id.iv_backArrow);
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // All four extras come from the launching intent; IMAGEURI is parsed and shown at once, so
        // callers must supply it.
        if (getIntent() != null) {
            imageURI = getIntent().getStringExtra("IMAGEURI");
            categoryName = getIntent().getStringExtra("categoryName");
            setWallpaperURI = getIntent().getStringExtra("SETWALLPAPERURI");
            isFrom = getIntent().getStringExtra("ISFROMIMAGEURI");

            cropImageView.setImageURI(Uri.parse(imageURI));
        }

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFrom is used directly, so the launching intent must carry ISFROMIMAGEURI; the
                // match ignores case.
                if(isFrom.equalsIgnoreCase("Home") || isFrom.equalsIgnoreCase("UserLauncher") ){
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData c = new CategoryData();
                    c.setCategoryBgImage(imageURI);
                    // Only the background image field is set on c, and updateGroupBgImage applies
                    // it to the group named by categoryName.
                    categoryDbAccess.updateGroupBgImage(c, categoryName);
                }else{
                    // apply updates the in-memory preferences at once, so the read inside the loop
                    // below already returns this imageURI.
                    editor.putString("defaultWallpaperImgPath", imageURI);
                    editor.apply();

                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData c = new CategoryData();
                    // One CategoryData object is reused for every group: with three groups the
                    // loop makes three updates, each naming a different group and the same image
                    // path.
                    List<CategoryData> list = categoryDbAccess.getAllItemsData(CropImageActivity.this);
                    for (int i = 0; i < list.size(); i++) {

                        c.setCategoryBgImage(sharedPreferences.getString("defaultWallpaperImgPath", ""));
                        categoryDbAccess.updateGroupBgImage(c, list.get(i).getCategoryName());
                    }
                }
                // The success toast and finish run for both branches once the updates return.
                Toast.makeText(CropImageActivity.this, getResources().getString(R.string.wallpaperSuccess), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling writes nothing; it shows the failure toast and closes.
                Toast.makeText(CropImageActivity.this, getResources().getString(R.string.wallpaperfailure), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        iv_backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(CropImageActivity.this, getResources().getString(R.string.wallpaperfailure), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
