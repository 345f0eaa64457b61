/*
 * setViewPager registers a PageListener and builds one TextViewFont tab for each adapter page. The
 * PageListener then updates currentPosition and currentPositionOffset, scrolls the strip and
 * invalidates it. onDraw reads those two fields to paint the indicator, which slides between
 * neighbouring tabs while a page is dragged. Every page callback is also passed on to the listener
 * set with setOnPageChangeListener. Tabs exist only after setViewPager has been called.
 */
package com.galrelix.librairie.les3suisses.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galrelix.librairie.les3suisses.R;
import com.galrelix.librairie.les3suisses.util.Fonts;

/**
 * Scrollable row of tabs for a ViewPager, titled by the adapter's getPageTitle, with an indicator
 * under the current tab. A tap on a tab selects its page; a tap on the tab already selected is
 * reported to the OnSelectedItemClickListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnSelectedItemClickListener {
        void onSelectedItemClick(View v, int position);
    }

    /**
     * The only child of the scroll view; it holds the tabs in adapter order, so child index equals
     * page index.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;
    private final String fontPath;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnSelectedItemClickListener onItemClickListener;
    private int currentPosition;
    /**
     * The fraction, from 0 to 1, of the way from the currentPosition page to the next one, as
     * reported by onPageScrolled.
     */
    private float currentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport stretches the container to the strip's width when the tabs are narrower;
        // setWillNotDraw(false) is needed for this ViewGroup's onDraw, and so the indicator, to
        // run.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Converts dp to pixels; for example, 3 dp at density 2 gives a 6 px indicator.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        // Passes -1 to Fonts.getFont when the font attribute is missing.
        fontPath = Fonts.getFont(a.getInt(R.styleable.PagerSlidingTabStrip_font, -1));
        indicatorPaint.setColor(a.getColor(R.styleable.PagerSlidingTabStrip_indicatorColor,
                getResources().getColor(R.color.rouge_3suisses)));
        a.recycle();
    }

    /**
     * The pager must already have an adapter. Each call rebuilds the tabs from scratch and adds
     * one more PageListener to the pager.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        tabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            addTab(i, pager.getAdapter().getPageTitle(i));
        }
        currentPosition = pager.getCurrentItem();
        // Marks the pager's current tab as selected at the start.
        updateTabStyles();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setOnItemClickListener(OnSelectedItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void addTab(final int position, CharSequence title) {
        TextViewFont tab = new TextViewFont(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFont(fontPath);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager's current page is checked at click time: a tap on the selected tab
                // goes to the item listener, and a tap on any other tab switches the page.
                if (pager.getCurrentItem() == position) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onSelectedItemClick(v, position);
                    }
                } else {
                    pager.setCurrentItem(position);
                }
            }
        });
        // Each tab is as wide as its text plus padding and as tall as the strip.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Sets each tab's selected state, which selector-based colours or backgrounds on the
            // tab can react to.
            tabsContainer.getChildAt(i).setSelected(i == pager.getCurrentItem());
        }
    }

    private void scrollToChild(int position, int offset) {
        View child = tabsContainer.getChildAt(position);
        if (child != null) {
            // Scrolls so the tab's left edge, moved by offset, is at the strip's left edge; an
            // index with no tab does nothing.
            scrollTo(child.getLeft() + offset, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        // No indicator is drawn in the layout editor or when there is no tab at currentPosition.
        if (isInEditMode() || currentTab == null) {
            return;
        }
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // while a page scrolls, the indicator slides between the current tab and the next one
        View nextTab = tabsContainer.getChildAt(currentPosition + 1);
        if (currentPositionOffset > 0f && nextTab != null) {
            // Linear interpolation: with an offset of 0.25, a current tab from 0 to 100 and a next
            // tab from 100 to 250, left = 0.25×100 + 0.75×0 = 25 and right = 0.25×250 + 0.75×100 =
            // 137.5.
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        // The indicator is a bar indicatorHeight pixels tall along the bottom of the strip.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Every drag event moves the indicator state and is followed by invalidate() so onDraw
            // repaints it.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls the strip by the same fraction of the current tab's width; for example,
                // 0.5 through a 200 px tab puts its left edge 100 px past the strip's left.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // onPageSelected can fire in the middle of a swipe; the indicator jumps only when no
            // drag offset is pending, otherwise onPageScrolled keeps moving it.
            if (currentPositionOffset == 0f) {
                currentPosition = position;
                invalidate();
            }
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling stops, snaps to the pager's current page: the offset is cleared, and
            // that tab is scrolled to the left edge and redrawn.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                scrollToChild(currentPosition, 0);
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
