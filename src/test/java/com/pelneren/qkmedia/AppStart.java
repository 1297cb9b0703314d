package com.pelneren.qkmedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the program as Android would (README: mvn -q test -Dtest=AppStart): the application the
 * manifest names, then each MAIN/LAUNCHER activity of the manifest (or only -Dactivity=class),
 * with the stand-in servers of stubs/server running, lets the loopers run (and runs the services the app starts, as Android does), prints each screen's visible texts and writes target/screens/<activity class>.png.
 * The default test run leaves this class out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.BindCreates.class)
public class AppStart {

	/** Before the application is made, so that its first calls find the stand-in servers. */
	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		onWifi(app);
		dataDir(app);
		mediaDecoder();
		String ssid = System.getProperty("ssid");
		System.out.println("application: " + app.getClass().getName());
		List<String> launchers = new ArrayList<String>();
		String only = System.getProperty("activity");
		if (only != null && only.length() > 0) {
			launchers.add(only);
		} else {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
				launchers.add(info.activityInfo.name);
			}
		}
		String push = System.getProperty("getui");
		if (push != null && push.length() > 0) {
			// Getui's pass-through broadcast (action 10001) to the food app's receiver
			app.sendBroadcast(new Intent().setClassName(app, "com.pelneren.xunwei.receiver.PushReceiver")
					.putExtra("action", 10001).putExtra("payload", push.getBytes("UTF-8")));
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		for (String name : launchers) {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(app, name);
			if (System.getProperty("push") != null) {
				// -Dpush=<custom content>: the activity is opened from a clicked XG notification
				intent.putExtra(com.tencent.android.tpush.XGPushManager.EXTRA_CUSTOM_CONTENT, System.getProperty("push"));
			}
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(name), intent).setup();
			if (ssid != null && ssid.length() > 0) {
				// once the app's services run (Robolectric makes none on a bind)
				run(1);
				onBus(app, ssid, true);
			}
			run(Integer.getInteger("seconds", 5));
			show(name, controller.get(), dir);
			if (System.getProperty("again") != null) {
				// -Dagain: the user opens it once more (the splash ad now in the ad platform's db)
				@SuppressWarnings("unchecked")
				ActivityController<? extends Activity> again = Robolectric.buildActivity(
						(Class<? extends Activity>) Class.forName(name), intent).setup();
				run(1);
				show(name + ".again", again.get(), dir);
				// its countdown ends
				run(3);
				show(name + ".again.after", again.get(), dir);
			}
		}
	}

	/** Prints the screen's visible texts and draws it to dir/<name>.png. */
	static void show(String name, Activity activity, File dir) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + (activity.isFinishing() ? " (finishing)" : ""));
		List<String> texts = new ArrayList<String>();
		texts(root, texts);
		for (String text : texts) {
			System.out.println("  " + text);
		}
		File png = new File(dir, name + ".png");
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
				Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  -> " + png.getPath());
	}

	/**
	 * The device is on a Wi-Fi network (Robolectric's default network has no type name). A change
	 * of network is announced as a device does, with the sticky connectivity broadcast: a receiver
	 * registered later hears the current network.
	 */
	public static void onWifi(Context context) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo before = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		if (before == null || before.getType() != ConnectivityManager.TYPE_WIFI) {
			connectivity(context, wifi);
		}
	}

	private static void connectivity(Context context, NetworkInfo network) {
		context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
	}

	/**
	 * On a device /data/data/<package> is the app's data dir, which the code names as a path
	 * (downloaded .su2db files); under Robolectric that dir is a temp dir: the path points at it.
	 */
	public static void dataDir(Context context) throws Exception {
		Path link = Paths.get("/data/data", context.getPackageName());
		Files.createDirectories(link.getParent());
		if (Files.exists(link) && !Files.isSymbolicLink(link)) {
			try (Stream<Path> old = Files.walk(link)) {
				old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, context.getDataDir().toPath());
	}

	/**
	 * The device's media decoder: a media URL that answers (the CDN's files) plays for a minute,
	 * an ad clip (the CDN's qkmedia/ads/) for two seconds; one that does not makes setDataSource
	 * fail.
	 */
	public static void mediaDecoder() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				String url = ReflectionHelpers.<String>getField(source, "dataSource");
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestProperty("Range", "bytes=0-0");
				int code = conn.getResponseCode();
				conn.disconnect();
				return code / 100 != 2 ? null : new ShadowMediaPlayer.MediaInfo(url.contains("/qkmedia/ads/") ? 2000 : 60000, 0);
			} catch (Exception e) {
				return null;
			}
		});
	}

	private static String busSsid;
	private static boolean busJoins;

	/**
	 * The device is on the bus: Wi-Fi on, its scans find the network ssid (-Dssid=, the
	 * manifest's SSID is Difi), and the device joins it when the app connects to it, or (joins)
	 * a second into the next {@link #run(int)}, as a phone joins a known open network. Then the
	 * Wi-Fi network is ssid, on this machine.
	 */
	public static void onBus(Context context, String ssid, boolean joins) {
		busSsid = ssid;
		busJoins = joins;
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		ScanResult bus = new ScanResult();
		bus.SSID = ssid;
		bus.BSSID = "02:00:00:00:00:01";
		bus.level = -50;
		shadowOf(wifi).setScanResults(Collections.singletonList(bus));
		context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	/** The host's part of {@link #onBus}: the device joins the bus network once. */
	private static void joinBus(boolean now) {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (busSsid == null || (!(now && busJoins) && shadowOf(wifi).getLastEnabledNetwork() == null)) {
			return;
		}
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(busSsid);
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
		busSsid = null;
		onWifi(context);
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		context.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED));
		context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, network).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
		connectivity(context, network);
	}

	/**
	 * A test's app starts afresh: the bus app's singletons, made for an earlier test's
	 * application, go (Robolectric keeps static fields from one test to the next).
	 */
	public static void reset() {
		for (Class<?> type : new Class<?>[] {com.pelneren.qkmedia.system.NetworkManager.class,
				com.pelneren.qkmedia.system.AccountManager.class,
				com.pelneren.qkmedia.protocol.ProtocolManager.class,
				com.pelneren.qkmedia.protocol.ServerManager.class}) {
			ReflectionHelpers.setStaticField(type, "instance", null);
		}
		// the signal float view lives in the window of an earlier test's thread
		ReflectionHelpers.setStaticField(com.pelneren.qkmedia.system.MyWindowManager.class, "signalFloatView", null);
		ReflectionHelpers.setStaticField(com.pelneren.qkmedia.system.MyWindowManager.class, "mWindowManager", null);
		com.pelneren.qkmedia.system.MyWindowManager.signalShowing = false;
	}

	/**
	 * A served ad has played, if the screen had one: the splash picture's three seconds or an ad
	 * clip's two (of {@link #mediaDecoder()}) pass on the main looper's clock.
	 */
	public static void pastAds() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	/**
	 * Lets the main looper and the app's worker threads run for about the given seconds; the time
	 * passes on the main looper's clock too, so that the app's delayed work runs.
	 */
	public static void run(int seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			startServices();
			joinBus(i == 10);
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static final Map<String, ServiceController<? extends Service>> services =
			new HashMap<String, ServiceController<? extends Service>>();
	private static int startId;
	private static Application host;

	/**
	 * Robolectric only records startService: create each service that the app started and hand
	 * it the intent, and let later bindService calls reach the running service's binder.
	 */
	static void startServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		stopped();
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ServiceController<? extends Service> service = service(intent);
			if (service != null) {
				service.withIntent(intent).startCommand(0, ++startId);
				stopped();
			}
		}
	}

	/** Android destroys a started service that stopped itself; the next start creates it afresh. */
	private static void stopped() {
		for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext();) {
			ServiceController<? extends Service> service = it.next();
			if (shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				it.remove();
			}
		}
	}

	/** The app's service that the intent names, created on its first start or bind. */
	@SuppressWarnings("unchecked")
	static ServiceController<? extends Service> service(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (app != host) {
			// a new application (another test): its services start afresh
			host = app;
			services.clear();
		}
		ComponentName name = intent.getComponent();
		if (name == null) {
			return null;
		}
		ServiceController<? extends Service> service = services.get(name.getClassName());
		if (service == null) {
			service = Robolectric.buildService(
					(Class<? extends Service>) Class.forName(name.getClassName()), intent).create();
			services.put(name.getClassName(), service);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
					new Intent().setComponent(name), name, service.get().onBind(intent));
		}
		return service;
	}

	/**
	 * The device's part of a bind: as on a device, the service is connected on the main thread
	 * after the call, and BIND_AUTO_CREATE creates it if it is not running yet (Robolectric would
	 * connect it at once with neither name nor binder). A test where the app binds before it starts
	 * the service takes this with @Config(shadows = AppStart.BindCreates.class).
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class BindCreates extends ShadowContextImpl {
		@Implementation
		@Override
		protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
			new Handler(Looper.getMainLooper()).post(() -> {
				try {
					if ((flags & Context.BIND_AUTO_CREATE) != 0) {
						service(intent);
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				super.bindService(intent, connection, flags);
			});
			return true;
		}
	}

	public static void texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), texts);
			}
		}
	}
}
