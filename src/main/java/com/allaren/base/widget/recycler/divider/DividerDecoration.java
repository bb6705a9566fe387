package com.allaren.base.widget.recycler.divider;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

/**
 * Item decoration leaving a gap of a per-position size between rows and filling it with a colour.
 */
public abstract class DividerDecoration extends RecyclerView.ItemDecoration {

    public interface SizeProvider {
        /**
         * Size in pixels of the divider below the row at position.
         */
        int getDividerSize(int position, RecyclerView parent);
    }

    protected final Paint paint = new Paint();
    protected final SizeProvider sizeProvider;

    protected DividerDecoration(int color, SizeProvider sizeProvider) {
        paint.setColor(color);
        this.sizeProvider = sizeProvider;
    }
}
