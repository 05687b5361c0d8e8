/*
 * Drives the permission picker and App2Activity for one installed app that requests CAMERA. The
 * app screen stores its actions as pending preferences ("cmd", or "ReInstall" with "package"), and
 * the commands only run when MainActivity is shown again. A failed reinstall stays pending until a
 * later run succeeds, and a blocked command is dropped. Long-pressing a row opens a popup that
 * extracts the APK to Download or shares it.
 */
package com.drarovex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

public class PermissionControlTest extends Phone {

	private MainActivity main;

	/** Tools, then Permission control: the app picker in permission mode, its list loaded. */
	private AppActivity picker() throws Exception {
		// The app is installed with CAMERA requested, so the app screen shows one permission
		// switch.
		install("com.example.cam", "Camera App", "android.permission.CAMERA");
		main = startMain();
		((BottomNavigationView) main.findViewById(R.id.bottomnavigation3)).setSelectedItemId(1);
		settle(100);
		AppActivity picker = (AppActivity) open(main.findViewById(R.id.permission));
		waitFor(() -> ((ListView) picker.findViewById(R.id.listview)).getChildCount() > 0);
		return picker;
	}

	private int row(ListView list, String pkg) {
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is a map keyed by "package"; the first match gives the row index.
			if (((HashMap<?, ?>) list.getItemAtPosition(i)).get("package").equals(pkg)) return i;
		}
		throw new AssertionError(pkg + " not listed");
	}

	private App2Activity app2() throws Exception {
		ListView list = picker().findViewById(R.id.listview);
		int row = row(list, "com.example.cam");
		// Clicking the app's row opens App2Activity for it.
		list.performItemClick(list.getChildAt(row), row, row);
		return (App2Activity) next();
	}

	@Test
	public void switchingAPermissionSendsItWhenBackInMain() throws Exception {
		App2Activity app2 = app2();
		assertEquals("Camera App", app2.getTitle().toString());
		Switch camera = (Switch) ((LinearLayout) app2.findViewById(R.id.permissions)).getChildAt(0);
		assertEquals("android.permission.CAMERA", camera.getText().toString());
		assertFalse(camera.isChecked());
		// Toggling the switch only records the change; the grant is sent once MainActivity is
		// back, and no "permission" preference remains.
		camera.setChecked(true);
		app2.onBackPressed();
		assertTrue(back() instanceof MainActivity);
		waitFor(() -> server.commands.contains("pm grant com.example.cam android.permission.CAMERA"));
		assertFalse(prefs.contains("permission"));
	}

	@Test
	public void reinstallKeepsItsTaskUntilACleanRun() throws Exception {
		App2Activity app2 = app2();
		app2.findViewById(R.id.reinstall).performClick();
		// Reinstall stores its command and the package name instead of running at once.
		assertEquals("cmd package install-existing com.example.cam", prefs.getString("ReInstall", ""));
		assertEquals("com.example.cam", prefs.getString("package", ""));
		// The stored command is swapped for an echo of a failure line, so the test can see that
		// the output is checked.
		prefs.edit().putString("ReInstall", "echo 'Failure [not installed for 0]'").commit();
		app2.onBackPressed();
		back();
		waitFor(() -> toast() != null);
		// After the failure the task stays pending; once the command succeeds on the next return,
		// both preferences are cleared.
		assertEquals("Shell task failed: Failure [not installed for 0]\n", toast());
		assertTrue(prefs.contains("ReInstall"));
		prefs.edit().putString("ReInstall", "echo Success").commit();
		back();
		waitFor(() -> !prefs.contains("ReInstall"));
		assertFalse(prefs.contains("package"));
	}

	@Test
	public void reinstallWithoutTheServerClosesItsDialogWithAnError() {
		// A pending reinstall is seeded without starting the server, so MainActivity's attempt
		// ends in an error toast naming the package, and its dialog is closed.
		prefs.edit().putString("ReInstall", "cmd package install-existing com.example.cam").putString("package", "com.example.cam").commit();
		launch(MainActivity.class);
		waitFor(() -> ShadowToast.showedToast("Error: com.example.cam"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unsafePendingCommandIsBlocked() throws Exception {
		App2Activity app2 = app2();
		app2.findViewById(R.id.forcestop).performClick();
		assertEquals("am force-stop com.example.cam", prefs.getString("cmd", ""));
		// The stored force-stop is replaced with reboot, which is refused with a toast; no command
		// reaches the server and "cmd" is cleared.
		prefs.edit().putString("cmd", "reboot").commit();
		app2.onBackPressed();
		back();
		assertEquals("Command blocked: reboot. This operation is considered unsafe and has been disabled for your protection.", toast());
		settle(200);
		assertTrue(server.commands.isEmpty());
		assertFalse(prefs.contains("cmd"));
	}

	private void longPress(ListView list, String item) {
		int row = row(list, "com.example.cam");
		// The long-click listener is called directly, and then the menu listener is called for
		// every item whose title matches.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			if (popup.getMenu().getItem(i).getTitle().equals(item)) {
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
			}
		}
	}

	@Test
	public void extractOfAnAppGoneSinceTheListLoadedShowsTheError() throws Exception {
		ListView list = picker().findViewById(R.id.listview);
		// The package is removed after the list has loaded, so extracting fails with
		// NameNotFoundException and nothing is saved.
		shadowOf(context.getPackageManager()).deletePackage("com.example.cam");
		longPress(list, "Extract Application");
		waitFor(() -> String.valueOf(toast()).contains("NameNotFoundException: com.example.cam"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowToast.showedToast("Saved To Download"));
	}

	@Test
	public void longPressExtractsOrSharesTheApk() throws Exception {
		AppActivity picker = picker();
		ListView list = picker.findViewById(R.id.listview);
		longPress(list, "Extract Application");
		// The saved name is the package, the label and the version, joined by " - ".
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "com.example.cam - Camera App - 1.2.apk");
		waitFor(() -> "Saved To Download".equals(toast()));
		assertEquals("apk of com.example.cam", new String(java.nio.file.Files.readAllBytes(saved.toPath())));

		longPress(list, "Share Application");
		Intent chooser = shadowOf(picker).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Share wraps a send intent in a chooser; its stream is a copy named after the package in
		// the cache folder.
		assertEquals(Uri.fromFile(new File(context.getCacheDir(), "com.example.cam.apk")), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
