package com.roughike.bottombar;

/**
 * Stand-in for the BottomBar library's listener (no registry here serves it).
 */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
