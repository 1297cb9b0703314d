package com.pelneren.qkad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.qkad.R;
import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.qkad.data.DownloadData;
import com.pelneren.qkad.mgr.DBDataManager;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.runtime.PlatformRunTime;
import com.pelneren.qkad.util.ImageLoaderHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * "My apps" with the ad platform's download list: the counts the pages report to the tabs,
 * and the delete mode that the title turns on and the page hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppFragmentActivityTest {
	private DBDataManager mDBMgr;
	private MyAppFragmentActivity mActivity;

	private void addDownload(String name, int status) {
		DownloadData d = new DownloadData();
		d.dlName = name;
		d.dlUrl = "http://127.0.0.1/" + name + ".apk";
		d.dlStatus = status;
		d.iconUrl = "ads/" + name + ".png";
		mDBMgr.addDownloadData(d);
	}

	@Before
	public void start() {
		Context context = RuntimeEnvironment.getApplication();
		// What QkadMgr.init and QkadService do before this screen opens.
		ImageLoaderHelper.init(context);
		PlatformRunTime.getInstance().setContext(context);
		ManagerPool.init(context);
		mDBMgr = ManagerPool.getMgr(DBDataManager.class);
		DBManager.create(context, "akad", 1).getDao(DownloadData.class).deleteAll();
		addDownload("done", DownloadData.DL_STATUS_DOWNLOADED);
		addDownload("half", DownloadData.DL_STATUS_DOWNLOAD_PAUSE);
		addDownload("stopped", DownloadData.DL_STATUS_DOWNLOAD_PAUSE);
		mActivity = Robolectric.buildActivity(MyAppFragmentActivity.class).setup().get();
		idle();
	}

	@After
	public void stop() {
		ManagerPool.exit();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	private View pageRoot(int page) {
		// The tag FragmentPagerAdapter gives each page it adds.
		return mActivity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.myapp_pager + ":" + page).getView();
	}

	@Test
	public void tabsShowTheCountsAndADeletionHandsTheTitleBack() {
		assertEquals("2", text(R.id.myapp_undownloaded_num));
		assertEquals("1", text(R.id.myapp_downloaded_num));

		mActivity.findViewById(R.id.myapp_downloaded_btn).performClick();
		idle();
		assertTrue(mActivity.findViewById(R.id.myapp_downloaded_btn).isSelected());
		mActivity.findViewById(R.id.myapp_title_del).performClick();
		assertEquals("取消", text(R.id.myapp_title_del));
		View downloaded = pageRoot(2);
		assertEquals(View.VISIBLE, downloaded.findViewById(R.id.myapp_bottomView).getVisibility());

		downloaded.findViewById(R.id.myapp_bottom_select_all).performClick();
		downloaded.findViewById(R.id.myapp_bottom_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
		assertEquals("编辑", text(R.id.myapp_title_del));
		assertEquals(View.GONE, downloaded.findViewById(R.id.myapp_bottomView).getVisibility());
		assertEquals("0", text(R.id.myapp_downloaded_num));
		assertEquals(0, mDBMgr.getDownloadedDataCounts());

		// A download finishes: the downloading page tells the activity, the downloaded page reloads.
		DownloadData half = mDBMgr.getDownloadData("http://127.0.0.1/half.apk");
		half.dlStatus = DownloadData.DL_STATUS_DOWNLOADED;
		mDBMgr.updateDownloadData(half, half.dlUrl);
		mActivity.notifyDownloadedDataChange();
		assertEquals("1", text(R.id.myapp_downloaded_num));
	}

	@Test
	public void aRowDeselectedAfterSelectAllIsNotDeleted() {
		mActivity.findViewById(R.id.myapp_undownloaded_btn).performClick();
		idle();
		mActivity.findViewById(R.id.myapp_title_del).performClick();
		View downloading = pageRoot(1);
		downloading.findViewById(R.id.myapp_bottom_select_all).performClick();
		idle();
		ListView list = (ListView) downloading.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		downloading.findViewById(R.id.myapp_bottom_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
		assertEquals(1, mDBMgr.getUnDownloadedData().size());
	}

	@Test
	public void leavingAPageEndsItsDeleteMode() {
		mActivity.findViewById(R.id.myapp_undownloaded_btn).performClick();
		idle();
		mActivity.findViewById(R.id.myapp_title_del).performClick();
		View downloading = pageRoot(1);
		assertEquals(View.VISIBLE, downloading.findViewById(R.id.myapp_bottomView).getVisibility());

		mActivity.findViewById(R.id.myapp_downloaded_btn).performClick();
		idle();
		assertEquals(View.GONE, downloading.findViewById(R.id.myapp_bottomView).getVisibility());
		assertEquals("编辑", text(R.id.myapp_title_del));
	}
}
