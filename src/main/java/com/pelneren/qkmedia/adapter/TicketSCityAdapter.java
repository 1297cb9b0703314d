/*
 * Backs a list of source cities divided into letter sections. A row's section is the char code of
 * the upper-cased first letter of its cityShortPinyin. Each alphaChars entry pairs a letter code c
 * with the row index where that letter begins. getView shows a header only at that start row, and
 * updateListView swaps the city list and alphaChars together before refreshing.
 */
package com.pelneren.qkmedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.TicketCityResult;

import java.util.Iterator;
import java.util.List;

public class TicketSCityAdapter extends CityBaseAdapter {

	private static final String TAG = "TicketCityAdapter";
	private List<TicketCityResult.TicketCity> list;
	private LayoutInflater inflater;
	private List<AlphaChar> alphaChars;

	public TicketSCityAdapter(Context context,
			List<TicketCityResult.TicketCity> list, List<AlphaChar> alphaChars) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.alphaChars = alphaChars;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TicketCityResult.TicketCity getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		
		int section = getSectionForPosition(position);
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.query_ticket_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		int secPos = getPositionForSection(section);
		
		// Here the header letter is computed only for the first row of a section. Other rows hide
		// the header without touching its text.
		if (secPos == position) {
			holder.mHeaderParent.setVisibility(View.VISIBLE);
			// An empty cityShortPinyin throws here and in getSectionForPosition.
			String header = list.get(position).cityShortPinyin.toUpperCase().substring(0, 1);
			holder.mHeaderText.setText(header);
		} else {
			holder.mHeaderParent.setVisibility(View.GONE);
		}
		holder.textView.setText(list.get(position).cityName);
		return convertView;
	}

	@Override
	public int getSectionForPosition(int arg0) {
		// Positions past the end return -1, which no alphaChars entry matches.
		if (arg0 >= list.size()) {
			return -1;
		}
		return list.get(arg0).cityShortPinyin.toUpperCase().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	public void updateListView(List<TicketCityResult.TicketCity> listr,List<AlphaChar> alphaChars) {
		this.list = listr;
		this.alphaChars = alphaChars;
		notifyDataSetChanged();
	}
	
	@Override
	public int getNextPositionForSection(int section) {
		if (section >= 0) {
			Iterator<AlphaChar> iterator = alphaChars.iterator();
			AlphaChar ac = null;
			while (iterator.hasNext()) {
				ac = iterator.next();
				if (ac.c == section) {
					if (iterator.hasNext()) {
						return iterator.next().index;
					}
					return -1;
				}
			}
		}
		return -1;
	}
	
	
	@Override
	public int getPositionForSection(int section) {
		if (section >= 0) {
			Iterator<AlphaChar> iterator = alphaChars.iterator();
			AlphaChar ac = null;
			while (iterator.hasNext()) {
				ac = iterator.next();
				if (ac.c == section) {
					return ac.index;
				}
			}
		}
		return -1;
	}
}
