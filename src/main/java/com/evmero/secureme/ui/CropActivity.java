/*
 * Opens the uCrop screen for an image passed in by URI and returns the cropped result to the
 * caller. callingIntent packs the source URI under EXTRA_URI, onCreate reads it back and launches
 * the crop at once, and onActivityResult receives uCrop's answer under UCROP_REQUEST_CODE. A
 * successful crop is also saved to shared preferences as Wallpaper before the activity finishes
 * with RESULT_OK.
 */
package com.evmero.secureme.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evmero.secureme.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used only as an extra key, both for the incoming source URI and for the outgoing result URI.
     */
    private static final String EXTRA_URI = "https://pp.vk.me/c637119/v637119751/248d1/6dd4IPXWwzI.jpg";
    private static final int UCROP_REQUEST_CODE = 69;
    private Uri imageUri;
    private TextView cancel, crop;
    private String imageURI;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Starting the activity with this intent puts the URI under the key onCreate reads; imageUri
     * must be non-null because toString is called on it.
     */
    public static Intent callingIntent(Context context, Uri imageUri) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra(EXTRA_URI, imageUri.toString());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        cancel = findViewById(R.id.btncropcancel);
        crop = findViewById(R.id.btncropok);
        sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();


        String uriString = getIntent().getStringExtra(EXTRA_URI);
        if (uriString != null) {
            imageUri = Uri.parse(uriString);
        }

        // The crop screen opens as soon as this activity is created; the OK button only launches
        // it again.
        startCrop();
        crop.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btncropok:
                startCrop();
                break;
            case R.id.btncropcancel:
                finish();
                break;
        }
    }

    private void startCrop() {
        // Every crop writes to the same cache file, so a new result replaces the previous one.
        File file = new File(getCacheDir(), "CroppedImage.png");
        Uri destinationUri = Uri.fromFile(file);
        // Starts from a square frame and limits the output to 200 by 200 pixels, with the options
        // from getCropOptions.
        UCrop.of(imageUri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(200, 200)
                .withOptions(getCropOptions())
                .start(this, UCROP_REQUEST_CODE);
    }

    private UCrop.Options getCropOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        // Free-style cropping lets the user drag the frame away from the initial 1:1 ratio.
        options.setFreeStyleCropEnabled(true);
        return options;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result code and the request code must match; a RESULT_OK with a null output URI
        // leaves this activity open.
        if (resultCode == RESULT_OK && requestCode == UCROP_REQUEST_CODE) {
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                Log.e("CropActivity", "Cropped image saved at: " + resultUri);

                // apply stores the path asynchronously; the caller also gets the same URI in the
                // result intent under EXTRA_URI.
                editor.putString("Wallpaper", String.valueOf(resultUri));
                editor.apply();
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra(EXTRA_URI, resultUri.toString());
                setResult(RESULT_OK, intent);
                finish();

            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // On a crop error the message is logged and the activity stays open, whereas a cancel
            // from the crop screen closes it.
            final Throwable cropError = UCrop.getError(data);
            Log.e("CropActivity", "Crop error: " + cropError.getMessage());
        } else if (resultCode == RESULT_CANCELED && requestCode == UCROP_REQUEST_CODE) {
            finish();
        }
    }
}
