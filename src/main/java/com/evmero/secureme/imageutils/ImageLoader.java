package com.evmero.secureme.imageutils;

import android.content.Context;

/**
 * Image loader of the recommended-apps list. RecommendUsAdapter makes one for its context but
 * draws the logos with Glide, so nothing else is asked of it.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
    }
}
