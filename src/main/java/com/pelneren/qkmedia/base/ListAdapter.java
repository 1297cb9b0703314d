/*
 * Base list adapter that keeps its own copy of the items passed in. Subclasses supply views
 * through mInflater; the count, item and id methods read that copy.
 */
package com.pelneren.qkmedia.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器
 * 
 */
public abstract class ListAdapter<T> extends BaseAdapter {
	/**
	 * Holds the item last returned by getItem.
	 */
	T item;
	List<T> dataList = new ArrayList<T>();
	public Context mCtx;
	public LayoutInflater mInflater;

	public ListAdapter(List<T> list, Context context) {
		if ((null != list) && !list.isEmpty()) {
			dataList.addAll(list);
		}

		mCtx = context;
		mInflater = LayoutInflater.from(mCtx);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		// Positions at or past the end return null; a negative position makes ArrayList throw.
		if (position >= dataList.size()) {
			return null;
		} else {
			item = dataList.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @return dataList
	 */
	public List<T> getDataList() {
		// Returns the internal list itself, so changes to it bypass notifyDataSetChanged.
		return dataList;
	}

	/**
	 * @param dataList
	 */
	public synchronized void setDataList(List<T> dataList) {
		// A null or empty list is ignored and the current items stay.
		if ((null != dataList) && !dataList.isEmpty()) {
			synchronized (this.dataList) {
				this.dataList.clear();
				this.dataList.addAll(dataList);
			}
			this.notifyDataSetChanged();
		}
	}

}
