/*
 * Turns touch gestures over a grid of dots into an ordered list of cells and draws that list as
 * dots joined by a line. onSizeChanged splits the padded area into equal cells. onTouchEvent feeds
 * each touch point to handleTouchPoint, which hit-tests it against the cell centres, fills in
 * cells skipped on the line, and records each cell in both the pattern list and the
 * patternDrawLookup grid, which must stay in step. Each change makes an accessibility announcement
 * and calls the listener, then onTouchEvent calls invalidate so onDraw repaints from those two
 * stores, the display mode and the finger position.
 */
package com.evmero.secureme.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evmero.secureme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pattern lock drawn on a Canvas: a grid of dots, 3x3 unless pl_rowCount or pl_columnCount say
 * otherwise, joined by dragging a finger over them. A cell that lies on the straight line between
 * two chosen cells is chosen too, so dragging from a corner to the opposite corner takes the
 * middle dot. Lifting the finger reports the pattern through OnPatternListener.onPatternDetected.
 */
public class PatternView extends View {

    /**
     * Values of the pl_aspect attribute; onMeasure treats any value other than these as
     * ASPECT_SQUARE.
     */
    private static final int ASPECT_SQUARE = 0;
    private static final int ASPECT_LOCK_WIDTH = 1;
    private static final int ASPECT_LOCK_HEIGHT = 2;

    /**
     * Part of a cell's width and height, centred on its dot, that a touch must fall in to choose
     * the cell. Keeping it below 1 lets a diagonal drag pass between two dots without taking them.
     */
    private static final float HIT_FACTOR = 0.6f;

