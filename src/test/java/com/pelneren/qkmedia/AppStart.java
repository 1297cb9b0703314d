package com.pelneren.qkmedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the program as Android would (README: mvn -q test -Dtest=AppStart): the application the
 * manifest names, then each MAIN/LAUNCHER activity of the manifest (or only -Dactivity=class),
 * with the stand-in servers of stubs/server running, lets the loopers run (and runs the services the app starts, as Android does), prints each screen's visible texts and writes target/screens/<activity class>.png.
 * The default test run leaves this class out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
			run(Integer.getInteger("seconds", 5));
			Activity activity = controller.get();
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
	}

	/** The device is on a Wi-Fi network (Robolectric's default network has no type name). */
	public static void onWifi(Context context) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(wifi);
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
	 * The device's media decoder: a media URL that answers (the CDN's files) plays for a minute;
	 * one that does not makes setDataSource fail.
	 */
	public static void mediaDecoder() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(ReflectionHelpers.<String>getField(source, "dataSource")).openConnection();
				conn.setRequestProperty("Range", "bytes=0-0");
				int code = conn.getResponseCode();
				conn.disconnect();
				return code / 100 == 2 ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null;
			} catch (Exception e) {
				return null;
			}
		});
	}

	/** Lets the main looper and the app's worker threads run for about the given seconds. */
	public static void run(int seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			startServices();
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
	@SuppressWarnings("unchecked")
	static void startServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (app != host) {
			// a new application (another test): its services start afresh
			host = app;
			services.clear();
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName name = intent.getComponent();
			if (name == null) {
				continue;
			}
			ServiceController<? extends Service> service = services.get(name.getClassName());
			if (service == null) {
				service = Robolectric.buildService(
						(Class<? extends Service>) Class.forName(name.getClassName()), intent).create();
				services.put(name.getClassName(), service);
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
						new Intent().setComponent(name), name, service.get().onBind(intent));
			}
			service.withIntent(intent).startCommand(0, ++startId);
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
