/*
 * Empty view group that lays out no children and claims every touch event that reaches it.
 */
package com.evmero.secureme.service;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class customViewGroup extends ViewGroup {
    public customViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //Do nothing
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.v("customViewGroup", "**********Intercepted");
        // Returning true intercepts the whole gesture, so it goes to this group's own onTouchEvent
        // instead of to any child.
        return true;
    }
}
