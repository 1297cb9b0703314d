package com.pelneren.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Installed-package helpers: look up, run, install, uninstall, and the launcher shortcut.
 */
public class ApplicationHelper {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	public static boolean hasApp(Context context, String pkgName) {
		return getPackageInfo(context, pkgName) != null;
	}

	/**
	 * Version name of an installed package, or null when it is not installed.
	 */
	public static String getVersion(Context context, String pkgName) {
		PackageInfo info = getPackageInfo(context, pkgName);
		return info == null ? null : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context, String pkgName) {
		try {
			return context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Starts the package's launcher activity; a package without one is not started.
	 */
	public static void run(Context context, String pkgName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void install(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void uninstall(Context context, String pkgName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkgName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Asks the launcher for a shortcut, named by the string resource, to this app's start screen.
	 */
	public static void createShortCut(Context context, int iconResId, int nameResId) {
		Intent shortcut = shortcutIntent(context, ACTION_INSTALL_SHORTCUT, nameResId);
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, iconResId));
		context.sendBroadcast(shortcut);
	}

	public static void delShortcut(Context context, int nameResId) {
		context.sendBroadcast(shortcutIntent(context, ACTION_UNINSTALL_SHORTCUT, nameResId));
	}

	private static Intent shortcutIntent(Context context, String action, int nameResId) {
		Intent shortcut = new Intent(action);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameResId));
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		return shortcut;
	}
}
