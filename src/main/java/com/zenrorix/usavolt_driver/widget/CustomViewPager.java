/*
 * Wraps a ViewPager with a flag that, when cleared, makes it ignore every touch so pages move only
 * when told by code.
 */
package com.zenrorix.usavolt_driver.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off.
 */
public class CustomViewPager extends ViewPager {

    private boolean mIsTouchAble = true;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollAble(boolean touchAble) {
        mIsTouchAble = touchAble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, returning false lets child pages keep their touches and stops any drag.
        return mIsTouchAble ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mIsTouchAble ? super.onTouchEvent(event) : false;
    }

}
