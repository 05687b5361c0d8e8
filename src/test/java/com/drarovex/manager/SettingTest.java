/*
 * Checks the settings part of the app on the simulated phone: the info screen's three texts, the
 * crash dialog and the crash handler's path up to the restart alarm, the logger's one-start rule,
 * and the package facts and intents that AppOpener_2 gives for an app that the test installs. Each
 * test launches what it needs through Phone's launch, then reads back views, Robolectric shadows
 * or return values.
 */
package com.drarovex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.SpannedString;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;

import Master.Setting.AppOpener_2;
import Master.Setting.DebugActivity;
import Master.Setting.SketchApplication;
import unnamed.AppLogger;
import unnamed.CrashHandler;

public class SettingTest extends Phone {

	@Test
	public void appInfoTapFillsTheThreeTextsForTheAppItself() {
		// launch calls setup on the controller, which runs create, start and resume, so the views
		// exist before the click.
		Master.Setting.MainActivity info = launch(Master.Setting.MainActivity.class);
		info.findViewById(R.id.info).performClick();
		assertEquals("Drarovex Manager", info.appName.getText().toString());
		// The expected size comes from the same AppOpener_2 call, not a fixed number, so the check
		// holds whatever size the app's own APK has here.
		assertEquals(new AppOpener_2(context).getAppSize(context.getPackageName()), info.appSize.getText().toString());
		assertEquals("1", info.appVersionCode.getText().toString());
		info.findViewById(R.id.back).performClick();
		// Only isFinishing is checked, because Phone's back() is not called and the controller
		// never pauses or destroys the activity.
		assertTrue(info.isFinishing());
	}

