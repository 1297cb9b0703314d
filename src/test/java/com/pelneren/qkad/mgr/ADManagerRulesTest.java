package com.pelneren.qkad.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelneren.qkad.config.StatusBoard;
import com.pelneren.qkad.data.ADData;
import com.pelneren.qkad.loc.ADLoc;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.ResourceServer;

/**
 * The rules of the ad platform on what the resource server sends: a slot gets the ads of its
 * short name for this system, at most its count, the least shown first; an ad the server no
 * longer has is out; the server's db is fetched again when the device comes to another network.
 */
@RunWith(RobolectricTestRunner.class)
public class ADManagerRulesTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	static List<String> ids(ADLoc loc) {
		List<String> ids = new ArrayList<String>();
		List<ADData> ads = ManagerPool.getMgr(ADManager.class).getADData(loc);
		for (ADData ad : ads == null ? new ArrayList<ADData>() : ads) {
			ids.add(ad.adid);
		}
		return ids;
	}

	@Test
	public void slotsGetTheServedAdsOfTheirSystemUntilTheServerDropsThem() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppStart.onWifi(app);
		AppStart.dataDir(app);
		Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < 20 && !(StatusBoard.isInited() && ids(ADLoc.LOC_APP_START).size() > 0); i++) {
			AppStart.run(1);
		}
		// the start slot: ad107 is for another system
		assertEquals("[ad101]", ids(ADLoc.LOC_APP_START).toString());
		assertEquals("[ad103]", ids(ADLoc.LOC_VIDEO_BEFORE_PLAY).toString());

		// on the server: ad101's time is over, a second before-play ad comes
		ResourceServer.update("qkmedia/ads/v1", "DELETE FROM table_ad WHERE ad_id = ?", "ad101");
		ResourceServer.update("qkmedia/ads/v1", "INSERT INTO table_ad VALUES (?, 'vbp', 2, 'video', ?, 5, 'url', ?, '2027-06-30', 0)",
				"ad108", "ads/after.mp4", "http://127.0.0.1:18081/portal/ui/o2o/find.html");
		// the network goes down and comes back: the same device keeps its db
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
						NetworkInfo.State.DISCONNECTED)));
		AppStart.run(1);
		AppStart.onWifi(app);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				net.getActiveNetworkInfo()));
		AppStart.run(2);
		assertEquals("[ad101]", ids(ADLoc.LOC_APP_START).toString());

		// on the bus Wi-Fi the device id is the bus's: the db is fetched again
		AppStart.run(1);
		AppStart.onBus(app, "Difi", true);
		AppStart.run(2);
		for (int i = 0; i < 15 && ids(ADLoc.LOC_APP_START).size() > 0; i++) {
			AppStart.run(1);
		}
		assertEquals("[]", ids(ADLoc.LOC_APP_START).toString());
		assertNull(ManagerPool.getMgr(ADManager.class).getADData(ADLoc.LOC_APP_START));
		// one ad a slot, the less shown first: a show passes the slot to the other
		List<ADData> before = ManagerPool.getMgr(ADManager.class).getADData(ADLoc.LOC_VIDEO_BEFORE_PLAY);
		assertEquals(1, before.size());
		ManagerPool.getMgr(ADManager.class).addShowLog(before.get(0));
		List<String> after = ids(ADLoc.LOC_VIDEO_BEFORE_PLAY);
		assertEquals(before.get(0).adid.equals("ad103") ? "[ad108]" : "[ad103]", after.toString());
	}
}