    /**
     * Colour of the drawn pattern: Drawing uses pl_regularColor, Correct pl_successColor and Wrong
     * pl_errorColor.
     */
    public enum DisplayMode {
        Drawing, Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * One dot of the grid, by its row and column counted from 0 at the top left.
     */
    public static class Cell {
        private final int row;
        private final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * Cells are equal by row and column alone, so a new Cell(1, 1) matches the one held in a
         * pattern list; hashCode agrees with this.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Cell)) {
                return false;
            }
            Cell cell = (Cell) o;
            return row == cell.row && column == cell.column;
        }

        @Override
        public int hashCode() {
            return 31 * row + column;
        }
    }

    /**
     * Defaults used when the style leaves pl_rowCount or pl_columnCount out; the constructor fixes
     * both and nothing assigns them afterwards, which keeps patternDrawLookup's size valid.
     */
    private int rowCount = 3;
    private int columnCount = 3;
    private int aspect = ASPECT_SQUARE;
    private int regularColor;
    private int errorColor;
    private int successColor;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /**
     * Chosen cells in the order they were reached; patternDrawLookup holds the same set for checks
     * by index.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>();
    /** [row][column] is true while that cell is part of the pattern. */
    private boolean[][] patternDrawLookup;

    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Drawing;
    private boolean inStealthMode = false;
    private boolean patternInProgress = false;
    /**
     * Last finger position, used by onDraw for the loose end of the path; -1 until the first
     * touch.
     */
    private float inProgressX = -1;
    private float inProgressY = -1;
    /**
     * Size of one grid cell in pixels, set in onSizeChanged; zero until the first layout.
     */
    private float cellWidth;
    private float cellHeight;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.patternViewStyle);
    }

    public PatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the attributes through defStyleAttr so a theme's patternViewStyle applies; the
        // finally block recycles the array even if a read throws.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PatternView, defStyleAttr, 0);
        try {
            aspect = arr.getInt(R.styleable.PatternView_pl_aspect, ASPECT_SQUARE);
            // Math.max keeps each count at least 1, so onSizeChanged never divides by zero and the
            // lookup grid is never empty; a value of 0 or -2 becomes 1.
            rowCount = Math.max(1, arr.getInteger(R.styleable.PatternView_pl_rowCount, rowCount));
            columnCount = Math.max(1, arr.getInteger(R.styleable.PatternView_pl_columnCount, columnCount));
            regularColor = arr.getColor(R.styleable.PatternView_pl_regularColor,
                    ContextCompat.getColor(context, R.color.colorPrimary));
            errorColor = arr.getColor(R.styleable.PatternView_pl_errorColor,
                    ContextCompat.getColor(context, R.color.redColor));
            successColor = arr.getColor(R.styleable.PatternView_pl_successColor,
                    ContextCompat.getColor(context, R.color.greenColor));
        } finally {
            arr.recycle();
        }

        // Sized once from the final counts; every index used later comes from loops or hit tests
        // bounded by these same counts.
        patternDrawLookup = new boolean[rowCount][columnCount];

        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        // Round caps and joins keep the line's ends and bends round under the wide stroke set in
        // onDraw.
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    /**
     * In stealth mode neither the path nor the chosen dots are shown, except for a pattern shown
     * as Wrong.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        // Only the colour changes; the next resetPattern, as on a new touch, sets it back to
        // Drawing.
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Removes the pattern from the screen without telling the listener.
     */
    public void clearPattern() {
        resetPattern();
        invalidate();
    }

    /**
     * Empties both pattern stores and returns to Drawing without invalidating or notifying; each
     * caller decides on both.
     */
    private void resetPattern() {
        pattern.clear();
        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                patternDrawLookup[row][column] = false;
            }
        }
        displayMode = DisplayMode.Drawing;
        patternInProgress = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired size is 64 dp per cell, so 3 columns at density 2 ask for 384 px when the
        // parent leaves the size open.
        float density = getResources().getDisplayMetrics().density;
        int width = resolveMeasured(widthMeasureSpec, Math.max(getSuggestedMinimumWidth(), (int) (64 * density * columnCount)));
        int height = resolveMeasured(heightMeasureSpec, Math.max(getSuggestedMinimumHeight(), (int) (64 * density * rowCount)));

        // Example: 1080 EXACTLY wide and 1920 AT_MOST high resolve to 1080 and 1920; square makes
        // both 1080, lock width trims only the height to 1080, lock height trims only the width.
        switch (aspect) {
            case ASPECT_LOCK_WIDTH:
                height = Math.min(width, height);
                break;
            case ASPECT_LOCK_HEIGHT:
                width = Math.min(width, height);
                break;
            case ASPECT_SQUARE:
            default:
                width = height = Math.min(width, height);
                break;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Only an UNSPECIFIED spec yields the desired size; EXACTLY and any other mode return the
     * spec's size.
     */
    private int resolveMeasured(int measureSpec, int desired) {
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                return desired;
            case MeasureSpec.AT_MOST:
                // Takes all the room offered; the aspect rule in onMeasure then trims one side.
            case MeasureSpec.EXACTLY:
            default:
                return specSize;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cells share the area inside the padding equally: 1080 px wide with 40 px padding on each
        // side over 3 columns gives 333.3 px per cell.
        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / (float) columnCount;
        cellHeight = (h - getPaddingTop() - getPaddingBottom()) / (float) rowCount;
    }

    private float getCenterXForColumn(int column) {
        // Padding, then the whole cells before the column, then half a cell: column 2 with padding
        // 40 and 333.3 px cells is centred at 40 + 666.7 + 166.7 = 873.3.
        return getPaddingLeft() + column * cellWidth + cellWidth / 2f;
    }

    private float getCenterYForRow(int row) {
        return getPaddingTop() + row * cellHeight + cellHeight / 2f;
    }

    private int getCurrentColor() {
        switch (displayMode) {
            case Correct:
                return successColor;
            case Wrong:
                return errorColor;
            case Drawing:
            default:
                return regularColor;
        }
    }

    /**
     * Radius of an unchosen dot; a chosen one is drawn twice as large.
     */
    private float getDotRadius() {
        // Scales with the smaller cell side: cells of 333.3 by 360 px give a radius of 27.8.
        return Math.min(cellWidth, cellHeight) / 12f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When the pattern is hidden, chosen below is false for every cell, so each dot is drawn
        // small and in regularColor.
        boolean showPattern = !inStealthMode || displayMode == DisplayMode.Wrong;
        int color = getCurrentColor();

        if (showPattern && !pattern.isEmpty()) {
            // rewind empties the path, which is rebuilt from the pattern on every frame.
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                float x = getCenterXForColumn(cell.column);
                float y = getCenterYForRow(cell.row);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            // While the finger is down the path follows it from the last chosen dot.
            if (patternInProgress) {
                path.lineTo(inProgressX, inProgressY);
            }
            pathPaint.setColor(color);
            // The line is one radius wide, a quarter of a chosen dot's diameter.
            pathPaint.setStrokeWidth(getDotRadius());
            // The path is drawn before the dots so the dots sit on top of its ends.
            canvas.drawPath(path, pathPaint);
        }

        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                // Unchosen dots always use regularColor; only chosen dots and the path take the
                // mode's colour.
                boolean chosen = showPattern && patternDrawLookup[row][column];
                drawCell(canvas, getCenterXForColumn(column), getCenterYForRow(row), getDotRadius(),
                        chosen, chosen ? color : regularColor);
            }
        }
    }

    /**
     * Draws one dot; PatternViewTheme draws its own kind.
     */
    protected void drawCell(Canvas canvas, float centerX, float centerY, float radius, boolean chosen, int color) {
        dotPaint.setColor(color);
        canvas.drawCircle(centerX, centerY, chosen ? radius * 2 : radius, dotPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false so it does not take the gesture.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always starts a new pattern; the listener hears onPatternCleared
                // only when one was on screen.
                boolean hadPattern = !pattern.isEmpty();
                resetPattern();
                if (hadPattern) {
                    notifyPatternCleared();
                }
                // If this first point misses every dot nothing starts yet; a later MOVE that
                // reaches a dot begins the pattern.
                handleTouchPoint(event.getX(), event.getY());
                inProgressX = event.getX();
                inProgressY = event.getY();
                invalidate();
                // Returning true for DOWN is what makes the view receive the MOVE and UP events of
                // this gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Points batched into this event are checked too, so a fast drag does not skip a
                // dot.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleTouchPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleTouchPoint(event.getX(), event.getY());
                inProgressX = event.getX();
                inProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never reached a dot reports nothing on lift.
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    // The pattern stays on screen after detection until the next touch or
                    // clearPattern, so the listener can colour it through setDisplayMode.
                    notifyPatternDetected();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancelling while a pattern is drawn throws it away and reports it cleared rather
                // than detected.
                if (patternInProgress) {
                    resetPattern();
                    notifyPatternCleared();
                    invalidate();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Adds the cell under (x, y) when it is not chosen yet, after any cells lying between it and
     * the last chosen one.
     */
    private void handleTouchPoint(float x, float y) {
        Cell cell = checkForNewHit(x, y);
        if (cell == null) {
            return;
        }
        // The first cell sets Drawing and fires onPatternStart before it is added, so start comes
        // before the first onPatternCellAdded.
        if (pattern.isEmpty()) {
            patternInProgress = true;
            displayMode = DisplayMode.Drawing;
            notifyPatternStarted();
        } else {
            Cell last = pattern.get(pattern.size() - 1);
            int rowDelta = cell.row - last.row;
            int columnDelta = cell.column - last.column;
            // steps is the gcd of the row and column distances, and each of the steps - 1 points
            // between is a whole cell on the line: (0,0) to (2,2) adds (1,1), (0,0) to (0,2) adds
            // (0,1) since gcd(0, 2) is 2, and (0,0) to (2,1) adds none.
            int steps = gcd(Math.abs(rowDelta), Math.abs(columnDelta));
            for (int i = 1; i < steps; i++) {
                // The division is exact because steps divides both deltas; a negative delta steps
                // backwards, e.g. -2 / 2 = -1.
                int row = last.row + rowDelta / steps * i;
                int column = last.column + columnDelta / steps * i;
                // A cell already in the pattern is passed over, not added twice; each one added
                // fires its own onPatternCellAdded.
                if (!patternDrawLookup[row][column]) {
                    addCell(new Cell(row, column));
                }
            }
        }
        addCell(cell);
    }

    private static int gcd(int a, int b) {
        // Euclid's algorithm; gcd(a, 0) is a, so a straight horizontal or vertical move uses its
        // full distance.
        return b == 0 ? a : gcd(b, a % b);
    }

    private void addCell(Cell cell) {
        // Both stores are updated together so the draw loop and the hit tests agree with the list.
        patternDrawLookup[cell.row][cell.column] = true;
        pattern.add(cell);
        notifyCellAdded();
    }

    /**
     * Returns null for a point outside every hit zone or on a chosen cell, so a cell enters the
     * pattern at most once.
     */
    private Cell checkForNewHit(float x, float y) {
        int row = getRowHit(y);
        if (row < 0) {
            return null;
        }
        int column = getColumnHit(x);
        if (column < 0) {
            return null;
        }
        if (patternDrawLookup[row][column]) {
            return null;
        }
        return new Cell(row, column);
    }

    private int getRowHit(float y) {
        // With 360 px cells the zone is 216 px tall and starts 72 px into the cell: row 1 with 40
        // px padding accepts y from 472 to 688, and points in the 72 px bands at cell edges hit no
        // row.
        float hitSize = cellHeight * HIT_FACTOR;
        for (int row = 0; row < rowCount; row++) {
            float top = getPaddingTop() + row * cellHeight + (cellHeight - hitSize) / 2f;
            if (y >= top && y <= top + hitSize) {
                return row;
            }
        }
        return -1;
    }

    private int getColumnHit(float x) {
        // Same rule across the width; together the two give each dot a hit rectangle 0.6 of the
        // cell's width by 0.6 of its height.
        float hitSize = cellWidth * HIT_FACTOR;
        for (int column = 0; column < columnCount; column++) {
            float left = getPaddingLeft() + column * cellWidth + (cellWidth - hitSize) / 2f;
            if (x >= left && x <= left + hitSize) {
                return column;
            }
        }
        return -1;
    }

    private void notifyPatternStarted() {
        // Each notify speaks a string for screen readers before calling the listener, whether or
        // not a listener is set.
        announceForAccessibility(getContext().getString(R.string.pl_access_pattern_start));
        if (onPatternListener != null) {
            onPatternListener.onPatternStart();
        }
    }

    private void notifyCellAdded() {
        announceForAccessibility(getContext().getString(R.string.pl_access_pattern_cell_added));
        if (onPatternListener != null) {
            // The listener gets a copy, so keeping or changing it leaves the view's own list as it
            // is.
            onPatternListener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    private void notifyPatternDetected() {
        announceForAccessibility(getContext().getString(R.string.pl_access_pattern_detected));
        if (onPatternListener != null) {
            onPatternListener.onPatternDetected(new ArrayList<>(pattern));
        }
    }

    private void notifyPatternCleared() {
        announceForAccessibility(getContext().getString(R.string.pl_access_pattern_cleared));
        if (onPatternListener != null) {
            onPatternListener.onPatternCleared();
        }
    }
}