	@Test
	public void debugActivityShowsTheCrashAndItsButtonClosesIt() {
		// The crash text goes in under the extra key that DebugActivity reads, and the dialog must
		// show it unchanged as its message.
		DebugActivity debug = (DebugActivity) launch(new Intent(context, DebugActivity.class).putExtra("", "java.lang.RuntimeException: boom"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("java.lang.RuntimeException: boom", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's work runs on the main looper, so settle has to run it before the finishing
		// check.
		settle(50);
		assertTrue(debug.isFinishing());
	}

	@Test
	public void uncaughtExceptionReachesCrashHandlerUntilTheHiddenAlarmLookup() throws Exception {
		// The handler is already in place when the application starts, before any thread of this
		// test runs.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		thread.start();
		// join makes sure the handler has finished on the dying thread before the PendingIntent is
		// looked up.
		thread.join();
		// FLAG_NO_CREATE gives a PendingIntent only if the handler already made one with request
		// code 11111 for a matching DebugActivity intent; otherwise restart is null and the next
		// line fails.
		PendingIntent restart = PendingIntent.getActivity(context, 11111, new Intent(context, DebugActivity.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
		assertTrue(shadowOf(restart).getSavedIntent().getStringExtra("").contains("IllegalStateException: boom"));
		// getSystemService(hidden name) gives no AlarmManager, so no restart is scheduled.
		assertNull(shadowOf((AlarmManager) context.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
	}

	@Test
	public void loggerStartsOncePerProcess() {
		((SketchApplication) context).onCreate();
		// onCreate called a second time must not throw, but a direct startLogger afterwards must,
		// because the logger has already started in this process.
		assertThrows(IllegalStateException.class, AppLogger::startLogger);
	}

	@Test
	public void appOpenerReportsAnInstalledApp() throws Exception {
		PackageInfo info = install("com.example.game", "Example Game", "android.permission.CAMERA");
		ActivityInfo activity = new ActivityInfo();
		activity.name = "com.example.game.Main";
		// The activity and SDK values are set after install, so the second installPackage is
		// needed to replace the registered entry.
		info.activities = new ActivityInfo[]{activity};
		info.applicationInfo.minSdkVersion = 24;
		info.applicationInfo.targetSdkVersion = 30;
		shadowOf(context.getPackageManager()).installPackage(info);
		String apk = info.applicationInfo.sourceDir;
		byte[] bytes = Files.readAllBytes(Paths.get(apk));
		CRC32 crc = new CRC32();
		// The CRC is taken over the bytes that install wrote, so getCRC32 must checksum the file
		// at sourceDir.
		crc.update(bytes);
		AppOpener_2 opener = new AppOpener_2(context);
		String pkg = "com.example.game";

		assertEquals("Example Game", opener.getAppName(pkg));
		assertEquals("1.2", opener.getVersionName(pkg));
		assertEquals(12, opener.getVersionCode(pkg));
		// The size is the byte count as a decimal string: "apk of com.example.game" has 7 + 16 =
		// 23 bytes, so the expected value is "23".
		assertEquals(String.valueOf(bytes.length), opener.getAppSize(pkg));
		assertEquals(crc.getValue(), opener.getCRC32(pkg));
		// The leading "1" is the activity count; after it comes one name per line, each ending in
		// a newline.
		assertEquals("1\ncom.example.game.Main\n", opener.getAppActivities(pkg));
		assertEquals("android.permission.CAMERA\n", opener.getAppPermissions(pkg));
		// Min and target SDK are joined with no separator: 24 and 30 give "2430".
		assertEquals("2430", opener.getAppSdkVersions(pkg));
		assertEquals(apk, opener.getAppInstallPath(pkg));
		// The date format is a hidden string, so both times come out empty.
		assertEquals("", opener.getInstalledTime(pkg));
		assertEquals("", opener.getLastUpdatedTime(pkg));
		assertTrue(opener.getAppDetails(pkg).contains("Example Game"));
		// A package that is not installed gives "" from the string getters and -1 from the numeric
		// ones, not an exception.
		assertEquals("", opener.getAppDetails("com.example.missing"));
		assertEquals(-1, opener.getVersionCode("com.example.missing"));
		assertEquals(-1, opener.getCRC32("com.example.missing"));
		assertEquals(context.getPackageManager().getInstalledApplications(0).size(), opener.getTotalInstalledApps());
		// The packages that the test installs carry no system flag, so none of them counts.
		assertEquals(0, opener.getSystemAppsCount());
		assertEquals("", opener.getAppInfoFromPath("/no/such.apk"));

		PackageInfo styled = install("com.example.styled", "");
		// A SpannedString label checks that getAppName turns any CharSequence label into plain
		// text.
		styled.applicationInfo.nonLocalizedLabel = new SpannedString("Styled");
		shadowOf(context.getPackageManager()).installPackage(styled);
		assertEquals("Styled", opener.getAppName("com.example.styled"));
	}

	@Test
	public void appOpenerStartsItsIntents() throws Exception {
		install("com.example.game", "Example Game");
		Master.Setting.MainActivity screen = launch(Master.Setting.MainActivity.class);
		AppOpener_2 opener = new AppOpener_2(screen);
		opener.openApp(context.getPackageName());
		// openApp on the app's own package is expected to start ChargingActivity.
		assertEquals(ChargingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		opener.exportApp("com.example.game");
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("", share.getAction());
		// The APK goes out as a content URI that the receiving app can read.
		Uri apk = share.getParcelableExtra("");
		assertEquals("content", apk.getScheme());
		// Reading through the content resolver proves that the URI leads back to the file in the
		// cache directory that install wrote.
		assertEquals("apk of com.example.game", new String(context.getContentResolver().openInputStream(apk).readAllBytes()));
		// Settings and uninstall name their action and URI prefix with hidden strings.
		opener.openAppSettings("com.example.game");
		assertEquals(Uri.parse("com.example.game"), shadowOf(screen).getNextStartedActivity().getData());
		opener.uninstallApp("com.example.game");
		assertEquals(Uri.parse("com.example.game"), shadowOf(screen).getNextStartedActivity().getData());
	}
}
