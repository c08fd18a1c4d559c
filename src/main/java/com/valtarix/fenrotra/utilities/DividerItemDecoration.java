package com.valtarix.fenrotra.utilities;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable as a horizontal line between the rows of a vertical RecyclerView. Each row
 * except adapter item 0 gets room for the divider on the side facing item 0 (above it, or below
 * it in a reversed LinearLayoutManager), so lines appear only between rows, never at the ends.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable _divider;

    public DividerItemDecoration(Drawable divider) {
        _divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (_divider == null) {
            return;
        }
        // Adapter item 0 has no divider; every other item has one between it and the previous item.
        if (parent.getChildAdapterPosition(view) > 0) {
            if (isReversed(parent)) {
                outRect.bottom = dividerHeight();
            } else {
                outRect.top = dividerHeight();
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (_divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = dividerHeight();
        boolean reversed = isReversed(parent);

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) <= 0) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line sits in the gap reserved by getItemOffsets, and follows the row while it
            // moves.
            int top;
            int bottom;
            if (reversed) {
                top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                bottom = top + height;
            } else {
                bottom = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
                top = bottom - height;
            }
            _divider.setBounds(left, top, right, bottom);
            _divider.draw(c);
        }
    }

    private static boolean isReversed(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof LinearLayoutManager && ((LinearLayoutManager) lm).getReverseLayout();
    }

    private int dividerHeight() {
        int height = _divider.getIntrinsicHeight();
        // Colour drawables have no intrinsic height, so they are drawn one pixel high.
        return height > 0 ? height : 1;
    }
}
