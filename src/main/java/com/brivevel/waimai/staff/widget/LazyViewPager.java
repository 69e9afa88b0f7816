/*
 * Adapts the ViewPager's page events to a nested interface with the same three callbacks. The
 * wrapper forwards each event and its arguments unchanged.
 */
package com.brivevel.waimai.staff.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager with its own page change listener type; the listener set here receives the pager's
 * page events.
 */
public class LazyViewPager extends ViewPager {

    /**
     * Mirrors ViewPager's listener callbacks so callers can implement this class's own type; the
     * arguments mean the same as in ViewPager.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the previously set listener.
     */
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        // The caller's listener is captured by an anonymous ViewPager listener. A null listener is
        // dereferenced only when an event arrives, and it then throws NullPointerException.
        super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
