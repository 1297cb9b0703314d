/*
 * Shows pageable images with a scrolling description and a "current / total" page counter, using
 * URL and description lists and a start index from the intent. onCreate injects views, then runs
 * initData, initView and initViewPager in that order. initData fills the fields that the other two
 * read. Swiping updates both the counter and the description text.
 */
package com.pelneren.xunwei.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.adapter.ImagePagerAdapter;
import com.pelneren.xunwei.view.FontTextView;

import java.util.ArrayList;

@ContentView(R.layout.activity_details_imageshow)
public class ImageShowActivity extends Activity {
	private final String TAG = ImageShowActivity.class.getSimpleName();
	@ViewInject(R.id.activity_details_imageshow_root)
	View root;
	@ViewInject(R.id.activity_details_imageshow_image_pager)
	private ViewPager image_pager;
	@ViewInject(R.id.activity_details_imageshow_des)
	private FontTextView image_des;
	@ViewInject(R.id.activity_details_imageshow_page_cur_num)
	private FontTextView curPage;
	@ViewInject(R.id.activity_details_imageshow_page_total_num)
	private FontTextView totalPage;
	private ArrayList<String> imgsUrl;
	private ArrayList<String> imgDes;
	private int currentPage = 0;
	private ImagePagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initData, which writes to the injected description view.
		ViewUtils.inject(this);
		initData();
		initView();
		initViewPager();
	}

	private void initData() {
		this.imgsUrl = getIntent().getStringArrayListExtra("infos");
		this.imgDes = getIntent().getStringArrayListExtra("dess");
		this.currentPage = getIntent().getIntExtra("page", 0);
		// An index past the last URL resets to the first page.
		if (currentPage > imgsUrl.size() - 1) {
			currentPage = 0;
		}
		this.image_des.setText(imgDes.get(0));
		// Lets long descriptions scroll inside the text view.
		image_des.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	private void initView() {
		this.curPage.setText("" + (currentPage + 1));
		// Together with curPage this reads like "2 / 5".
		this.totalPage.setText(" / " + imgsUrl.size());
		image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setPageNum(position);
				// Indexes descriptions by pager position, so the description list must be at least
				// as long as the URL list.
				image_des.setText(imgDes.get(position));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	private void setPageNum(int page) {
		curPage.setText("" + (page + 1));
	}

	private void initViewPager() {
		// With no URLs the pager gets no adapter and stays empty.
		if (imgsUrl == null || imgsUrl.size() == 0)
			return;
		mAdapter = new ImagePagerAdapter(this, imgsUrl);
		image_pager.setAdapter(mAdapter);
		// Shows the requested page; the counter was already set to the same index in initView.
		image_pager.setCurrentItem(currentPage);
	}
}
