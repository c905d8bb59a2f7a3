// Stand-in for the android-simple-tooltip library (io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip),
// which is not served here. Only what the app calls: a Builder for a PopupWindow that shows an inflated
// content layout with an arrow next to its anchor view, dismissed as the builder says.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Builds a PopupWindow holding the inflated content layout and a drawn triangle, set above the
 * anchor for Gravity.TOP and below it for any other gravity, centred on the anchor and kept inside
 * the visible frame; unlike the library, which can also place the tooltip at the start or end of
 * the anchor, this stub has only these two vertical positions.
 */
public class SimpleTooltip {

    private final Context context;
    private final View anchorView;
    private final int gravity;
    private final boolean dismissOnOutsideTouch;
    private final boolean dismissOnInsideTouch;
    private final boolean transparentOverlay;
    private final int overlayWindowBackgroundColor;
    private final float arrowWidth;
    private final LinearLayout container;
    private final ArrowView arrowView;
    private final View contentView;
    private final PopupWindow popupWindow;
    private View overlayView;

    private SimpleTooltip(Builder builder) {
        context = builder.context;
        anchorView = builder.anchorView;
        gravity = builder.gravity;
        dismissOnOutsideTouch = builder.dismissOnOutsideTouch;
        dismissOnInsideTouch = builder.dismissOnInsideTouch;
        transparentOverlay = builder.transparentOverlay;
        overlayWindowBackgroundColor = builder.overlayWindowBackgroundColor;
        arrowWidth = builder.arrowWidth;

        // The content is inflated at build time so that callers can look up its views before show().
        container = new LinearLayout(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                boolean handled = super.dispatchTouchEvent(event);
                if (dismissOnInsideTouch && event.getAction() == MotionEvent.ACTION_UP) {
                    // Posted, so that a click the touch started runs before the content is detached.
                    anchorView.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
                return handled;
            }
        };
        container.setOrientation(LinearLayout.VERTICAL);
        contentView = LayoutInflater.from(context).inflate(builder.contentLayoutId, container, false);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(8f * context.getResources().getDisplayMetrics().density);
        contentView.setBackground(background);

        boolean above = isAbove();
        arrowView = new ArrowView(context, builder.arrowColor, !above);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                Math.round(builder.arrowWidth), Math.round(builder.arrowHeight));
        if (above) {
            container.addView(contentView);
            container.addView(arrowView, arrowParams);
        } else {
            container.addView(arrowView, arrowParams);
            container.addView(contentView);
        }

        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, builder.focusable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setClippingEnabled(true);
        popupWindow.setOutsideTouchable(dismissOnOutsideTouch);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || (event.getAction() == MotionEvent.ACTION_DOWN
                        && (event.getX() < 0 || event.getY() < 0
                        || event.getX() >= v.getWidth() || event.getY() >= v.getHeight()));
                if (outside) {
                    if (dismissOnOutsideTouch) {
                        dismiss();
                    }
                    // A touch outside never reaches the popup's own handling, which would close it.
                    return true;
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                removeOverlay();
            }
        });
    }

    private boolean isAbove() {
        return (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
    }

    /** A view of the content layout given to {@link Builder#contentView(int)}. */
    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /** Shows the tooltip next to the anchor, once the anchor is attached to a window. */
    public void show() {
        if (anchorView.getWindowToken() != null) {
            showNow();
        } else {
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    if (anchorView.getWindowToken() != null && !popupWindow.isShowing()) {
                        showNow();
                    }
                }
            });
        }
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        removeOverlay();
    }

    private void showNow() {
        View rootView = anchorView.getRootView();
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        if (frame.isEmpty()) {
            frame.set(0, 0, rootView.getWidth(), rootView.getHeight());
        }
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int anchorCenterX = location[0] + anchorView.getWidth() / 2;

        container.measure(
                View.MeasureSpec.makeMeasureSpec(Math.max(0, frame.width()), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(Math.max(0, frame.height()), View.MeasureSpec.AT_MOST));
        int popupWidth = container.getMeasuredWidth();
        int popupHeight = container.getMeasuredHeight();

        // Centred on the anchor, kept inside the visible frame.
        int x = anchorCenterX - popupWidth / 2;
        x = Math.max(frame.left, Math.min(x, frame.right - popupWidth));
        int y = isAbove() ? location[1] - popupHeight : location[1] + anchorView.getHeight();

        // The arrow points at the anchor's centre.
        LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
        int arrowLeft = anchorCenterX - x - Math.round(arrowWidth / 2f);
        arrowParams.leftMargin = Math.max(0, Math.min(arrowLeft, popupWidth - Math.round(arrowWidth)));
        arrowView.setLayoutParams(arrowParams);

        if (!transparentOverlay) {
            addOverlay(rootView);
        }
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    /** Covers the anchor's window with the overlay colour while the tooltip shows. */
    private void addOverlay(View rootView) {
        if (overlayView != null || !(rootView instanceof ViewGroup)) {
            return;
        }
        overlayView = new View(context);
        overlayView.setBackgroundColor(overlayWindowBackgroundColor);
        ((ViewGroup) rootView).addView(overlayView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removeOverlay() {
        if (overlayView != null) {
            ViewGroup parent = (ViewGroup) overlayView.getParent();
            if (parent != null) {
                parent.removeView(overlayView);
            }
            overlayView = null;
        }
    }

    /** Triangle between the anchor and the content, pointing up or down. */
    private static class ArrowView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final boolean pointsUp;

        ArrowView(Context context, int color, boolean pointsUp) {
            super(context);
            this.pointsUp = pointsUp;
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float w = getWidth();
            float h = getHeight();
            path.reset();
            if (pointsUp) {
                path.moveTo(w / 2f, 0f);
                path.lineTo(w, h);
                path.lineTo(0f, h);
            } else {
                path.moveTo(0f, 0f);
                path.lineTo(w, 0f);
                path.lineTo(w / 2f, h);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private int gravity = Gravity.BOTTOM;
        private int backgroundColor = Color.BLACK;
        private int arrowColor = Color.BLACK;
        private float arrowWidth;
        private float arrowHeight;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private boolean transparentOverlay = true;
        private int overlayWindowBackgroundColor = Color.TRANSPARENT;
        private int contentLayoutId;
        private boolean focusable;

        public Builder(Context context) {
            this.context = context;
            float density = context.getResources().getDisplayMetrics().density;
            arrowWidth = 16f * density;
            arrowHeight = 8f * density;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        /** Gravity.TOP shows the tooltip above the anchor; any other value shows it below. */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        /** Width of the arrow in pixels. */
        public Builder arrowWidth(float arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        /** Height of the arrow in pixels. */
        public Builder arrowHeight(float arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        /** With false, the anchor's window is covered with the overlay colour while the tooltip shows. */
        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public Builder overlayWindowBackgroundColor(int overlayWindowBackgroundColor) {
            this.overlayWindowBackgroundColor = overlayWindowBackgroundColor;
            return this;
        }

        /** Layout shown inside the tooltip. */
        public Builder contentView(int contentLayoutId) {
            this.contentLayoutId = contentLayoutId;
            return this;
        }

        public Builder focusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        /**
         * Unlike the library's build(), which throws IllegalArgumentException when no anchor view
         * was given, this stub checks nothing, so a missing anchor view fails only later, when
         * show() or an inside touch uses it.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
