/*
 * Draws a list of strings as a vertical wheel and maps a pixel offset to rows. Row i sits in the
 * middle when the offset equals i times the item height, which is the centre text size times the
 * line spacing. Dragging changes the offset directly. On release a Scroller flings it, and a
 * per-frame callback follows the fling, eases to the nearest row, and only then updates the
 * selection and tells the listener. In cyclic mode row numbers wrap around the list; otherwise the
 * offset is clamped between the first and last rows.
 */
package com.allaren.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: a column of values scrolled by touch; the row in the middle is the selection. A
 * scroll or fling always settles on a row, and the listener hears when that changes the selection.
 */
public class LoopView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int index, String item);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Copied in setValues; an empty list turns off drawing and touch.
     */
    private List<String> values = new ArrayList<>();
    private OnItemSelectedListener listener;
    private float centerTextSize;
    private float textSize;
    private int centerColor = Color.BLACK;
    private int itemColor = Color.GRAY;
    private float lineSpacingMultiplier = 2.0F;
    private int visibleItemCount = 7;
    private boolean cyclic = true;
    /**
     * Scrolled distance in pixels; row i is in the middle at i * item height.
     */
    private int offset;
    private int selectedIndex;
    private float lastY;

    /**
     * Runs once per animation frame while the wheel moves, in three stages: follow the scroller;
     * if the fling stopped between rows, start a 200 ms scroll to the nearest row; once on a row,
     * select it. Example with an item height of 72: a fling ending at 100 rounds to row 1, so it
     * scrolls 72 - 100 = -28 px, and a later frame finds the offset on a row and selects row 1.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                offset = scroller.getCurrY();
                invalidate();
                postOnAnimation(this);
            } else if (offset != nearestRow() * getItemHeight()) {
                scroller.startScroll(0, offset, 0, nearestRow() * getItemHeight() - offset, 200);
                postOnAnimation(this);
            } else {
                select(nearestRow());
            }
        }
    };

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        // Default sizes; this call also sets the offset for index 0.
        setTextSizes(18, 16);
    }

    /**
     * Sizes in sp of the selected row and of the others.
     */
    public void setTextSizes(int centerSize, int size) {
        centerTextSize = sp(centerSize);
        textSize = sp(size);
        // Item height depends on the centre size, so the offset is recomputed to keep the same row
        // in the middle.
        setInitIndex(selectedIndex);
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setVisibleItemCount(int visibleItemCount) {
        this.visibleItemCount = visibleItemCount;
        requestLayout();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        setInitIndex(selectedIndex);
        requestLayout();
    }

    public void setValues(List<String> values) {
        // Resets to row 0 without notifying the listener.
        this.values = new ArrayList<>(values);
        setInitIndex(0);
    }

    /**
     * Colour of the rows around the selected one.
     */
    public void setItemColor(int itemColor) {
        this.itemColor = itemColor;
        invalidate();
    }

    public void setInitIndex(int index) {
        scroller.forceFinished(true);
        // Sets the selection directly; the listener is not told.
        selectedIndex = index;
        offset = index * getItemHeight();
        invalidate();
    }

    public void setOnChangeListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public String getCurrentValue() {
        return values.isEmpty() ? null : values.get(selectedIndex);
    }

    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    private int getItemHeight() {
        // At least 1 px, so divisions by the item height never divide by zero. Example: 18 sp
        // scaled to 36 px, times 2.0, gives 72.
        return Math.max(1, (int) (centerTextSize * lineSpacingMultiplier));
    }

    private int nearestRow() {
        // Rounds to the closest row: with a height of 72, an offset of 100 gives 1.39 and row 1,
        // while 108 gives 1.5 and row 2.
        return Math.round((float) offset / getItemHeight());
    }

    private int wrap(int row) {
        int count = values.size();
        // Example with 5 values: row -1 gives (-1 % 5 + 5) % 5 = 4, the last value. Without
        // cycling the row is returned unchanged, and onDraw skips rows outside the list.
        return cyclic ? (row % count + count) % count : row;
    }

    private int clamp(int value) {
        // Keeps a non-cyclic drag between row 0 and the last row; cyclic offsets are left
        // unbounded.
        return cyclic ? value : Math.max(0, Math.min(value, (values.size() - 1) * getItemHeight()));
    }

    private void select(int row) {
        int index = wrap(row);
        // Only a change of index reaches the listener, so settling back on the same row is silent.
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onItemSelected(index, values.get(index));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for visibleItemCount rows unless the parent's spec says otherwise.
        int height = resolveSize(getItemHeight() * visibleItemCount, heightMeasureSpec);
        paint.setTextSize(centerTextSize);
        // Wide enough for four digits at the centre text size, plus padding.
        int width = resolveSize((int) paint.measureText("0000") + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (values.isEmpty()) {
            return;
        }
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2F;
        float centerX = getWidth() / 2F;
        int middle = nearestRow();
        paint.setTextAlign(Paint.Align.CENTER);

        // Draws one extra row past each edge so that rows partly scrolled into view are painted;
        // with 7 visible rows that is middle - 4 to middle + 4.
        for (int row = middle - visibleItemCount / 2 - 1; row <= middle + visibleItemCount / 2 + 1; row++) {
            int index = wrap(row);
            if (index < 0 || index >= values.size()) {
                continue;
            }
            // Rows move opposite to the offset: a larger offset lifts every row up.
            float y = centerY + row * itemHeight - offset;
            // The row within half an item height of the centre gets the larger size and the centre
            // colour.
            boolean center = Math.abs(y - centerY) < itemHeight / 2F;
            paint.setTextSize(center ? centerTextSize : textSize);
            paint.setColor(center ? centerColor : itemColor);
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(values.get(index), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }

        paint.setColor(itemColor);
        // The two lines frame the middle row.
        canvas.drawLine(0, centerY - itemHeight / 2F, getWidth(), centerY - itemHeight / 2F, paint);
        canvas.drawLine(0, centerY + itemHeight / 2F, getWidth(), centerY + itemHeight / 2F, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (values.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                // Stops any fling or settling in progress so the finger takes over from the
                // current offset.
                removeCallbacks(scrollStep);
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up (lastY greater than the new y) increases the offset and
                // brings later rows to the middle.
                offset = clamp(offset + (int) (lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Negated for the same reason as in ACTION_MOVE: an upward fling has a negative Y
                // velocity and must increase the offset.
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Cyclic bounds span half the int range, so the fling runs freely; otherwise it
                // stops at row 0 or the last row.
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : (values.size() - 1) * getItemHeight();
                scroller.fling(0, offset, 0, velocity, 0, 0, min, max);
                // Runs even at zero velocity, since scrollStep then settles the offset on a row
                // and selects it.
                postOnAnimation(scrollStep);
                break;
        }
        return true;
    }
}
