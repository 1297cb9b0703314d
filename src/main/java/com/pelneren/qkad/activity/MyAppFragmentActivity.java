package com.pelneren.qkad.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelneren.qkad.R;
import com.pelneren.qkad.fragment.BaseFragment;
import com.pelneren.qkad.fragment.DownloadedFragment;
import com.pelneren.qkad.fragment.DownloadingFragment;
import com.pelneren.qkad.fragment.FragmentInterface;
import com.pelneren.qkad.fragment.UnDownloadFragment;
import com.pelneren.qkad.util.MODS;
import com.pelneren.qkad.util.Trace;

/**
 * "My apps": the apps not downloaded yet, the downloads in progress and the finished downloads,
 * one page each under three tab buttons that show the counts the pages report. The title's delete
 * button turns the shown page's delete mode on and off; the page hands the end of a deletion back
 * through cancelDeleteEnable.
 */
public class MyAppFragmentActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "myApp";
	private static final String MOD = "" + MODS.UI;

	private ViewPager mPager;
	private View[] mTabBtns;
	private TextView mDelBtn;
	private TextView mDownloadingNum;
	private TextView mDownloadedNum;
	private Fragment[] mFragments;
	private DownloadedFragment mDownloadedFragment;
	private boolean isDelEnable;
	private int mDelPage;

	/**
	 * A null saved state is passed to super: the pages take this activity in their constructors,
	 * so they are made here and never restored by the fragment manager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		setContentView(R.layout.ad_myapp_layout);
		mDelBtn = (TextView) findViewById(R.id.myapp_title_del);
		mDownloadingNum = (TextView) findViewById(R.id.myapp_undownloaded_num);
		mDownloadedNum = (TextView) findViewById(R.id.myapp_downloaded_num);
		mTabBtns = new View[] { findViewById(R.id.myapp_undownload_btn),
				findViewById(R.id.myapp_undownloaded_btn), findViewById(R.id.myapp_downloaded_btn) };
		for (View btn : mTabBtns) {
			btn.setOnClickListener(this);
		}
		mDelBtn.setOnClickListener(this);
		findViewById(R.id.myapp_title_back_btn).setOnClickListener(this);

		mDownloadedFragment = new DownloadedFragment(this);
		mFragments = new Fragment[] { new UnDownloadFragment(this), new DownloadingFragment(this),
				mDownloadedFragment };
		mPager = (ViewPager) findViewById(R.id.myapp_pager);
		mPager.setOffscreenPageLimit(mFragments.length - 1);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}

			@Override
			public int getCount() {
				return mFragments.length;
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (isDelEnable) {
					((FragmentInterface) mFragments[mDelPage]).setDeleteEnable(false);
					cancelDeleteEnable();
				}
				selectTab(position);
				// a download added on another page since this one was made
				if (mFragments[position] instanceof BaseFragment) {
					((BaseFragment) mFragments[position]).notifyDataChange(true);
				} else if (mFragments[position].getView() != null) {
					// the recommended apps without those installed or downloaded since
					((UnDownloadFragment) mFragments[position]).loadData();
				}
			}
		});
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabBtns.length; i++) {
			mTabBtns[i].setSelected(i == position);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.myapp_title_back_btn) {
			finish();
		} else if (id == R.id.myapp_title_del) {
			FragmentInterface page = (FragmentInterface) mFragments[mPager.getCurrentItem()];
			if (isDelEnable) {
				page.setDeleteEnable(false);
				cancelDeleteEnable();
			} else if (page.getDataCount() > 0) {
				page.setDeleteEnable(true);
				isDelEnable = true;
				mDelPage = mPager.getCurrentItem();
				mDelBtn.setText("取消");
			}
		} else {
			for (int i = 0; i < mTabBtns.length; i++) {
				if (v == mTabBtns[i]) {
					mPager.setCurrentItem(i);
				}
			}
		}
	}

	/**
	 * The page has left its delete mode (deleted or cancelled); the title follows.
	 */
	public void cancelDeleteEnable() {
		isDelEnable = false;
		mDelBtn.setText("编辑");
	}

	public void setDownloadedNum(int num) {
		mDownloadedNum.setText(String.valueOf(num));
	}

	/**
	 * The count of the downloads not finished yet, which the downloading page reports.
	 */
	public void setUnDownloadNum(int num) {
		mDownloadingNum.setText(String.valueOf(num));
	}

	/**
	 * A download has finished: the downloaded page reloads its list, once it has a view.
	 */
	public void notifyDownloadedDataChange() {
		Trace.logV(MOD, TAG, "notifyDownloadedDataChange");
		if (mDownloadedFragment.getView() != null) {
			mDownloadedFragment.notifyDataChange(true);
		}
	}
}
