/*
 * Lists the episodes of one video and forwards a tap to the listener passed in the constructor.
 * When the video has no collocations, it shows an empty tip and sets no adapter. Otherwise
 * MyAdapter builds one row per collocation and colours the row at the listener's current series
 * position differently. A tap on a different row calls onSelectSeries, then refreshes the list so
 * the colours follow the new selection.
 */
package com.pelneren.qkmedia.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.OnSelectSeriesListener;
import com.pelneren.qkmedia.data.Video;
import com.pelneren.qkmedia.system.AccountManager;

@SuppressLint("ValidFragment")
public class VideoInfoSeriesFragment extends BaseFragment {
	@ViewInject(id = R.id.video_info_series_list)
	ListView mListView;
	@ViewInject(id = R.id.video_info_series_empty)
	TextView mEmpty;

	Video mVideo;	// 视频信息
	OnSelectSeriesListener mOnSelectSeriesListener; // 用于回调选择动作

	public VideoInfoSeriesFragment(Video video, OnSelectSeriesListener l) { 
		mVideo = video;
		mOnSelectSeriesListener = l;
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void initFragmentView(View decorView) {
		// mVideo must not be null here, since it is dereferenced before any check.
		if (mVideo.collocations == null || mVideo.collocations.size() == 0) {
			// 没有视频播放集
			mEmpty.setVisibility(View.VISIBLE);
			mEmpty.setText(R.string.tip_no_video_series);
		} else {
			mListView.setAdapter(new MyAdapter());
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Taps are ignored when no listener is set or when the row is already the
					// current one.
					if (mOnSelectSeriesListener != null &&
							position != mOnSelectSeriesListener.getCurSeries()) {
						// A VIP-only video (vip == 1) tapped by a non-VIP user is only logged, and
						// nothing is selected.
						if(!AccountManager.getInstance().isVip() && mVideo.vip == 1){
							Logger.logD(TAG,"this vip video,but user is not vip", "");
						}else{
							// Refreshing the adapter redraws every row, so getCurSeries decides
							// the colours again.
							mOnSelectSeriesListener.onSelectSeries(position);
							((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
						}
					}
				}
			});
		}

	}

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_info_series);
	}

	class MyAdapter extends BaseAdapter {

		@Override 
		public int getCount() {
			return mVideo.collocations.size();
		}

		@Override
		public Object getItem(int position) {
			return mVideo.collocations.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the list positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Positions past the end of the list yield no view.
			if (position >= mVideo.collocations.size()) {
				view = null;
			} else {
				Holder holder = null;
				// A recycled row already carries its Holder in the tag, so only new rows are
				// inflated and tagged.
				if (convertView != null) {
					view = convertView;
					holder = (Holder) view.getTag();
				} else {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.video_info_series_item, null);
					holder = new Holder(view);
					view.setTag(holder);
				}

				// The label uses the collocation's own index, not the row position. For example,
				// index 3 gives "3、" and a title of the name plus "03", while index 12 gives the
				// name plus "12".
				int index = mVideo.collocations.get(position).index;
				holder.mIndex.setText(index + "、");
				String title = mVideo.name;
				if (index < 10) {
					title += ("0" + index);
				} else {
					title += index;
				}
				holder.mTitle.setText(title);
				// Without a listener, the colour is left as the layout or a recycled row set it.
				if (mOnSelectSeriesListener != null) {
					if (position == mOnSelectSeriesListener.getCurSeries()) {
						holder.mTitle.setTextColor(0xff00aeef); // 字体设置成蓝色
					} else {
						holder.mTitle.setTextColor(0xff626262); // 字体设置成灰色
					}
				}
			}
			return view;
		}
	}

	class Holder extends BaseHolder {
		@ViewInject(id = R.id.video_info_series_index)
		TextView mIndex;
		@ViewInject(id = R.id.video_info_series_title)
		TextView mTitle;

		public Holder(View view) {
			super(view);
		}
	}
}
