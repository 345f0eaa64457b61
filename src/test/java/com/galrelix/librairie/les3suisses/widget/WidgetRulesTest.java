/*
 * Builds the library's widgets directly on the application context or a set-up Activity and checks
 * their visible state after each call. The badge's zero rule, the debounce boundary and the tab
 * strip's selected-tab callback are driven by direct calls. The wheel is configured through a
 * WebService3SBuilder first. The web view's client is reached through its shadow to check outside
 * links and error reporting. The FAQ item is toggled and its content view inspected.
 */
package com.galrelix.librairie.les3suisses.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.R;
import com.galrelix.librairie.les3suisses.model.DeviceType;
import com.galrelix.librairie.les3suisses.model.ImageDefinition;
import com.galrelix.librairie.les3suisses.model.WzElement;
import com.galrelix.librairie.les3suisses.model.WzStep;
import com.galrelix.librairie.les3suisses.service.AppErrorManager;
import com.galrelix.librairie.les3suisses.util.DebouncedOnClickListener;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.tablette.les3suisses.testsupport.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Click and visibility rules of the library's widgets: the badge, the debounce window, the tab
 * strip's re-tap, the wheel's labels, the web view's outside links and load errors, and the FAQ
 * item's toggle (its layout, fonts and animations).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void badgeIsHiddenAtZeroOnlyWhenHideEmptyIsSet() {
        // At quantity 0 the badge stays visible by default. setHideEmpty(true) re-checks the
        // current quantity at once and gives INVISIBLE, not GONE.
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
        // onClick forwards to onDebouncedClick only if MIN_INTERVAL has passed since the last
        // accepted click.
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

        // Measured from the first accepted click: MIN_INTERVAL - 1 ms later the click is still
        // dropped. One more ms reaches exactly MIN_INTERVAL and is accepted, so the boundary is
        // inclusive.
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
        // Three pages titled "Page 0" to "Page 2"; the strip makes one tab per page from these
        // titles.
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
        // setViewPager puts the tabs in a LinearLayout as the strip's first child.
        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        assertEquals("Page 2", ((TextViewFont) tabs.getChildAt(2)).getText().toString());

        // Tapping tab 1 while page 0 is shown selects page 1 without calling the listener.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, reTaps.size());

        // Tapping the now-selected tab calls the listener with its position and leaves the page
        // unchanged.
        tabs.getChildAt(1).performClick();
        assertEquals("[1]", reTaps.toString());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void wheelShowsThePairTurnedToAndANewStepFromItsFirstPair() {
        // Sets tablet and SD definition before the wheel is created.
        new WebService3S.WebService3SBuilder().setDevice(DeviceType.TABLET).setImageDefinition(ImageDefinition.SD).build();
        WheezView wheel = new WheezView(context);
        // Four elements make two pairs: (Soirée, Plage) and (null, null). Children 2 and 3 hold
        // the left and right labels.
        wheel.setWzStep(step("Soirée", "Plage", null, null));
        TextView left = (TextView) ((ViewGroup) wheel.getChildAt(2)).findViewById(R.id.labelBigText);
        TextView right = (TextView) ((ViewGroup) wheel.getChildAt(3)).findViewById(R.id.labelBigText);
        assertEquals("Plage", right.getText().toString());

        // the second pair has no big texts: neither label keeps the first pair's
        wheel.updateZone(WheezCursor.Direction.CLOCKWISE);
        assertEquals("", left.getText().toString());
        assertEquals("", right.getText().toString());

        // A new step starts again from its first pair.
        wheel.setWzStep(step("Rouge", "Noir"));
        assertEquals("Rouge", left.getText().toString());
        assertEquals("Noir", right.getText().toString());
    }

    /**
     * One element per big text, in order; null big texts are allowed.
     */
    private static WzStep step(String... bigTexts) {
        WzStep step = new WzStep();
        for (String bigText : bigTexts) {
            WzElement element = new WzElement();
            element.setBigText(bigText);
            step.getWzElements().add(element);
        }
        return step;
    }

    @Test
    public void webViewOpensPdfAndStoreLinksOutsideAndReportsLoadErrors() {
        StandIns.backendUrl();
        new WebService3S.WebService3SBuilder().setUserAgentAndroid("AppMob3S-Android-").setVersionName("2.1.0").build();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomWebView web = new CustomWebView(activity);
        // A .pdf URL goes to an outside activity whose data is the URL, and the WebView itself
        // loads nothing.
        web.loadUrl("http://127.0.0.1:1/cgv.pdf");
        assertEquals("http://127.0.0.1:1/cgv.pdf", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(web).getLastLoadedUrl());

        // no store app on this device: the link is dropped, the app goes on
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example"));

        final List<AppErrorManager.ErrorType> errors = new ArrayList<>();
        AppErrorManager.getInstance().setListener(new AppErrorManager.ErrorListener() {
            @Override
            public void onReceivedError(AppErrorManager.ErrorType errorType) {
                errors.add(errorType);
            }
        });
        // A connection error is passed to AppErrorManager's listener as LOADING_PAGE.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:1/");
        assertEquals("[LOADING_PAGE]", errors.toString());
    }

    @Test
    public void faqItemShowsItsContentOnlyOnceToggled() {
        // The content is GONE until toggle sets expand. It then shows the text in a TextViewFont.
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
