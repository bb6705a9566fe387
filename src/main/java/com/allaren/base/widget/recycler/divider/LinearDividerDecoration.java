/*
 * Vertical-list divider: getItemOffsets reserves space under each row equal to the SizeProvider's
 * size for that adapter position, and onDraw fills the same space with the paint colour. Both ask
 * the provider for the same position, so the painted strip matches the gap. Instances come from
 * Builder, which collects the colour and the provider.
 */
package com.allaren.base.widget.recycler.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider of a vertical list: the gap below each row, as SizeProvider gives it, drawn in the colour.
 */
public class LinearDividerDecoration extends DividerDecoration {

    private LinearDividerDecoration(int color, SizeProvider sizeProvider) {
        super(color, sizeProvider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position, such as ones being removed, get no gap.
        outRect.set(0, 0, 0, position == RecyclerView.NO_POSITION ? 0 : sizeProvider.getDividerSize(position, parent));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // Dividers span the list's width inside its padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // Starts below the bottom margin, where the reserved space begins.
            int bottom = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, bottom, right, bottom + sizeProvider.getDividerSize(position, parent), paint);
        }
    }

    public static class Builder {

        private int color;
        private SizeProvider sizeProvider;

        public Builder(Context context) {
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder sizeProvider(SizeProvider sizeProvider) {
            this.sizeProvider = sizeProvider;
            return this;
        }

        public LinearDividerDecoration build() {
            return new LinearDividerDecoration(color, sizeProvider);
        }
    }
}
