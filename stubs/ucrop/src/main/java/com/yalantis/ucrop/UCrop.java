// Stand-in for the uCrop image-cropping library (com.yalantis.ucrop.UCrop), which is not served here.
// Only the members the app calls: a builder that starts UCropActivity for a result, and the readers
// of that result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {

    /** Request code used by {@link #start(Activity)}. */
    private static final int REQUEST_CROP = 69;
    /** Result code UCropActivity sets when the crop fails; {@link #getError(Intent)} gives the cause. */
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_SOURCE_URI = "com.yalantis.ucrop.extra.SOURCE_URI";
    static final String EXTRA_DESTINATION_URI = "com.yalantis.ucrop.extra.DESTINATION_URI";
    static final String EXTRA_ASPECT_X = "com.yalantis.ucrop.extra.ASPECT_X";
    static final String EXTRA_ASPECT_Y = "com.yalantis.ucrop.extra.ASPECT_Y";
    static final String EXTRA_MAX_WIDTH = "com.yalantis.ucrop.extra.MAX_WIDTH";
    static final String EXTRA_MAX_HEIGHT = "com.yalantis.ucrop.extra.MAX_HEIGHT";
    static final String EXTRA_COMPRESS_FORMAT = "com.yalantis.ucrop.extra.COMPRESS_FORMAT";
    static final String EXTRA_COMPRESS_QUALITY = "com.yalantis.ucrop.extra.COMPRESS_QUALITY";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.extra.OUTPUT_URI";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.extra.ERROR";

    private final Bundle cropExtras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        cropExtras.putParcelable(EXTRA_SOURCE_URI, source);
        cropExtras.putParcelable(EXTRA_DESTINATION_URI, destination);
    }

    /** Crops the image at source and writes the result to destination. */
    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** Ratio of the crop, width to height (for example 1, 1 for a square). */
    public UCrop withAspectRatio(float x, float y) {
        cropExtras.putFloat(EXTRA_ASPECT_X, x);
        cropExtras.putFloat(EXTRA_ASPECT_Y, y);
        return this;
    }

    /** Largest width and height of the written image; a larger crop is scaled down to fit. */
    public UCrop withMaxResultSize(int width, int height) {
        cropExtras.putInt(EXTRA_MAX_WIDTH, width);
        cropExtras.putInt(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        cropExtras.putAll(options.getOptionBundle());
        return this;
    }

    /** Starts the crop; the result comes back to onActivityResult with {@link #REQUEST_CROP}. */
    public void start(Activity activity) {
        start(activity, REQUEST_CROP);
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtras(cropExtras);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Uri of the cropped image in a RESULT_OK result, or null. */
    public static Uri getOutput(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /** Cause of a {@link #RESULT_ERROR} result, or null. */
    public static Throwable getError(Intent intent) {
        if (intent == null) {
            return null;
        }
        return (Throwable) intent.getSerializableExtra(EXTRA_ERROR);
    }

    /** Output settings of the crop. */
    public static class Options {

        private final Bundle optionBundle = new Bundle();

        Bundle getOptionBundle() {
            return optionBundle;
        }

        /** JPEG, PNG or WEBP; JPEG when not set. */
        public void setCompressionFormat(Bitmap.CompressFormat format) {
            optionBundle.putString(EXTRA_COMPRESS_FORMAT, format.name());
        }

        /** 0 to 100; ignored by lossless formats such as PNG. */
        public void setCompressionQuality(int quality) {
            optionBundle.putInt(EXTRA_COMPRESS_QUALITY, quality);
        }

        /**
         * Lets the user move the crop frame off the asked ratio. UCropActivity here shows no frame to
         * move, so there is nothing to enable: the crop keeps the ratio given to withAspectRatio.
         */
        public void setFreeStyleCropEnabled(boolean enabled) {
        }
    }
}
