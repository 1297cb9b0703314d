/*
 * Shows two lottery award lists in a two-page ViewPager, with page 0 for the no-award list and
 * page 1 for the have-award list. onCreate gives the pager an adapter that builds a new fragment
 * for each position. It also adds a page listener that keeps the two tab headers' selected state
 * in step with the visible page. Tapping a header only moves the pager, and the listener then
 * updates the headers, so both ways of switching pages end in the same state.
 */
package com.pelneren.qkmedia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.BaseFragmentActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.fragment.LotteryMyHaveAwardListFragment;
import com.pelneren.qkmedia.fragment.LotteryMyNoAwardListFragment;
import com.pelneren.qkmedia.protocol.response.ResponseLotteryHistory;

import java.util.ArrayList;

public class MyAwardActivity extends BaseFragmentActivity {
	public static final String TAG = "LotteryMyAwardFragment";

	@ViewInject(id = R.id.tab_lottery_pager)
	ViewPager mViewPager;

	@ViewInject(click = "onClick", id = R.id.tab_lottery_my_award_no_list)
	RelativeLayout noAward;

	@ViewInject(click = "onClick", id = R.id.tab_lottery_my_award_have_list)
	RelativeLayout haveAward;
	
	@ViewInject(click = "onClick", id = R.id.tab_lottery_my_award_back)
	ImageView mBack;
	
	static ArrayList<ResponseLotteryHistory> lotteryHistoryInfoList = new ArrayList<ResponseLotteryHistory>();
	ArrayList<ResponseLotteryHistory> lotteryHistoryHaveList = new ArrayList<ResponseLotteryHistory>();
	ArrayList<ResponseLotteryHistory> lotteryHistoryNoList = new ArrayList<ResponseLotteryHistory>();
	

	@Override
	public void handleMessage(Message msg) {

	}

	/**
	 * Position 0 maps to the no-award list and 1 to the have-award list. Any other position
	 * returns null, and the adapter's count of 2 keeps such positions from ever being requested.
	 */
	private Fragment instantiateFragment(int position) {
		BaseFragment fragment = null;
		switch (position) {
		case 0:
			fragment = new LotteryMyNoAwardListFragment();
			break;
		case 1:
			fragment = new LotteryMyHaveAwardListFragment();
			break;
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lottery_my_award);
		mViewPager.setAdapter(new LotteryMyAwardAdapter(
				getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Exactly one header is selected at a time, matching the page that has just
				// settled.
				switch (position) {
				case 0:
					noAward.setSelected(true);
					haveAward.setSelected(false);
					break;
				case 1:
					noAward.setSelected(false);
					haveAward.setSelected(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The listener fires only on a page change, so the headers are set by hand to match the
		// pager's starting page 0.
		noAward.setSelected(true);
		haveAward.setSelected(false);
	}

	/**
	 * Header taps only change the pager page; the selected-state update then comes from
	 * onPageSelected.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tab_lottery_my_award_back:
			finish();
			break;
		case R.id.tab_lottery_my_award_no_list:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tab_lottery_my_award_have_list:
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	class LotteryMyAwardAdapter extends FragmentPagerAdapter {
		public LotteryMyAwardAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// This count must match the cases handled in instantiateFragment, or getItem would
			// hand the pager a null fragment.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = instantiateFragment(position);
			return f;
		}
	}

	@Override
	public void onDestroy() {
		// Detaches the pager's page views before the activity tears down its fragments.
		mViewPager.removeAllViews();
		super.onDestroy();
	}

	public void tryAgain() {
		// Opens LotteryActivity and finishes this screen, so the award screen does not stay behind
		// it on the back stack.
		startActivity(new Intent(this, LotteryActivity.class));
		this.finish();
	}
}
