/*
 * Installs modules from a picked zip or from the in-app maker and checks how they are stored,
 * listed, switched and removed. The first module lives in MODULE, and its slot keys are "1MOD",
 * "route1", "name1" and "status1". Its ON.sh and OFF.sh append lines to MARKER, so the marker's
 * text shows which scripts ran and in what order. The installer's subtitle turns to "Done!" or
 * "Error!" at the end.
 */
package com.drarovex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ModulesTest extends Phone {

	/**
	 * The folder where the first installed module is unpacked.
	 */
	static final String MODULE = MEDIA + "/modules/1";
	/**
	 * Both scripts append to this file, so its content records each script run in order.
	 */
	static final String MARKER = MEDIA + "/marker";
	private MainActivity main;

	/** The Modules tab, with the stand-in granting. */
	private void modulesTab() {
		main = startMain();
		((BottomNavigationView) main.findViewById(R.id.bottomnavigation3)).setSelectedItemId(2);
		settle(100);
	}

	private File zip() throws Exception {
		File zip = new File(Environment.getExternalStorageDirectory(), "Download/module.zip");
		zip.getParentFile().mkdirs();
		new File(MEDIA).mkdirs();
		// The zip holds the three meta-info texts shown in the list, the two scripts and a web-ui
		// page.
		String[][] entries = {{"meta-info/name_module.txt", "Test Module"}, {"meta-info/version_author.txt", "v2 by me"},
				{"meta-info/description.txt", "Does tests"}, {"system-sh/ON.sh", "echo ON >> " + MARKER},
				{"system-sh/OFF.sh", "echo OFF >> " + MARKER}, {"web-ui/index.html", "<h1>Module</h1>"}};
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String[] entry : entries) {
				out.putNextEntry(new ZipEntry(entry[0]));
				out.write(entry[1].getBytes());
			}
		}
		return zip;
	}

	/** Picks the file as the system picker returns it; returns the confirmation. */
	private AlertDialog confirmation(File file) {
		// linear2 asks the system picker for a file; the result is then delivered as an
		// external-storage document URI for the file in Download.
		main.findViewById(R.id.linear2).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F" + file.getName());
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void pick(File file, int button) {
		confirmation(file).getButton(button).performClick();
		settle(50);
	}

	private ZipModuleExitActivity installed(ZipModuleExitActivity installer, String subtitle) {
		// The installer's subtitle changes when it finishes, so the test waits for the expected
		// subtitle.
		waitFor(() -> subtitle.equals(installer.getSupportActionBar().getSubtitle()));
		return installer;
	}

	private String marker() throws Exception {
		return new String(Files.readAllBytes(new File(MARKER).toPath()));
	}

	/** Installs the test's module from its zip and comes back to the Modules tab; returns its row. */
	private View installModule() throws Exception {
		modulesTab();
		pick(zip(), AlertDialog.BUTTON_POSITIVE);
		ZipModuleExitActivity installer = installed((ZipModuleExitActivity) next(), "Done!");
		assertTrue(((TextView) installer.findViewById(R.id.text_out)).getText().toString().endsWith("- done"));
		// In the installer, linear2 leaves the screen to return to the Modules tab.
		installer.findViewById(R.id.linear2).performClick();
		back();
		return firstRow();
	}

	private View firstRow() {
		ListView list = main.findViewById(R.id.listview1);
		waitFor(() -> list.getChildCount() > 0);
		return list.getChildAt(0);
	}

	@Test
	public void pickedZipInstallsRunsOnAndIsListed() throws Exception {
		View row = installModule();
		assertEquals("installed", prefs.getString("status1", ""));
		// Installing runs ON.sh exactly once.
		assertEquals("ON\n", marker());
		assertEquals("Test Module", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("v2 by me", ((TextView) row.findViewById(R.id.version)).getText().toString());
		assertEquals("Does tests", ((TextView) row.findViewById(R.id.description)).getText().toString());
	}

	@Test
	public void backKeepsTheConfirmationAndCancelReleasesTheSlot() throws Exception {
		modulesTab();
		AlertDialog confirmation = confirmation(zip());
		// Back leaves the confirmation open; cancelling then leaves no slot or pending-zip
		// preference.
		confirmation.onBackPressed();
		assertTrue(confirmation.isShowing());
		confirmation.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle(50);
		assertFalse(prefs.contains("1MOD") || prefs.contains("route1") || prefs.contains("patchZIP"));
	}

	@Test
	public void fileThatIsNotAZipEndsInError() throws Exception {
		modulesTab();
		File notZip = new File(Environment.getExternalStorageDirectory(), "Download/notes.zip");
		notZip.getParentFile().mkdirs();
		// The file has a .zip name but its bytes are plain text, so unpacking fails.
		Files.write(notZip.toPath(), "these are notes, not a zip archive".getBytes());
		pick(notZip, AlertDialog.BUTTON_POSITIVE);
		installed((ZipModuleExitActivity) next(), "Error!");
		assertFalse(prefs.contains("1MOD") || prefs.contains("route1") || prefs.contains("name1"));
	}

	@Test
	public void switchingOffAndOnRunsTheScripts() throws Exception {
		// In each row, the name view is the switch that turns the module on or off.
		Switch name = installModule().findViewById(R.id.name);
		name.performClick();
		waitFor(() -> "inactive".equals(prefs.getString("status1", "")));
		assertEquals("ON\nOFF\n", marker());
		name.performClick();
		waitFor(() -> "active".equals(prefs.getString("status1", "")));
		assertEquals("ON\nOFF\nON\n", marker());
		// A module without a stored status is shown as on, and switching it off runs OFF.sh.
		prefs.edit().remove("status1").commit();
		// After "status1" is removed the module shows as on, so the next click switches it off and
		// runs OFF.sh.
		name.performClick();
		waitFor(() -> "inactive".equals(prefs.getString("status1", "")));
		assertEquals("ON\nOFF\nON\nOFF\n", marker());
	}

	@Test
	public void webUiOpensTheModulePage() throws Exception {
		WebUiActivity web = (WebUiActivity) open(installModule().findViewById(R.id.web));
		assertEquals("file://" + MODULE + "/web-ui/index.html", shadowOf((WebView) web.findViewById(R.id.webview1)).getLastLoadedUrl());
	}

	@Test
	public void removeRunsOffAndTakesTheModulesRowOut() throws Exception {
		installModule();
		// Installing the same zip again takes slot 2, so the list then has two rows.
		pick(zip(), AlertDialog.BUTTON_POSITIVE);
		installed((ZipModuleExitActivity) next(), "Done!").findViewById(R.id.linear2).performClick();
		back();
		ListView list = main.findViewById(R.id.listview1);
		waitFor(() -> list.getCount() == 2 && list.getChildCount() > 0);
		// linear31 on the first row removes module 1: OFF.sh runs, its preferences and folder go,
		// and the marker reads ON, ON, OFF.
		list.getChildAt(0).findViewById(R.id.linear31).performClick();
		waitFor(() -> !prefs.contains("1MOD"));
		assertFalse(prefs.contains("route1") || prefs.contains("name1") || prefs.contains("status1"));
		assertFalse(new File(MODULE).exists());
		assertEquals("ON\nON\nOFF\n", marker());
		settle(100);
		// Only the slot-2 row remains, with "number" set to "2", and it stays visible.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("2", ((HashMap<?, ?>) list.getItemAtPosition(0)).get("number"));
		assertEquals(View.VISIBLE, list.getChildAt(0).getVisibility());
	}

	@Test
	public void storeOpensWebOnlineAndWirelessSettingsOffline() {
		modulesTab();
		// With a network the store opens in WebActivity; with no active network the same tap opens
		// wireless settings and shows a toast.
		WebActivity store = (WebActivity) open(main.findViewById(R.id.linear41));
		assertEquals("https://addon-store.example", shadowOf((WebView) store.findViewById(R.id.webview1)).getLastLoadedUrl());
		shadowOf((ConnectivityManager) context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		main.findViewById(R.id.linear41).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		assertEquals("Please connect to the internet to continue", toast());
	}

	@Test
	public void nativeModuleIsCreatedInstalledAndListed() throws Exception {
		modulesTab();
		NativeModuleActivity maker = (NativeModuleActivity) open(main.findViewById(R.id.linear40));
		// Create with an empty name is refused with a toast.
		maker.findViewById(R.id.create).performClick();
		assertEquals("Please enter a module name", toast());
		((EditText) maker.findViewById(R.id.name)).setText("Native One");
		((EditText) maker.findViewById(R.id.version)).setText("v1 by app");
		((EditText) maker.findViewById(R.id.description)).setText("Made here");
		((EditText) maker.findViewById(R.id.on_sh)).setText("mkdir -p " + MEDIA + " && echo ON >> " + MARKER);
		((EditText) maker.findViewById(R.id.off_sh)).setText("echo OFF >> " + MARKER);
		// The ON script makes the MEDIA folder itself because no zip was built here, and it then
		// writes ON to the marker.
		maker.findViewById(R.id.create).performClick();
		installed((ZipModuleExitActivity) next(), "Done!").findViewById(R.id.linear2).performClick();
		back();
		assertEquals("ON\n", marker());
		View row = firstRow();
		assertEquals("Native One", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("v1 by app", ((TextView) row.findViewById(R.id.version)).getText().toString());
	}
}
