/*
 * Builds one equal-width tab per ViewPager page and draws a 3dp white strip under the tab being
 * shown. Two fields, the page index and the scroll fraction, are shared: page-change callbacks
 * write them and onDraw reads them. setViewPager reads the adapter's count, titles and icons once,
 * so the pager needs its adapter set before the call.
 */
package com.veltanix.android.xtrans.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs, one TabView per page of a ViewPager, with the page icon when the adapter is an
 * IconTabProvider and the page title. Tapping a tab shows its page; a strip under the tabs follows
 * the page being shown.
 */
public class TabBarView extends LinearLayout {

    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    private ViewPager mPager;
    private Paint mStripPaint;
    private int mStripHeight;
    private int mPosition;
    private float mOffset;

    public TabBarView(Context context) {
        this(context, null);
    }

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default, so clearing this flag is what lets the strip be
        // drawn at all.
        setWillNotDraw(false);
        mStripPaint = new Paint();
        mStripPaint.setColor(Color.WHITE);
        // Converts 3dp to pixels for the screen density; at density 2 this gives 6 px.
        mStripHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Dropping old tabs first lets a second call rebuild the row instead of appending a
        // duplicate set.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the index, so each click listener captures its own tab's page.
            final int position = i;
            TabView tab = new TabView(getContext());
            if (adapter instanceof IconTabProvider) {
                tab.setIcon(((IconTabProvider) adapter).getPageIconResId(i));
            } else {
                tab.setIcon(null);
            }
            tab.setText(adapter.getPageTitle(i), 0);
            // Zero width with weight 1 splits the row evenly among all tabs.
            tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1F));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            addView(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a swipe, position is the left page of the pair and positionOffset runs
                // from 0 to 1 toward the next one; onDraw interpolates between them.
                mPosition = position;
                mOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the current page right away, because no page-change callback fires for the page
        // already shown.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        mPosition = position;
        mOffset = 0F;
        // Every tab is updated, so only the tab at position ends up selected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // The index is clamped to the last tab. With tabs 120 px wide, position 1 and offset 0.5,
        // left is 120 + 60 = 180, so the strip spans 180 to 300 along the bottom mStripHeight
        // pixels.
        View tab = getChildAt(Math.min(mPosition, getChildCount() - 1));
        float left = tab.getLeft() + tab.getWidth() * mOffset;
        canvas.drawRect(left, getHeight() - mStripHeight, left + tab.getWidth(), getHeight(), mStripPaint);
    }
}
