package com.drarovex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

public class AppManagerTest extends Phone {

	private SystemAppsActivity manager;
	private ListView list;

	/** Tools, then App manager, with a user app and a system app installed. */
	private void appManager() throws Exception {
		install("com.example.user", "User App");
		PackageInfo system = install("com.example.system", "System App");
		// The flag is set on the returned info, and the info is installed again so the shadow
		// package manager holds the system flag.
		system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(context.getPackageManager()).installPackage(system);
		MainActivity main = startMain();
		((BottomNavigationView) main.findViewById(R.id.bottomnavigation3)).setSelectedItemId(1);
		// Gives the page switch time to finish before the apps view is looked up.
		settle(100);
		manager = (SystemAppsActivity) open(main.findViewById(R.id.apps));
		list = manager.findViewById(R.id.listview1);
		loaded();
	}

	private void loaded() {
		// The list counts as loaded only when the progress bar is GONE and an adapter is set.
		waitFor(() -> manager.findViewById(R.id.progressbar1).getVisibility() == View.GONE && list.getAdapter() != null);
	}

	private boolean listed(String pkg) {
		for (int i = 0; i < list.getCount(); i++) {
			// Each list item is a HashMap, with the package name under "package".
			if (((HashMap<?, ?>) list.getItemAtPosition(i)).get("package").equals(pkg)) return true;
		}
		return false;
	}

	private void select(String pkg) {
		for (int i = 0; i < list.getCount(); i++) {
			// There is no break, so every matching row is clicked. getChildAt assumes row i is
			// laid out on screen.
			if (((HashMap<?, ?>) list.getItemAtPosition(i)).get("package").equals(pkg)) list.performItemClick(list.getChildAt(i), i, i);
		}
	}

	private void choose(int viewId, int item) {
		manager.findViewById(viewId).performClick();
		// The item index picks a dialog choice. In these tests 0, 1 and 2 match the hibernate,
		// disable and uninstall rows of the actions table.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private String list(String name) throws Exception {
		return new String(Files.readAllBytes(new File(HIDDEN, name).toPath()));
	}

	@Test
	public void tabsListUserAndSystemAppsAndSelectionShowsTheButton() throws Exception {
		appManager();
		assertTrue(listed("com.example.user"));
		assertFalse(listed("com.example.system"));
		FloatingActionButton fab = manager.findViewById(R.id._fab);
		select("com.example.user");
		assertTrue(fab.isOrWillBeShown());
		TabLayout tabs = manager.findViewById(R.id.tablayout1);
		tabs.selectTab(tabs.getTabAt(1));
		loaded();
		assertTrue(listed("com.example.system"));
		assertFalse(listed("com.example.user"));
		// Switching tabs clears the selection, so the button is hidden.
		assertFalse(fab.isOrWillBeShown());
	}

	@Test
	public void actionsAreSavedAndRevertedThroughTheShell() throws Exception {
		appManager();
		// Each row holds the list file name, the command sent on the action, and the command sent
		// on revert.
		String[][] actions = {
				{"hibernated.txt", "cmd app_hibernation set-state com.example.user true", "cmd app_hibernation set-state com.example.user false"},
				{"disabled.txt", "pm disable-user --user 0 com.example.user", "pm enable --user 0 com.example.user"},
				{"uninstalled.txt", "pm uninstall --user 0 com.example.user", "cmd package install-existing com.example.user"}};
		for (int i = 0; i < 3; i++) {
			String[] action = actions[i];
			select("com.example.user");
			choose(R.id._fab, i);
			FloatingActionButton fab = manager.findViewById(R.id._fab);
			// Waits for both the saved list and the hidden button, which together mark the action
			// as done.
			waitFor(() -> new File(HIDDEN, action[0]).exists() && !fab.isOrWillBeShown());
			loaded();
			assertTrue(server.commands.contains(action[1]));
			// One line per saved package, each ending in a newline.
			assertEquals("com.example.user\n", list(action[0]));
			assertEquals("com.example.user\n", new String(Files.readAllBytes(new File(MEDIA + "/Aplications", action[0]).toPath())));
		}
		for (int i = 0; i < 3; i++) {
			String[] action = actions[i];
			// Revert uses the same index as the action. The list files are removed before the
			// command is checked, which may arrive later, hence the separate wait.
			choose(R.id.imageview1, i);
			waitFor(() -> !new File(HIDDEN, action[0]).exists());
			assertFalse(new File(MEDIA + "/Aplications", action[0]).exists());
			waitFor(() -> server.commands.contains(action[2]));
		}
	}

