/*
 * Page-change listener that attaches to a ViewPager, optionally at a start position, and can
 * select pages or refresh.
 */
package com.velritor.locbest.view.vpi;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void notifyDataSetChanged();

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
