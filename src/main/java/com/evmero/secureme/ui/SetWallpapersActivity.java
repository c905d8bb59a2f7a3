/*
 * Lets the user pick a wallpaper image and passes a cropped copy to the next screen. Tapping the
 * main layout asks for storage permissions, and the permission callback opens a popup offering the
 * device's current wallpaper (hidden on Android 13 and newer) or a gallery pick. Either source can
 * go through a square UCrop crop. Around starting that crop, the code stores in the "Wallpaper"
 * preference whether the image targets one group or all groups, and the crop result handler reads
 * it back to choose the extras sent to CropImageActivity. All steps share one SharedPreferences
 * file and its editor, opened in onCreate, plus the popup held in the dialog field.
 */
package com.evmero.secureme.ui;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.evmero.secureme.R;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.model.CategoryData;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Handles its own clicks: onClick switches on view ids for both the activity layout and the popup,
 * so the popup's views share this one listener.
 */
public class SetWallpapersActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String EXTRA_URI = "https://pp.vk.me/c637119/v637119751/248d1/6dd4IPXWwzI.jpg";
    private static final int RESULT_LOAD_IMG = 1;
    /**
     * Request code whose result writes the crop output into the current group's background image
     * in the category database.
     */
    private static final int WALLPAPER = 1001;
    /**
     * Latest copy of the launching intent's extras, re-read before each lookup of
     * wallpaperPermission.
     */
    private Bundle bundle;
    /**
     * Popup built by showAlertDialog; stays null until the permission callback first shows it.
     */
    private Dialog dialog;
    /**
     * Editor over the "Preference" file; every handler writes its flags through it and applies
     * right away.
     */
    private SharedPreferences.Editor editor;
    private Uri imageUri;
    /**
     * Value of the ISFROMIMAGEURI extra, forwarded to CropImageActivity for single-group crops;
     * null when the extra is absent.
     */
    private String isFrom;
    private SharedPreferences sharedPreferences;
    /**
     * When this equals "1" ignoring case, the choice is recorded as IndividualGroupWallpaper.
     */
    private String wallpaperPermission;

    /**
     * Title whose wording onResume switches between the singular and plural of group.
     */
    TextView wallpaperText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app-wide night-mode choice before the layout is inflated; 2 and 1 are
        // AppCompatDelegate's night-yes and night-no modes.
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(2);
        } else {
            AppCompatDelegate.setDefaultNightMode(1);
        }
        setContentView(R.layout.activity_set_wallpaper_new);
        ConstraintLayout setWallpapersLyt = (ConstraintLayout) findViewById(R.id.setWallpaperLyt);
        ImageView backArrow = (ImageView) findViewById(R.id.backArrow);
        wallpaperText=(TextView) findViewById(R.id.titleTextView);
        setWallpapersLyt.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        // The local variable and the field both refer to the one private "Preference" file;
        // onResume and every click and result handler depend on it being set here.
        SharedPreferences sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        this.sharedPreferences = sharedPreferences;
        this.editor = sharedPreferences.edit();
        // A fromSplash value of 1 hides the set-wallpaper button; several result handlers reset it
        // to 0 once a wallpaper is saved.
        if (this.sharedPreferences.getInt("fromSplash", 0) == 1) {
            setWallpapersLyt.setVisibility(View.GONE);
        }
        if (getIntent() != null) {
            // Read once here so single-group crops can tell CropImageActivity where the flow
            // started.
            this.isFrom = getIntent().getStringExtra("ISFROMIMAGEURI");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds the source-choice popup and routes its three views to onClick. Any failure while
     * building it is printed, and the popup then does not appear.
     */
    private void showAlertDialog() {
        try {
            Dialog dialog = new Dialog(this);
            this.dialog = dialog;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.setContentView(R.layout.set_wallpaper_popup_new);
            // ColorDrawable(0) is fully transparent, so only the popup layout's own shapes are
            // visible.
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.dialog.setCanceledOnTouchOutside(true);
            this.dialog.setCancelable(true);
            this.dialog.show();
            Button cancelBtn = (Button) this.dialog.findViewById(R.id.cancelBtn);
            CardView defaultWallPapCV = (CardView) this.dialog.findViewById(R.id.defaultCV);
            CardView galleryCV = (CardView) this.dialog.findViewById(R.id.galleryCV);
            cancelBtn.setOnClickListener(this);
            defaultWallPapCV.setOnClickListener(this);
            galleryCV.setOnClickListener(this);
            // From Android 13 (TIRAMISU) on, the current-wallpaper card is hidden, leaving only
            // the gallery and cancel choices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                defaultWallPapCV.setVisibility(View.GONE);
            } else {
                defaultWallPapCV.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backArrow:
                FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.setwallpaper_screen), getString(R.string.setwallpaper_cancelbutton_cliked));
                finish();
                return;
            case R.id.cancelBtn:
                // The popup can already be gone if it was cancelled by a touch outside, so it is
                // dismissed only while showing.
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                // Cancelling resets PermissionGranted to false, the same value each successful
                // result handler writes.
                this.editor.putBoolean("PermissionGranted", false);
                this.editor.apply();
                return;
            case R.id.defaultCV:
                // Takes the device's current wallpaper as a bitmap; the cast requires
                // WallpaperManager to hand back a BitmapDrawable.
                Bitmap bitmap = ((BitmapDrawable) WallpaperManager.getInstance(this).getDrawable()).getBitmap();
                // The pattern yyyyMMdd_HHmmss gives a sortable 15-character stamp, shared by the
                // temp file name and the crop output name.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                String imageFileName = "IMG_" + timeStamp + "_";
                File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file;
                try {
                    // createTempFile adds a random part and .jpg to the IMG_ prefix inside the
                    // app-specific Pictures folder, so two taps in the same second still get
                    // distinct files.
                    file = File.createTempFile(imageFileName, ".jpg", storageDir);
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
                // Asks the media scanner to index the file; the empty listener ignores the
                // completion callback.
                MediaScannerConnection.scanFile(this, new String[]{Objects.requireNonNull(file).toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // Writes the bitmap as JPEG at quality 100. An I/O failure is printed, and the
                    // crop below still starts from whatever the file holds.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                Uri mImageUri = Uri.fromFile(file);
                Bundle extras = getIntent().getExtras();
                this.bundle = extras;
                // With launch extras, only a wallpaperPermission of "1" starts a crop, recorded as
                // IndividualGroupWallpaper, and any other value returns without cropping. Without
                // extras, the crop runs and the choice is recorded as AllGroupWallpaper.
                if (extras != null) {
                    this.wallpaperPermission = extras.getString("wallpaperPermission");
                    if ("1".equalsIgnoreCase(this.wallpaperPermission)) {
                        this.editor.putString("Wallpaper", "IndividualGroupWallpaper");
                        this.editor.apply();
                        // Square crop capped at 450x450 and written to the cache directory;
                        // UCrop's start(Activity) reports back to onActivityResult with request
                        // code 69.
                        UCrop.of(mImageUri, Uri.fromFile(new File(getCacheDir(), timeStamp + "croppedImage.jpg"))).withAspectRatio(1.0f, 1.0f).withMaxResultSize(450, 450).withOptions(getCropOptions()).start(this);
                        return;
                    }
                    return;
                }
                UCrop.of(mImageUri, Uri.fromFile(new File(getCacheDir(), timeStamp + "croppedImage.jpg"))).withAspectRatio(1.0f, 1.0f).withMaxResultSize(450, 450).withOptions(getCropOptions()).start(this);
                // Storing the flag right after start still works, because the crop result only
                // arrives later, in onActivityResult.
                this.editor.putString("Wallpaper", "AllGroupWallpaper");
                this.editor.apply();
                return;
            case R.id.galleryCV:
                // Starts the gallery pick first, then closes the popup so it is not left behind
                // the picker.
                loadImagefromGallery();
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                    return;
                }
                return;
            case R.id.setWallpaperLyt:
                FirebaseAnalyticsInstance.sendEvent(this,getString(R.string.setwallpaper_screen),getString(R.string.setwallpaperbutton_cliked));
                // Requests both storage permissions with code 1; onRequestPermissionsResult opens
                // the popup when they are granted.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1);
                return;
            default:
                return;
        }
    }

    public void loadImagefromGallery() {
        // PICK on external images with request code 1, which onActivityResult turns into a crop.
        // resolveActivity prevents a crash when no app can handle the pick.
        Intent pickImageIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (pickImageIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(pickImageIntent, 1);
        } else {
            Toast.makeText(this, "No gallery app found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            if (requestCode != 1 || resultCode != -1 || data == null) {
                if (requestCode == 101) {
                    // Reads the result Uri under the same string key used by the 222 and 1001
                    // branches and saves it as wallpaperImagePath.
                    Uri resultUri = (Uri) Objects.requireNonNull(data).getParcelableExtra("https://pp.vk.me/c637119/v637119751/248d1/6dd4IPXWwzI.jpg");
                    String imgPath = Objects.requireNonNull(resultUri).toString();
                    this.editor.putString("wallpaperImagePath", imgPath);
                    this.editor.putInt("fromSplash", 0);
                    this.editor.apply();
                    if (this.dialog.isShowing()) {
                        this.dialog.dismiss();
                    }
                    // finish() only schedules the close, so the preference writes, analytics event
                    // and toast after it still run.
                    finish();
                    // defaultWallpaper 0 marks a user-chosen image; the 222 branch writes 1
                    // together with its own path key.
                    this.editor.putInt("defaultWallpaper", 0);
                    this.editor.apply();
                    FirebaseAnalyticsInstance.sendEvent(SetWallpapersActivity.this,getString(R.string.setwallpaper_screen),getString(R.string.user_selected_wallpaper));
                    Toast.makeText(this, getString(R.string.wallpaperSuccess), Toast.LENGTH_LONG).show();
                    this.editor.putBoolean("PermissionGranted", false);
                    this.editor.apply();
                } else if (requestCode == 222) {
                    Uri resultUri2 = (Uri) Objects.requireNonNull(data).getParcelableExtra("https://pp.vk.me/c637119/v637119751/248d1/6dd4IPXWwzI.jpg");
                    String imgPath2 = Objects.requireNonNull(resultUri2).toString();
                    this.editor.putString("defaultWallpaperImgPath", imgPath2);
                    this.editor.putInt("fromSplash", 0);
                    this.editor.apply();
                    if (this.dialog.isShowing()) {
                        this.dialog.dismiss();
                    }
                    finish();
                    this.editor.putInt("defaultWallpaper", 1);
                    this.editor.apply();
                    Toast.makeText(this, getString(R.string.wallpaperSuccess), Toast.LENGTH_LONG).show();
                    this.editor.putBoolean("PermissionGranted", false);
                    this.editor.apply();
                } else if (requestCode == WALLPAPER) {
                    // The group background is replaced only when the launch extras carry
                    // wallpaperPermission "1"; otherwise nothing happens.
                    Bundle extras = getIntent().getExtras();
                    this.bundle = extras;
                    if (extras != null) {
                        this.wallpaperPermission = extras.getString("wallpaperPermission");
                        if (this.wallpaperPermission.equalsIgnoreCase("1")) {
                            Uri resultUri3 = (Uri) data.getParcelableExtra("https://pp.vk.me/c637119/v637119751/248d1/6dd4IPXWwzI.jpg");
                            Log.e("imageUri", "imageUriimageUriimageUri: " + resultUri3);
                            // launcherUser names the category row whose background image is
                            // replaced.
                            String categoryName = this.sharedPreferences.getString("launcherUser", null);
                            CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                            CategoryData categoryData = new CategoryData();

                            String resultUri3String = resultUri3.toString();
                            categoryData.setCategoryBgImage(resultUri3String);
                            categoryDbAccess.updateGroupBgImage(categoryData, categoryName);
                            finish();
                            Toast.makeText(this, getString(R.string.wallpaperSuccess), Toast.LENGTH_LONG).show();
                            this.editor.putBoolean("PermissionGranted", false);
                            this.editor.apply();
                        }
                    }
                } else if (requestCode == 69) {
                    if (resultCode == -1) {
                        // Reads the target recorded when the crop started. The default "" and any
                        // value other than AllGroupWallpaper take the single-group path.
                        String walType = this.sharedPreferences.getString("Wallpaper", "");
                        if (walType != null) {
                            if (walType.equalsIgnoreCase("AllGroupWallpaper")) {
                                Uri resultUri4 = UCrop.getOutput(data);
                                // requireNonNull throws when UCrop returned no output, and the
                                // outer catch then ends handling before any flag is written.
                                Objects.requireNonNull(resultUri4).toString();
                                this.editor.putInt("fromSplash", 0);
                                this.editor.apply();
                                finish();
                                this.editor.putInt("defaultWallpaper", 1);
                                this.editor.apply();
                                this.editor.putBoolean("PermissionGranted", false);
                                this.editor.apply();
                                // Clearing Wallpaper means a later crop result without a fresh
                                // choice falls into the single-group branch.
                                this.editor.putString("Wallpaper", "");
                                this.editor.apply();
                                // Passes the cropped Uri to CropImageActivity tagged SetWallpaper
                                // and without a categoryName.
                                Intent intent = new Intent(SetWallpapersActivity.this, CropImageActivity.class);
                                intent.putExtra("IMAGEURI", resultUri4.toString());
                                intent.putExtra("ISFROMIMAGEURI", "SetWallpaper");
                                startActivity(intent);
                            } else {
                                Uri resultUri5 = UCrop.getOutput(data);
                                Objects.requireNonNull(resultUri5).toString();
                                String categoryName2 = this.sharedPreferences.getString("launcherUser", null);
                                finish();
                                this.editor.putBoolean("PermissionGranted", false);
                                this.editor.apply();
                                this.editor.putString("Wallpaper", "");
                                this.editor.apply();
                                // Forwards the original ISFROMIMAGEURI value when one was given,
                                // else SetWallpaper; categoryName is null when launcherUser was
                                // never stored.
                                if (this.isFrom != null) {
                                    Intent intent2 = new Intent(SetWallpapersActivity.this, CropImageActivity.class);
                                    intent2.putExtra("IMAGEURI", resultUri5.toString());
                                    intent2.putExtra("ISFROMIMAGEURI", this.isFrom);
                                    intent2.putExtra("categoryName", categoryName2);
                                    startActivity(intent2);
                                } else {
                                    Intent intent3 = new Intent(SetWallpapersActivity.this, CropImageActivity.class);
                                    intent3.putExtra("IMAGEURI", resultUri5.toString());
                                    intent3.putExtra("ISFROMIMAGEURI", "SetWallpaper");
                                    intent3.putExtra("categoryName", categoryName2);
                                    startActivity(intent3);
                                }
                            }
                        }
                    } else if (resultCode == 96) {
                        Toast.makeText(this, getResources().getString(R.string.wallpaperfailure), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Reached for unknown request codes and for a gallery pick that was cancelled
                    // or returned no data.
                    Toast.makeText(this, getResources().getString(R.string.wallpaperfailure), Toast.LENGTH_LONG).show();
                }
            } else {
                // Crops the picked image to the same 450x450 square as the current-wallpaper path.
                // Here the target comes straight from the intent, so missing extras count as all
                // groups.
                UCrop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), timeStamp + "croppedImage.jpg"))).withAspectRatio(1.0f, 1.0f).withMaxResultSize(450, 450).withOptions(getCropOptions()).start(this);
                if ("1".equalsIgnoreCase(getIntent().getStringExtra("wallpaperPermission"))) {
                    this.editor.putString("Wallpaper", "IndividualGroupWallpaper");
                    this.editor.apply();
                } else {
                    this.editor.putString("Wallpaper", "AllGroupWallpaper");
                    this.editor.apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private UCrop.Options getCropOptions() {
        // PNG at quality 100 with free-style crop enabled, so the user can resize the frame away
        // from the 1:1 ratio callers request.
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setFreeStyleCropEnabled(true);
        return options;
    }

    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            try {
                Bundle extras = getIntent().getExtras();
                this.bundle = extras;
                if (extras != null) {
                    String stringExtra = getIntent().getStringExtra("https://pp.vk.me/c637119/v637119751/248d1/6dd4IPXWwzI.jpg");
                    if (stringExtra != null) {
                        this.imageUri = Uri.parse(stringExtra);
                    }
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    File imgCroppedFile = new File(getCacheDir(), timeStamp + "CroppedImage.png");
                    UCrop.of(this.imageUri, Uri.fromFile(imgCroppedFile)).withAspectRatio(1.0f, 1.0f).withMaxResultSize(200, 200).withOptions(getCropOptions()).start(this, 29);
                    this.wallpaperPermission = this.bundle.getString("wallpaperPermission");
                    if (this.wallpaperPermission.equalsIgnoreCase("1")) {
                        this.editor.putString("Wallpaper", "IndividualGroupWallpaper");
                        this.editor.apply();
                        startActivity(new Intent(SetWallpapersActivity.this, CropActivity.class));
                    }
                } else {
                    this.editor.putString("Wallpaper", "AllGroupWallpaper");
                    this.editor.apply();
                    startActivity(new Intent(SetWallpapersActivity.this, CropActivity.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request made from the set-wallpaper tap. On Android 13 and newer the
        // popup opens whatever the grant results; below that both entries must be 0
        // (PERMISSION_GRANTED), otherwise a denial toast is shown.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                showAlertDialog();
            } else if (grantResults.length > 0 && grantResults[0] == 0 && grantResults[1] == 0) {
                showAlertDialog();
            } else {
                Toast.makeText(this, getResources().getString(R.string.externalPermissionDenied), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked in onResume rather than onCreate, so returning to this screen picks up a changed
        // setWallpaperAccess flag; true selects the singular title.
        boolean setWallPaperState = sharedPreferences.getBoolean("setWallpaperAccess", false);
        Log.e("setWallPaperStatekkkk","setWallPaperState"+setWallPaperState);
        if (setWallPaperState){
            wallpaperText.setText("Set Wallpaper to your group.");
        } else {
            wallpaperText.setText("Set Wallpaper to your groups.");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing popup from outliving the activity's window.
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
