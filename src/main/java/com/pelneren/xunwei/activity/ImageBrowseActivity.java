/*
 * Shows a full-screen, swipeable gallery of images whose URLs, descriptions and starting index
 * arrive as intent extras. onCreate checks the two lists, sets the "current / total" counters and
 * attaches a pager adapter. The adapter builds one ImageBrowseFragment per page from the shared
 * lists, and a page-change listener keeps the current-page counter in step. A single tap on the
 * pager closes the activity, and a preference records that an image has been browsed.
 */
package com.pelneren.xunwei.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelneren.base.BaseActivity;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.constant.MyPreference;
import com.pelneren.xunwei.fragment.ImageBrowseFragment;
import com.pelneren.xunwei.view.ClickCustomViewPager;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyToast;

import java.util.ArrayList;

@ContentView(R.layout.activity_imagebrowse)
public class ImageBrowseActivity extends BaseActivity {

	@ViewInject(R.id.activity_imagebrowse_viewpager)
	ClickCustomViewPager viewPager;
	@ViewInject(R.id.activity_imagebrowse_currentpage)
	FontTextView currentPageNumber;
	@ViewInject(R.id.activity_imagebrowse_totalpage)
	FontTextView totalPageNumber;
	int currentPage;
	int totalPage;
	private ArrayList<String> imgsUrl;
	private ArrayList<String> imgDes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (actionBar != null) {
			actionBar.hide();
		}
		imgsUrl = getIntent().getStringArrayListExtra("infos");
		imgDes = getIntent().getStringArrayListExtra("dess");
		currentPage = getIntent().getIntExtra("page", 0);

		// Both lists must be non-null and non-empty; otherwise the activity shows a warning and
		// finishes without building the pager.
		if (imgsUrl == null || imgsUrl.isEmpty() || imgDes == null || imgDes.isEmpty()) {
			showToast("未得到图片信息！", MyToast.ToastType.warn);
			finish();
		} else {
			totalPage = imgsUrl.size();
			// A start index past the last image resets to the first, e.g. 3 images with page 5
			// starts at 0 and shows "1".
			if (currentPage > imgsUrl.size() - 1) {
				currentPage = 0;
			}
			// Counters are 1-based for display while pager positions are 0-based.
			currentPageNumber.setText("" + (currentPage + 1));
			totalPageNumber.setText("" + totalPage);
			ImageBrowseAdapter adapter = new ImageBrowseAdapter(
					getSupportFragmentManager());
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					currentPageNumber.setText("" + (position + 1));

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			// Runs after the listener is attached; the counter has already been set from
			// currentPage above.
			viewPager.setCurrentItem(currentPage);
			viewPager.setOnSingleTouchListener(new ClickCustomViewPager.OnSingleTouchListener() {

				@Override
				public void onSingleTouch() {
					finish();
				}
			});
			// Written only on the success path, after the pager is set up.
			MyPreference.saveIsBrowsedImage(this, true);
		}
	}

	/**
	 * The state adapter gets each page's URL and description from the activity's lists, so
	 * getCount follows the URL list's size.
	 */
	class ImageBrowseAdapter extends FragmentStatePagerAdapter {

		public ImageBrowseAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new ImageBrowseFragment();
			Bundle bundle = new Bundle();
			bundle.putString("imageUrl", imgsUrl.get(position));
			// The description list may be shorter than the URL list. With 3 URLs and 2
			// descriptions, position 2 gets "".
			if (imgDes.size() >= position + 1) {
				bundle.putString("text", imgDes.get(position));
			} else {
				bundle.putString("text", "");
			}
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return imgsUrl.size();
		}
	}
}
