/*
 * Contract for an indicator bound to a ViewPager: it hears page changes, selects items and
 * refreshes when data changes.
 */
package com.dev.beautydiary.view.pager;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
