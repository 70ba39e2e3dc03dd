/*
 * Supplies an item count and an icon resource id per index.
 */
package com.velritor.locbest.view.vpi;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
