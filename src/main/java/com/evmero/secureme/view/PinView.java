/*
 * A keypad container that lays its children out in a grid of equal cells and turns their clicks
 * into an entered digit string. onMeasure caps the offered size in correctViewSize and stores the
 * cell size in fields that onLayout reads, so layout relies on a prior measure pass. Clicks on the
 * OK, back and next buttons found after inflation go to listener callbacks. Any other clicked
 * child counts as a digit key, and its text is appended to mPassword.
 */
package com.evmero.secureme.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.evmero.secureme.R;

public class PinView extends ViewGroup implements View.OnClickListener, View.OnLongClickListener {
    private OnNumberListener mListener;

    private Button mOkButton;
    private ImageButton mBackButton;
    private Button mNextConfirm;

    private String mPassword = "";

    private int mWidth;
    private int mHeight;

    private int mRows = 3;
    private int mCols = 3;

    private int mChildWidth;
    private int mChildHeight;

    private int mHorizontalSpacing;
    private int mVerticalSpacing;

    private int mPaddingLeft = 0;
    private int mPaddingTop = 0;
    private int mPaddingRight = 0;
    private int mPaddingBottom = 0;

    private boolean mStarted;
    private int mMaxWidth;
    private int mMaxHeight;


    /**
     * The 1.2 defaults hold only for the one-argument constructor; the attribute constructor
     * replaces them with the styled value or 1.
     */
    private float mMaxVScale = 1.2f;
    private float mMaxHScale = 1.2f;

    private boolean mEnableHapticFeedback = false;

    public PinView(Context context) {
        super(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PinView);

        boolean keepAspectRatio;

        // Attributes are read by their index within R.styleable.PinView
        try {
            mHorizontalSpacing = arr.getDimensionPixelSize(1, 0);
            mVerticalSpacing = arr.getDimensionPixelSize(8, 0);

            mRows = arr.getInteger(6, mRows);
            mCols = arr.getInteger(0, mCols);

            // Rows and columns are forced to at least 1 because correctViewSize and onLayout
            // divide by them.
            if (mRows <= 0)
                mRows = 1;


            if (mCols <= 0)
                mCols = 1;

            mMaxWidth = arr.getDimensionPixelSize(5, 0);
            mMaxHeight = arr.getDimensionPixelSize(3, 0);

            mMaxHScale = arr.getFloat(2, 1);
            mMaxVScale = arr.getFloat(4, 1);

            keepAspectRatio = arr.getBoolean(7, false);


        } finally {
            arr.recycle();
        }


        // The declared padding is copied into fields and then cleared on the view, so the grid
        // offsets are the only place it takes effect.
        mPaddingLeft = getPaddingLeft();
        mPaddingRight = getPaddingRight();
        mPaddingTop = getPaddingTop();
        mPaddingBottom = getPaddingBottom();

        setPadding(0, 0, 0, 0);

        // With equal spacing the scales follow the grid shape. For example, 3 columns by 4 rows
        // gives a horizontal limit of 0.75 and a vertical limit of about 1.33, so cells come out
        // near square.
        if (keepAspectRatio && (mHorizontalSpacing == mVerticalSpacing)) {
            mMaxHScale = (float) mCols / (float) mRows;
            mMaxVScale = (float) mRows / (float) mCols;
        }
    }

    public void setListener(OnNumberListener l) {
        mListener = l;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mOkButton = (Button) findViewById(R.id.okButton);
        mBackButton = (ImageButton) findViewById(R.id.clear_button);
        mNextConfirm = (Button) findViewById(R.id.next_button);
    }

    @Override
    public void onClick(View v) {
        // onStart fires once, on the first click or long click, and mStarted is never reset here.
        if (!mStarted) {
            mListener.onStart();
            mStarted = true;
        }

        if (v.getId() == mOkButton.getId()) {
            onOkButtonImpl();
        } else if (v.getId() == mBackButton.getId()) {
            onBackButtonImpl();
        } else if (v.getId() == mNextConfirm.getId()) {
            onNextConfirmImpl();
        } else {
            onNumberButtonImpl(v);
        }

        if (mEnableHapticFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (!mStarted) {
            mListener.onStart();
            mStarted = true;
        }

        if (v.getId() == mOkButton.getId()) {
            onOkButtonLongImpl();
        } else if (v.getId() == mBackButton.getId()) {
            onBackButtonLongImpl();
        }

        if (mEnableHapticFeedback) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }

        // Returning true consumes the long press, so no normal click is delivered for it.
        return true;
    }

    private void onBackButtonLongImpl() {
        // A long press on back wipes the whole entry, where a short press removes one character.
        clearPassword();

        if (mListener != null)
            mListener.onBackButtonLong();
    }

