package com.pelneren.xunwei.adapter;

import android.widget.BaseAdapter;

/**
 * Adapter for MyPinnedSectionListView: rows whose view type is pinned stay at the top of the list
 * while their section scrolls under them.
 */
public abstract class MyPinnedSectionAdapter extends BaseAdapter {

    /**
     * Whether rows of this view type are section headers to pin; none are by default.
     */
    public boolean isItemViewTypePinned(int viewType) {
        return false;
    }
}
