// Stand-in for FlycoTabLayout's OnTabSelectListener: a tap on a tab, or on the selected tab again.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