	@Test
	public void aNameInsideASavedOneIsSavedToo() throws Exception {
		appManager();
		// The saved name starts with the selected one, so the result shows that the new name is
		// appended rather than taken as already saved.
		FileUtil.writeFile(HIDDEN + "/hibernated.txt", "com.example.user.pro\n");
		select("com.example.user");
		choose(R.id._fab, 0);
		FloatingActionButton fab = manager.findViewById(R.id._fab);
		waitFor(() -> !fab.isOrWillBeShown());
		assertEquals("com.example.user.pro\ncom.example.user\n", list("hibernated.txt"));
	}

	@Test
	public void appWithoutAVersionNameIsShownWithNA() throws Exception {
		PackageInfo bare = install("com.example.bare", "Bare App");
		// A null versionName is expected to show as "N/A" in the row.
		bare.versionName = null;
		shadowOf(context.getPackageManager()).installPackage(bare);
		appManager();
		for (int i = 0; i < list.getCount(); i++) {
			if (((HashMap<?, ?>) list.getItemAtPosition(i)).get("package").equals("com.example.bare")) {
				// A null convertView makes the adapter build a fresh row to inspect.
				View row = list.getAdapter().getView(i, null, list);
				assertEquals("N/A", ((TextView) row.findViewById(R.id.text_version)).getText().toString());
				return;
			}
		}
		// Reached only when no row has the package.
		throw new AssertionError("com.example.bare not listed");
	}

	@Test
	public void withoutTheServerActionsAndRevertsCloseTheirDialogWithTheError() throws Exception {
		// Unlike appManager, this test does not go through startMain. The Error toasts below check
		// that the shell calls fail.
		install("com.example.user", "User App");
		// Prepared ahead, so the failed revert can be shown to leave this list unchanged.
		FileUtil.writeFile(HIDDEN + "/disabled.txt", "com.example.other\n");
		manager = launch(SystemAppsActivity.class);
		list = manager.findViewById(R.id.listview1);
		loaded();
		select("com.example.user");
		choose(R.id._fab, 0);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(toast().startsWith("Error: "));
		// A failed action writes no list file.
		assertFalse(new File(HIDDEN, "hibernated.txt").exists());
		// Clears the earlier toast so the next check reads only the new one.
		ShadowToast.reset();
		// Index 1 is the disabled list, the one prepared above.
		choose(R.id.imageview1, 1);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(toast().startsWith("Error: "));
		assertEquals("com.example.other\n", list("disabled.txt"));
	}

	@Test
	public void revertWithoutSavedListsSaysSo() throws Exception {
		appManager();
		// The revert icon is hidden when there are no lists. performClick still runs its listener
		// on a GONE view.
		assertEquals(View.GONE, manager.findViewById(R.id.imageview1).getVisibility());
		String[] messages = {"No hibernated apps found", "No disabled apps found", "No uninstalled apps found"};
		for (int i = 0; i < 3; i++) {
			// The index matches the order of the messages array.
			choose(R.id.imageview1, i);
			assertEquals(messages[i], toast());
		}
	}

	@Test
	public void webLinkOpensWebOnlineAndWirelessSettingsOffline() throws Exception {
		appManager();
		WebActivity web = (WebActivity) open(manager.findViewById(R.id.imageview2));
		assertEquals("https://apps.example/index.html", shadowOf((WebView) web.findViewById(R.id.webview1)).getLastLoadedUrl());
		// With no active network, the connectivity check is false and the link opens wireless
		// settings instead of the web page.
		shadowOf((ConnectivityManager) context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		manager.findViewById(R.id.imageview2).performClick();
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(manager).getNextStartedActivity().getAction());
	}
}
