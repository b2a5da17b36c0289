/*
 * Reserves space under each row through getItemOffsets and paints the drawable into that gap in
 * onDraw, which the RecyclerView draws beneath its rows. The constructor settles the drawable, its
 * height and the inset once, and both callbacks reuse them.
 */
package com.veltanix.android.xtrans.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws the drawable as a line under every row but the last, inset 16dp from the left edge.
 */
public class DividerItemDecorationPadding extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private int mPadding, mHeight;

    public DividerItemDecorationPadding(Context context, int drawable) {
        mDivider = ContextCompat.getDrawable(context, drawable);
        // A drawable without a size of its own is drawn 1px high.
        mHeight = Math.max(mDivider.getIntrinsicHeight(), 1);
        // 16dp in pixels for this display, e.g. 32px at a density of 2.0.
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space is added only below the row, mHeight high; nothing is added on the other sides.
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line starts past the list's left padding plus the 16dp inset and stops at its right
        // padding.
        int left = parent.getPaddingLeft() + mPadding;
        int right = parent.getWidth() - parent.getPaddingRight();
        // The loop walks the child views attached now, not the adapter's items, so the one left
        // without a line is the last view on screen.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + mHeight);
            mDivider.draw(c);
        }
    }
}
