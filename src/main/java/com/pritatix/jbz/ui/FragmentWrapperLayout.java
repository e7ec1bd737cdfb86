/*
 * A ViewPager whose onInterceptTouchEvent always returns false, so it never takes touch streams
 * away from its child views by interception.
 */
package com.pritatix.jbz.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FragmentWrapperLayout extends ViewPager{
    public FragmentWrapperLayout(Context context) {
        this(context, null);
    }

    public FragmentWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Skipping super means the ViewPager's drag detection in this step never runs.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //这里不用super.onInterceptTouchEvent(event);
        return false;
    }
}