    private void onOkButtonLongImpl() {
        if (mListener != null)
            mListener.onOkButtonLong();
    }

    private void onOkButtonImpl() {
        if (mListener != null)
            mListener.onOkButton();
    }

    private void onBackButtonImpl() {
        if (mPassword.length() != 0) {
            StringBuilder sb = new StringBuilder(mPassword);
            sb.deleteCharAt(sb.length() - 1);
            setPassword(sb.toString());
        }

        if (mListener != null)
            mListener.onBackButton();
    }

    private void onNextConfirmImpl() {
        if (mListener != null)
            mListener.onNextConfirm();
    }

    private void onNumberButtonImpl(View v) {
        Button numberButton = (Button) v;
        // The label is appended, so pressing keys labelled 1 and then 2 gives "12".
        String cmd = mPassword + numberButton.getText();
        setPassword(cmd);

        final String number = cmd;

        // The listener runs later through the view's message queue, after this click handling
        // finishes, with the string captured at press time.
        post(new Runnable() {
            public void run() {
                if (mListener != null)
                    mListener.onNumberButton(number);
            }

        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // resolveSize given the spec's own size returns that size in every mode, so measuring
        // starts from the full offered space.
        int w = resolveSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec);
        int h = resolveSize(MeasureSpec.getSize(heightMeasureSpec), heightMeasureSpec);
        mWidth = w;
        mHeight = h;

        // correctViewSize overwrites mWidth and mHeight, so the measured size is the trimmed grid
        // size, not w and h.
        correctViewSize(w, h, mMaxWidth, mMaxHeight, mMaxHScale, mMaxVScale);

        int childWidthSpec = MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY);

        int childsNum = getChildCount();

        for (int i = 0; i < childsNum; i++) {
            View child = getChildAt(i);
            measureChild(child, childWidthSpec, childHeightSpec);
        }

        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Caps the size and limits one side by the other. It then derives the cell size and snaps the
     * total to whole cells. Example: 900x1200, no caps, both scales 1.2, spacing 10, a 3x3 grid
     * and no padding. The ratio 0.75 is within 1.2, so h becomes 1080. Cells are 293 by 353, and
     * the view measures 899 by 1079.
     */
    private void correctViewSize(int w,
                                 int h,
                                 int maxWidth,
                                 int maxHeight,
                                 float maxHScale,
                                 float maxVScale
    ) {
        if (maxWidth != 0)
            w = Math.min(w, maxWidth);

        if (maxHeight != 0)
            h = Math.min(h, maxHeight);

        final float wh = (float) w / (float) h;
        final float hw = (float) h / (float) w;

        // If width over height is within the horizontal scale, only height can shrink, to width
        // times the vertical scale. Otherwise width can shrink, to height times the horizontal
        // scale.
        if (wh <= maxHScale) {
            h = Math.min(h, (int) ((float) w * maxVScale));
        } else if (hw <= maxVScale) {
            w = Math.min(w, (int) ((float) h * maxHScale));
        }

        final int hSpacing = mHorizontalSpacing;
        final int cols = mCols;

        final int vSpacing = mVerticalSpacing;
        final int rows = mRows;

        mChildWidth = (w - mPaddingLeft - mPaddingRight - (cols - 1) * hSpacing) / cols;
        mChildHeight = (h - mPaddingTop - mPaddingBottom - (rows - 1) * vSpacing) / rows;
        mWidth = (mChildWidth * cols) + (hSpacing * (cols - 1)) + mPaddingLeft + mPaddingRight;
        mHeight = (mChildHeight * rows) + (vSpacing * (rows - 1)) + mPaddingTop + mPaddingBottom;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            // Children fill the grid row by row: child i takes column i % mCols and row i / mCols,
            // so with 3 columns child 4 sits mid-second-row.
            final int left = mPaddingLeft + (mHorizontalSpacing + mChildWidth) * (i % mCols);
            final int top = mPaddingTop + (mVerticalSpacing + mChildHeight) * (i / mCols);
            v.layout(left, top, mChildWidth + left, mChildHeight + top);
        }
    }

    /**
     * Null is stored as an empty string, so appending and back-deletion never meet a null
     * mPassword.
     */
    public void setPassword(String p) {
        mPassword = p == null ? "" : p;
    }

    public void clearPassword() {
        setPassword(null);
    }

    /**
     * Each digit press is reported with the whole string entered so far, not just the new digit.
     */
    public interface OnNumberListener {
        void onBackButton();

        void onBackButtonLong();

        void onNextConfirm();

        void onNumberButton(String number);

        void onOkButton();

        void onOkButtonLong();

        void onStart();
    }


}
