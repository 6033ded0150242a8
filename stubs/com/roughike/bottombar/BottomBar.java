package com.roughike.bottombar;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the BottomBar library (no registry here serves it): a horizontal bar whose child
 * views are its tabs, their ids being the tab ids. The first tab starts selected. A tap on another
 * tab selects it and reports onTabSelected, a tap on the selected tab reports onTabReSelected. The
 * selected tab survives view-state save and restore; a restore that changes it reports it.
 */
public class BottomBar extends LinearLayout implements View.OnClickListener {

    private int selectedTabId = View.NO_ID;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
        if (getChildCount() > 0) {
            selectTab(getChildAt(0).getId(), false);
        }
    }

    @Override
    public void onClick(View tab) {
        if (tab.getId() != selectedTabId) {
            selectTab(tab.getId(), true);
        } else if (onTabReselectListener != null) {
            onTabReselectListener.onTabReSelected(selectedTabId);
        }
    }

    private void selectTab(int tabId, boolean report) {
        selectedTabId = tabId;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i).getId() == tabId);
        }
        if (report && onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabId);
        }
    }

    /**
     * Reports the selected tab at once, as the library does.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (selectedTabId != View.NO_ID) {
            listener.onTabSelected(selectedTabId);
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putInt("selectedTabId", selectedTabId);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("superState"));
        int tabId = bundle.getInt("selectedTabId");
        if (tabId != selectedTabId) {
            selectTab(tabId, true);
        }
    }
}
