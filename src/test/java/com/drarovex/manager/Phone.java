package com.drarovex.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import rikka.shizuku.Shizuku;
import shizukuserver.ShizukuServer;

/**
 * Base of the tests: plays the phone's part. It starts the activities that the app asks for,
 * resumes the one below when the top one finishes, runs the main looper while the app's threads
 * work, and holds the Shizuku server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {

	static final String MEDIA = "/storage/emulated/0/Android/media/com.drarovex.manager";
	static final String HIDDEN = "/storage/emulated/0/Android/.aplications";

	final Context context = ApplicationProvider.getApplicationContext();
	final SharedPreferences prefs = context.getSharedPreferences("s", Context.MODE_PRIVATE);
	ShizukuServer server;
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

	/** The phone's state: storage access allowed, a battery and memory to report, a 60 Hz display driven by the clock. */
	@Before
	public void openPhone() {
		// Frames are paused and spaced 16 ms apart, so they come only as settle() moves the looper
		// clock on. Views that animate or post to the next frame need settle() before their result
		// shows.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 4L << 30 is 4 GiB in total and 1L << 30 is 1 GiB free, so a quarter of memory is
		// available.
		memory.totalMem = 4L << 30;
		memory.availMem = 1L << 30;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// Sent sticky, so a registerReceiver call with a null receiver gets it back. The level is
		// 80 of 100, and the temperature is in tenths of a degree Celsius, so 352 means 35.2 °C.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 352));
	}

	/** Starts the stand-in server and launches MainActivity until the permission answer has come. */
	MainActivity startMain() {
		server = ShizukuServer.start(context);
		MainActivity main = launch(MainActivity.class);
		// The permission answer comes from another thread, so this polls. settle(200) then lets
		// the UI work that the answer posted run.
		waitFor(() -> prefs.getString("Navegation", "").equals(server.allow ? "true" : "false") && !prefs.getString("status", "").isEmpty());
		settle(200);
		return main;
	}

	<T extends Activity> T launch(Class<T> screen) {
		return screen.cast(launch(new Intent(context, screen)));
	}

	Activity launch(Intent intent) {
		// The old top is paused before the new one is set up, in the order the platform uses. A
		// later back() resumes it.
		if (!stack.isEmpty()) stack.peek().pause();
		try {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			stack.push(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps a view and starts the activity that the tap asked for. */
	Activity open(View view) {
		view.performClick();
		settle(100);
		return next();
	}

	/** Starts the activity that the app asked for last. */
	Activity next() {
		Intent intent = shadowOf((Application) context).getNextStartedActivity();
		assertTrue("no activity was started", intent != null);
		// An intent with no component, such as a chooser, gives null and is not put on the stack.
		return intent.getComponent() == null ? null : launch(intent);
	}

	/** Drops the finished activities on top and resumes the one below; returns it. */
	Activity back() {
		// At least one unfinished activity must stay on the stack. Otherwise peek() gives null
		// here.
		while (stack.peek().get().isFinishing()) {
			stack.pop().pause().stop().destroy();
		}
		stack.peek().resume();
		settle(100);
		return stack.peek().get();
	}

	/** Runs the main looper, its clock going on, until the condition holds (10 s at most). */
	void waitFor(BooleanSupplier condition) {
		// The timeout is in wall time, not looper time. The looper clock runs ahead of it.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			settle(20);
		}
	}

	void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			// Each round moves the looper clock 10 ms and sleeps 5 ms, so the app's threads can
			// run. A round takes at least 5 ms, so settle(100) gives at most about 20 rounds, or
			// about 200 ms of looper time. The do-while gives one round even for 0.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Installs a user app, with an APK file that the test writes, requesting the given permissions. */
	PackageInfo install(String pkg, String label, String... permissions) throws Exception {
		File apk = new File(context.getCacheDir(), pkg + ".apk");
		// The APK holds only this text, so its size and CRC32 are those of these bytes. For
		// com.example.game that is 23 bytes.
		Files.write(apk.toPath(), ("apk of " + pkg).getBytes());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.2";
		info.setLongVersionCode(12);
		info.requestedPermissions = permissions;
		// The flags are zero for each permission, so none is marked granted.
		info.requestedPermissionsFlags = new int[permissions.length];
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(context.getPackageManager()).installPackage(info);
		return info;
	}

	@After
	public void closePhone() {
		// Hands the Shizuku client a null binder, so this test's server is not left attached for
		// the next test.
		Shizuku.onBinderReceived(null, context.getPackageName());
		FileUtil.deleteFile(MEDIA);
		FileUtil.deleteFile(HIDDEN);
		// The loop body is empty. It removes the empty folders above MEDIA one by one. delete()
		// fails on a folder that is not empty, and that ends the loop, as does reaching the root.
		for (File dir = new File(MEDIA).getParentFile(); dir != null && dir.delete(); dir = dir.getParentFile()) {
		}
	}
}
