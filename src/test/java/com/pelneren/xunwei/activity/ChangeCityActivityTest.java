package com.pelneren.xunwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pelneren.qkmedia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Choosing an address: a province row of ChangeProvinceActivity opens ChangeCityActivity with
 * its cities, and the tapped city comes back joined to the province as "province city", the form
 * AccountSettingActivity splits.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeCityActivityTest {

	@Test
	public void tappedCityReturnsAfterItsProvince() throws Exception {
		ChangeProvinceActivity province = Robolectric.setupActivity(ChangeProvinceActivity.class);
		ListView provinces = (ListView) province.findViewById(R.id.activity_change_city_list);
		// Citys.txt is parsed off the main thread; its result is posted back to the main looper.
		for (int i = 0; i < 500 && provinces.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The second province of Citys.txt, 上海市, whose second city is 徐汇区.
		provinces.getAdapter().getView(1, null, provinces).performClick();
		Intent toCity = shadowOf(province).getNextStartedActivity();
		assertEquals(ChangeCityActivity.class.getName(), toCity.getComponent().getClassName());

		ChangeCityActivity city = Robolectric.buildActivity(ChangeCityActivity.class, toCity).setup().get();
		ListView citys = (ListView) city.findViewById(R.id.activity_change_city_list);
		citys.performItemClick(null, 1, 1);
		ShadowActivity shadowCity = shadowOf(city);
		assertTrue(city.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowCity.getResultCode());
		assertEquals("徐汇区", shadowCity.getResultIntent().getStringExtra("result"));

		shadowOf(province).receiveResult(toCity, Activity.RESULT_OK, shadowCity.getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(province).getResultCode());
		assertEquals("上海市 徐汇区", shadowOf(province).getResultIntent().getStringExtra("result"));
	}
}
