package com.pelneren.qkmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelneren.qkmedia.activity.MainActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ResourceServer;

/**
 * Notices: the served notices/v1 reaches the Home notice bubble (NoticeView shows the first
 * row). An unchanged file is not fetched again (If-Modified-Since with the stored Last-Modified
 * gets a 304 and the kept file is read); once the server drops the notice, the next Home fetches
 * the new file and the notice is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	/** A new Home: it fetches the notices when it is made. */
	private static List<String> home(String awaited) throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.pastAds();
		AppStart.run(2);
		return VideoJobTest.texts(home, awaited);
	}

	private static long notices(String status) {
		return ResourceServer.served().stream().filter(s -> s.equals("/qkmedia/notices/v1.su2db " + status)).count();
	}

	@Test
	public void theServedNoticeShowsOnHomeUntilTheServerDropsIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppStart.onWifi(app);
		AppStart.dataDir(app);
		String first = "车载Wi-Fi全线免费，上车即可看电影";
		assertTrue(home(first).contains(first));

		assertTrue(home(first).contains(first));
		// the kept file is read (Home asks, and its notice view asks when it hears the sticky network broadcast)
		assertTrue(notices("304") >= 1);

		long fetched = notices("206");
		ResourceServer.update("qkmedia/notices/v1", "DELETE FROM notice WHERE id = ?", 1);
		List<String> texts = home("新片上架：周末去哪儿");
		assertFalse(texts.contains(first));
		assertTrue(texts.contains("新片上架：周末去哪儿"));
		assertTrue(notices("206") > fetched);
	}
}
