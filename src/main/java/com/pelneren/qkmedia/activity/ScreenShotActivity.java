/*
 * Shows a swipeable pager of screenshots passed in as a string array extra, starting at the given
 * position. onCreate copies the array into shotMap keyed by index, and the state pager adapter
 * builds one ShotFragment per entry, with getCount reading the map size. When saved state is
 * present, the activity finishes at once instead of rebuilding.
 */
package com.pelneren.qkmedia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.pelneren.base.BaseFragmentActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.fragment.ShotFragment;

import java.util.HashMap;

public class ScreenShotActivity extends BaseFragmentActivity{

	public static final String SCREEN_SHOT_EXTRA="screen_shot_extra";
	public static final String SCREEN_SHOT_POSITION="screen_shot_position";
	String[] shots;
	int curPosition;
	HashMap<Integer, String> shotMap=new HashMap<Integer, String>();
	
	@ViewInject(id = R.id.screen_shot_pager)
	ViewPager shotPager;
	
	ShotFragmetAdapter shotAdapter;
	
	/**
	 * Returns the smallest value from 10000 up that is a multiple of the shot count; for example,
	 * three shots give 10002. shotMap must be non-empty, or the modulo throws ArithmeticException.
	 */
	private int getCurrentItem(){
		int currentItem=10000;
		while(currentItem%shotMap.size()!=0){
			currentItem++;
		}
		return currentItem;
	}
	
	private void initShotView(){
		shotAdapter=new ShotFragmetAdapter(getSupportFragmentManager());
		shotPager.setAdapter(shotAdapter);
		// Keeps three pages on each side of the current one alive, with an 80-pixel margin between
		// pages.
		shotPager.setOffscreenPageLimit(3);
		shotPager.setPageMargin(80);
		// curPosition is 0 when the extra is absent; with a null array the pager has no pages.
		shotPager.setCurrentItem(curPosition);
	}
	
	@Override
	public void handleMessage(Message msg) {
	}
	class ShotFragmetAdapter extends FragmentStatePagerAdapter{

		public ShotFragmetAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return ShotFragment.newInstance(shotMap.get(position));
		}
		@Override
		public int getCount() {
			return shotMap.size();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			finish();
		}else{
			setContentView(R.layout.screen_shot);
			Intent intent=getIntent();
			if(intent!=null){
				curPosition=intent.getIntExtra(SCREEN_SHOT_POSITION, 0);
				shots=intent.getStringArrayExtra(SCREEN_SHOT_EXTRA);
				if(shots!=null){
					for(int i=0;i<shots.length;i++){
						shotMap.put(i, shots[i]);
					}
				}
			}
			initShotView();
		}
	  }

}
