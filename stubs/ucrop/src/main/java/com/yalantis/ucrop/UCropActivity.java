// Stand-in for the crop screen of the uCrop library (com.yalantis.ucrop.UCropActivity), which is not
// served here. It shows no crop frame: it decodes the source, centre-crops it to the asked aspect ratio,
// scales it down to the max result size, writes it to the destination and returns at once.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs the whole crop synchronously inside onCreate on the main thread, unlike uCrop, which loads
 * and crops the bitmap in background tasks. It then sets RESULT_OK with the destination Uri, or
 * RESULT_ERROR with the caught throwable, and finishes. The caller therefore never gets
 * RESULT_CANCELED from this stub, which uCrop returns when the user backs out.
 */
public class UCropActivity extends Activity {

    private static final String TAG = "UCropActivity";
    private static final int DEFAULT_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_SOURCE_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_DESTINATION_URI);
        try {
            if (source == null || destination == null) {
                throw new IllegalArgumentException("Both source and destination Uri must be set");
            }
            crop(intent, source, destination);
            // Only the output Uri goes into the result, while uCrop also returns the crop's aspect
            // ratio, width, height and offsets, so code that reads those extras gets their
            // defaults here.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "Crop failed: " + e.getMessage(), e);
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Intent intent, Uri source, Uri destination) throws IOException {
        float aspectX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0f);
        float aspectY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0f);
        int maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0);
        int maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0);
        String formatName = intent.getStringExtra(UCrop.EXTRA_COMPRESS_FORMAT);
        Bitmap.CompressFormat format = formatName != null
                ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
        int quality = intent.getIntExtra(UCrop.EXTRA_COMPRESS_QUALITY, DEFAULT_QUALITY);

        // Size of the source as stored, without decoding its pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = openInput(source);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot decode image " + source);
        }

        int rotation = readRotation(source);
        boolean swapped = rotation == 90 || rotation == 270;
        int width = swapped ? bounds.outHeight : bounds.outWidth;
        int height = swapped ? bounds.outWidth : bounds.outHeight;

        // Crop and output size at full resolution, upright.
        int[] cropSize = cropSize(width, height, aspectX, aspectY);
        int outWidth = cropSize[0];
        int outHeight = cropSize[1];
        if (maxWidth > 0 && maxHeight > 0) {
            float scale = Math.min(1f, Math.min((float) maxWidth / outWidth, (float) maxHeight / outHeight));
            outWidth = Math.max(1, Math.round(outWidth * scale));
            outHeight = Math.max(1, Math.round(outHeight * scale));
        }

        // Decode at the smallest power-of-two reduction that still holds the output size.
        int sampleSize = 1;
        while (cropSize[0] / (sampleSize * 2) >= outWidth && cropSize[1] / (sampleSize * 2) >= outHeight) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize;
        in = openInput(source);
        Bitmap decoded;
        try {
            decoded = BitmapFactory.decodeStream(in, null, decode);
        } finally {
            in.close();
        }
        if (decoded == null) {
            throw new IOException("Cannot decode image " + source);
        }

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            if (rotated != decoded) {
                decoded.recycle();
                decoded = rotated;
            }
        }

        int[] sampledCrop = cropSize(decoded.getWidth(), decoded.getHeight(), aspectX, aspectY);
        int left = (decoded.getWidth() - sampledCrop[0]) / 2;
        int top = (decoded.getHeight() - sampledCrop[1]) / 2;
        Bitmap cropped = Bitmap.createBitmap(decoded, left, top, sampledCrop[0], sampledCrop[1]);
        Bitmap result = cropped;
        if (cropped.getWidth() != outWidth || cropped.getHeight() != outHeight) {
            result = Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);
        }

        OutputStream out = getContentResolver().openOutputStream(destination);
        if (out == null) {
            throw new FileNotFoundException("Cannot open " + destination);
        }
        try {
            if (!result.compress(format, quality, out)) {
                throw new IOException("Cannot write image " + destination);
            }
            out.flush();
        } finally {
            out.close();
            if (result != cropped) {
                result.recycle();
            }
            if (cropped != decoded) {
                cropped.recycle();
            }
            decoded.recycle();
        }
    }

    /** Largest centred rectangle of the given ratio inside width x height; the whole image without a ratio. */
    private static int[] cropSize(int width, int height, float aspectX, float aspectY) {
        if (aspectX <= 0f || aspectY <= 0f) {
            return new int[]{width, height};
        }
        float ratio = aspectX / aspectY;
        int cropWidth = width;
        int cropHeight = height;
        if ((float) width / height > ratio) {
            cropWidth = Math.max(1, Math.min(width, Math.round(height * ratio)));
        } else {
            cropHeight = Math.max(1, Math.min(height, Math.round(width / ratio)));
        }
        return new int[]{cropWidth, cropHeight};
    }

    /** Clockwise rotation in degrees that the image's EXIF orientation asks for; 0 when there is none. */
    private int readRotation(Uri source) {
        InputStream in = null;
        try {
            in = openInput(source);
            ExifInterface exif = new ExifInterface(in);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** ContentResolver opens file: Uris as well as content: ones. */
    private InputStream openInput(Uri uri) throws FileNotFoundException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return in;
    }
}
