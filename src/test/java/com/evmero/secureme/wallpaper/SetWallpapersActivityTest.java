/*
 * Walks the wallpaper flow under Robolectric: SetWallpapersActivity asks for storage permissions,
 * shows a choice dialog and launches a gallery pick. The picked 900x600 PNG goes to UCropActivity,
 * and the cropped file opens CropImageActivity, whose Apply button stores it. setUp stores two
 * groups, Kids and Teens, and passes the gallery pick intent to TestApps.answers, so each test can
 * call pickAndCrop and then apply in that order. Launched with the launcher extras and an active
 * group, only that group's background changes. Launched with no extras, every group and the
 * default-wallpaper preferences change, and a cancelled pick shows the failure toast and starts no
 * crop.
 */
package com.evmero.secureme.wallpaper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.home.TestApps;
import com.evmero.secureme.ui.CropImageActivity;
import com.evmero.secureme.ui.SetWallpapersActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group wallpaper: SetWallpapersActivity as the child launcher's menu (one group) and
 * HomeActivity's menu (every group) open it; the user picks a gallery image, it is cropped square
 * through the crop screen, and CropImageActivity previews it and stores it as the background of
 * the group, or of every group.
 */
@RunWith(RobolectricTestRunner.class)
// The preview's ImageView opens the cropped file through ImageDecoder with a file descriptor,
// which only Robolectric's native graphics decode (the same native runtime as its default SQLite).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetWallpapersActivityTest {

    private Application app;
    /**
     * A file URI to a 900x600 PNG in the cache, returned as the data of the gallery result.
     */
    private Uri picked;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        TestApps.storeGroup("Kids");
        TestApps.storeGroup("Teens");
        // A landscape source: with 900 wide and 600 high, the crop tests expect a 450 by 450
        // square back.
        picked = Uri.fromFile(photo(900, 600));
        TestApps.answers(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                "com.example.gallery", "com.example.gallery.Pick");
    }

    @Test
    public void fromTheLauncherThePickedImageIsCroppedAndBecomesItsGroupsBackground() throws Exception {
        // As UserLanucherAppsActivity's "Set wallpaper" menu item opens it for the active group.
        prefs().edit().putString("launcherUser", "Kids").putBoolean("PermissionGranted", true)
                .putInt("fromSplash", 0).putBoolean("setWallpaperAccess", true).commit();
        Intent intent = new Intent(app, SetWallpapersActivity.class);
        intent.putExtra("wallpaperPermission", "1");
        // This extra is passed through unchanged into the preview intent, and together with the
        // group it decides that only one group is updated.
        intent.putExtra("ISFROMIMAGEURI", "UserLauncher");
        SetWallpapersActivity screen = Robolectric.buildActivity(SetWallpapersActivity.class, intent).setup().get();
        // Singular "group", unlike the plural title shown when no launcher extras are given.
        assertEquals("Set Wallpaper to your group.", ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());

        Intent preview = pickAndCrop(screen);
        assertEquals("UserLauncher", preview.getStringExtra("ISFROMIMAGEURI"));
        assertEquals("Kids", preview.getStringExtra("categoryName"));
        String image = preview.getStringExtra("IMAGEURI");
        assertSquareCrop(image, 450);

        apply(preview);
        assertEquals(image, backgroundOf("Kids"));
        // The other stored group is left without a background, so a second group must exist for
        // this check to mean anything.
        assertNull(backgroundOf("Teens"));
    }

    @Test
    public void fromHomeThePickedImageBecomesEveryGroupsBackground() throws Exception {
        // As HomeActivity's "Set wallpaper" menu item opens it.
        prefs().edit().putInt("fromSplash", 0).putBoolean("setWallpaperAccess", false).commit();
        SetWallpapersActivity screen = Robolectric.buildActivity(SetWallpapersActivity.class,
                new Intent(app, SetWallpapersActivity.class)).setup().get();
        assertEquals("Set Wallpaper to your groups.", ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());

        Intent preview = pickAndCrop(screen);
        assertEquals("SetWallpaper", preview.getStringExtra("ISFROMIMAGEURI"));
        String image = preview.getStringExtra("IMAGEURI");
        assertSquareCrop(image, 450);

        apply(preview);
        assertEquals(image, backgroundOf("Kids"));
        assertEquals(image, backgroundOf("Teens"));
        assertEquals(image, prefs().getString("defaultWallpaperImgPath", null));
        // defaultWallpaper 1 together with the stored path is what the assertion message ties to
        // groups created later.
        assertEquals("groups made later show it too", 1, prefs().getInt("defaultWallpaper", 0));
    }

    @Test
    public void aCancelledPickSaysSoAndCropsNothing() {
        SetWallpapersActivity screen = Robolectric.buildActivity(SetWallpapersActivity.class,
                new Intent(app, SetWallpapersActivity.class)).setup().get();
        ShadowActivity.IntentForResult pick = openGallery(screen);

        // A cancel carries no data intent, so the screen must handle a null result.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);

        assertEquals(app.getString(R.string.wallpaperfailure), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivityForResult returns null when nothing further was started for a
        // result.
        assertNull("a crop was started", shadowOf(screen).getNextStartedActivityForResult());
    }

    /** Set wallpaper, then the gallery; the picked image goes through the crop screen. Returns the preview's intent. */
    private Intent pickAndCrop(SetWallpapersActivity screen) {
        ShadowActivity.IntentForResult pick = openGallery(screen);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("the crop screen was not opened", crop);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Only create() is run; with this intent UCropActivity finishes during create, and its
        // result code and intent are then handed back to the screen.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        assertTrue(cropScreen.isFinishing());
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        // Runs whatever the screen posted to the main looper while handling the crop result,
        // before the started preview is looked for.
        shadowOf(Looper.getMainLooper()).idle();

        // The preview is started without a result, so it is read from the application's shadow
        // rather than the activity's.
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertNotNull("the preview was not opened", preview);
        assertEquals(CropImageActivity.class.getName(), preview.getComponent().getClassName());
        return preview;
    }

    private ShadowActivity.IntentForResult openGallery(SetWallpapersActivity screen) {
        screen.findViewById(R.id.setWallpaperLyt).performClick();
        // Android 13 and later deny the legacy storage permissions to this target SDK.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertNotNull("no permission was asked", asked);
        // Removes the entry queued by the permission request, so the read after the dialog click
        // returns the gallery pick.
        shadowOf(screen).getNextStartedActivityForResult();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every requested permission is answered as denied; the flow is still expected to reach
        // the choice dialog.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);

        Dialog choice = ShadowDialog.getLatestDialog();
        assertNotNull("the wallpaper choice did not open", choice);
        assertTrue(choice.isShowing());
        choice.findViewById(R.id.galleryCV).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("the gallery was not opened", pick);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        return pick;
    }

    /** The preview shows the image; Apply stores it and closes the preview. */
    private void apply(Intent preview) {
        CropImageActivity previewScreen = Robolectric.buildActivity(CropImageActivity.class, preview).setup().get();
        // A drawable here requires the cropped file to decode, which relies on the native graphics
        // mode set on the class.
        assertNotNull("the preview shows no image", ((ImageView) previewScreen.findViewById(R.id.cropImageView)).getDrawable());
        previewScreen.findViewById(R.id.apply).performClick();
        assertEquals(app.getString(R.string.wallpaperSuccess), ShadowToast.getTextOfLatestToast());
        // Apply both stores the image and finishes the preview; both are checked.
        assertTrue(previewScreen.isFinishing());
    }

    private static void assertSquareCrop(String image, int size) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Bounds-only decoding: decodeStream returns no bitmap but fills outWidth and outHeight
        // from the file header.
        bounds.inJustDecodeBounds = true;
        // IMAGEURI is a URI string, so its path part is the file to read; this requires a file
        // URI.
        try (InputStream in = new FileInputStream(Uri.parse(image).getPath())) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals(size, bounds.outWidth);
        assertEquals(size, bounds.outHeight);
    }

    private String backgroundOf(String group) {
        // Reads the background stored for a group; a group that was never given one is expected to
        // give null.
        return new CategoryDbAccess().getCategoryAppsBgImage(group);
    }

    /** A landscape photo in the app's cache, as a gallery hands one over. */
    private File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single-colour fill is enough, since only the image's dimensions are checked.
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(app.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // compress returns false on failure; asserting it makes a failed write fail setUp
            // instead of producing a broken pick. The quality argument is ignored for lossless
            // PNG.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        return file;
    }

    private SharedPreferences prefs() {
        // The same "Preference" file the app reads, so values committed here are seen by the
        // activities under test.
        return app.getSharedPreferences("Preference", Context.MODE_PRIVATE);
    }
}
