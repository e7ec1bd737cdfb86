/*
 * Checks two views on the home screen: LWebView's scroll limits and the home pager. The web view
 * keeps horizontal scroll at 0 and, depending on setScrollFlags, either allows vertical scroll or
 * snaps it back to 0. The pager holds a single fragment and lets touches pass through.
 */
package com.pritatix.jbz.ui;

import static org.junit.Assert.*;

import android.app.Fragment;
import android.view.MotionEvent;

import com.pritatix.jbz.R;
import com.pritatix.jbz.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void webViewPinsHorizontalScrollAndSnapsBackWhenDisabled() {
        LWebView web = main.findViewById(R.id.webview);
        // scrollTo(30, 50) keeps y at 50 but forces x to 0.
        web.scrollTo(30, 50);
        assertEquals(0, web.getScrollX());
        assertEquals(50, web.getScrollY());
        web.setScrollFlags(false, false);
        web.scrollTo(30, 70);
        assertEquals(0, web.getScrollY());
        // With the second flag true, y 70 is kept again.
        web.setScrollFlags(false, true);
        web.scrollTo(30, 70);
        assertEquals(70, web.getScrollY());
    }

    @Test
    public void homePagerShowsItsFragmentListAndNeverInterceptsASwipe() {
        FragmentWrapperLayout pager = main.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        // The tag follows the adapter's android:switcher:<pager id>:<item id> naming, so finding
        // it proves the adapter added the page itself.
        Fragment home = main.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        assertSame(home, ((android.support.v13.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0));
        assertSame(pager, home.getView().getParent());

        // Neither a down event nor a 280-pixel leftward move is intercepted, so swipes reach the
        // page instead of paging.
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0)));
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 20, 100, 0)));
    }
}
