/*
 * Checks the main screen's bottom bar and Tools entries in three cases: the server granting
 * access, the server denying it, and no Shizuku app at all. In the last two cases the bar stays on
 * Home.
 */
package com.drarovex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import rikka.shizuku.Shizuku;

public class MainScreenTest extends Phone {

	/**
	 * settle lets the selection listener switch the pager before the page or title is read.
	 */
	private void select(MainActivity main, int item) {
		((BottomNavigationView) main.findViewById(R.id.bottomnavigation3)).setSelectedItemId(item);
		settle(100);
	}

	private int page(MainActivity main) {
		return ((ViewPager) main.findViewById(R.id.viewpager1)).getCurrentItem();
	}

	@Test
	public void grantedBarPagesAndToolsOpenTheirScreens() {
		MainActivity main = startMain();
		assertEquals("Status: activate", ((TextView) main.findViewById(R.id.status)).getText().toString());
		// Item id 2 maps to pager page 2, titled Modules.
		select(main, 2);
		assertEquals(2, page(main));
		assertEquals("Modules", main.getTitle().toString());
		select(main, 1);
		assertEquals("Tools", main.getTitle().toString());
		assertTrue(open(main.findViewById(R.id.game)) instanceof GameActivity);
		assertTrue(open(main.findViewById(R.id.apps)) instanceof SystemAppsActivity);
		assertTrue(open(main.findViewById(R.id.shell)) instanceof CmdActivity);
		// The permission entry opens the app picker, titled Permission Control.
		Activity picker = open(main.findViewById(R.id.permission));
		assertEquals("Permission Control", picker.getTitle().toString());
		select(main, 0);
		assertEquals("Home", main.getTitle().toString());
	}

	@Test
	public void deniedBarStaysOnHome() {
		// A server that refuses access keeps the bar on page 0 and shows the deactivated status.
		server = shizukuserver.ShizukuServer.start(context);
		server.allow = false;
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> "Shizuku is not running...".equals(toast()));
		select(main, 1);
		assertEquals(0, page(main));
		assertEquals("Home", main.getTitle().toString());
		assertEquals("Status: desactivate", ((TextView) main.findViewById(R.id.status)).getText().toString());
	}

	@Test
	public void withoutShizukuAppHomeShowsUninstalled() {
		// Launched without startMain, Shizuku does not answer a ping, so the home screen shows it
		// as uninstalled and the Modules tab stays on page 0.
		MainActivity main = launch(MainActivity.class);
		settle(100);
		assertEquals("Shizuku: uninstalled", ((TextView) main.findViewById(R.id.shizuku)).getText().toString());
		select(main, 2);
		assertEquals(0, page(main));
		assertTrue(!Shizuku.pingBinder());
	}

	@Test
	public void homeEntryOpensAppInfo() {
		MainActivity main = startMain();
		assertTrue(open(main.findViewById(R.id.appinfo)) instanceof Master.Setting.MainActivity);
	}
}
