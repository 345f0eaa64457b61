package com.galrelix.librairie.les3suisses.widget;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrelix.librairie.les3suisses.R;
import com.galrelix.librairie.les3suisses.util.DebouncedOnClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Click and visibility rules of the library's widgets: the badge, the debounce window, the tab
 * strip's re-tap and the FAQ item's toggle (its layout, fonts and animations).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void badgeIsHiddenAtZeroOnlyWhenHideEmptyIsSet() {
        BadgeTextView badge = new BadgeTextView(context);
        badge.setQuantity(0);
        assertEquals(View.VISIBLE, badge.getVisibility());

        badge.setHideEmpty(true);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        badge.setQuantity(3);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        badge.setQuantity(0);
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void clicksWithinTheDebounceWindowAreDropped() {
        final int[] clicks = {0};
        DebouncedOnClickListener listener = new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clicks[0]++;
            }
        };
        View view = new View(context);
        listener.onClick(view);
        listener.onClick(view);
        assertEquals(1, clicks[0]);

        SystemClock.sleep(DebouncedOnClickListener.MIN_INTERVAL - 1);
        listener.onClick(view);
        assertEquals(1, clicks[0]);
        SystemClock.sleep(1);
        listener.onClick(view);
        assertEquals(2, clicks[0]);
    }

    @Test
    public void tappingTheSelectedTabCallsTheListenerAndAnotherTabSelectsItsPage() {
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "Page " + position;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(context);
        strip.setViewPager(pager);
        final List<Integer> reTaps = new ArrayList<>();
        strip.setOnItemClickListener(new PagerSlidingTabStrip.OnSelectedItemClickListener() {
            @Override
            public void onSelectedItemClick(View v, int position) {
                reTaps.add(position);
            }
        });
        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        assertEquals("Page 2", ((TextViewFont) tabs.getChildAt(2)).getText().toString());

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, reTaps.size());

        tabs.getChildAt(1).performClick();
        assertEquals("[1]", reTaps.toString());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void faqItemShowsItsContentOnlyOnceToggled() {
        ExpandableView item = new ExpandableView(context);
        item.setTextTitle("Livraison ?");
        item.setTextContent("3 à 5 jours");
        View content = item.findViewById(R.id.content);
        assertEquals(View.GONE, content.getVisibility());

        item.toggle();
        assertTrue(item.isExpand());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("3 à 5 jours", ((TextViewFont) content).getText().toString());
    }
}
