package com.evmero.secureme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evmero.secureme.R;

/**
 * The pattern lock of the themed unlock screens. It works as PatternView does, with the same Cell
 * and OnPatternListener, and draws each dot inside a ring in the theme's colours: the dot is filled
 * in once it is part of the pattern.
 */
public class PatternViewTheme extends PatternView {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternViewTheme(Context context) {
        this(context, null);
    }

    public PatternViewTheme(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.patternViewStyle);
    }

    public PatternViewTheme(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawCell(Canvas canvas, float centerX, float centerY, float radius, boolean chosen, int color) {
        ringPaint.setColor(color);
        ringPaint.setStrokeWidth(radius / 2f);
        canvas.drawCircle(centerX, centerY, radius * 3, ringPaint);
        fillPaint.setColor(color);
        canvas.drawCircle(centerX, centerY, chosen ? radius * 2 : radius / 2f, fillPaint);
    }
}
