/*
 * Abstract list adapter that also acts as a SectionIndexer. It supplies a Holder that binds each
 * row's header text, header container and item text, and an AlphaChar pairing a char with an
 * index. Subclasses must also implement getNextPositionForSection.
 */
package com.pelneren.qkmedia.adapter;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelneren.base.BaseHolder;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;

public abstract class CityBaseAdapter extends BaseAdapter implements SectionIndexer {

	class Holder extends BaseHolder {
		@ViewInject(id = R.id.query_ticket_item_header_text)
		TextView mHeaderText;

		@ViewInject(id = R.id.query_ticket_item_parent)
		LinearLayout mHeaderParent;

		@ViewInject(id = R.id.query_ticket_item_text)
		TextView textView;

		public Holder(View view) {
			super(view);
		}
	}

	public static class AlphaChar {
		public int index;
		public char c;
	}

	public abstract int getNextPositionForSection(int sectionIndex);

}
