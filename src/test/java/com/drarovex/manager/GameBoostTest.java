/*
 * These tests drive the Game Boost screens on a Robolectric phone prepared by Phone. They seed the
 * shared preferences that hold game slots, then check labels, preferences and the shell commands
 * the server records. Each slot is a key "1" to "7" holding a package, with "Nname" holding its
 * label. The GFX tests turn checkbox and slider choices into exact device_config, cmd game and
 * driver-list commands and compare them whole, so any change in command format or order must be
 * matched here.
 */
package com.drarovex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class GameBoostTest extends Phone {

	/** The four driver-list deletes, which must have run when the prerelease opt-in list is written. */
	private static final String CLEAR_DRIVER_LISTS = String.join("\n", "settings delete global updatable_driver_production_opt_in_apps",
			"settings delete global game_driver_opt_in_apps", "settings delete global updatable_driver_production_opt_out_apps",
			"settings delete global updatable_driver_prerelease_opt_in_apps");

	/** Tools, then Game Boost. */
	private GameActivity gameBoost() {
		// Bottom-bar item id 1 is the Tools page; settle lets the page switch run before the game
		// entry is looked up.
		MainActivity main = startMain();
		((BottomNavigationView) main.findViewById(R.id.bottomnavigation3)).setSelectedItemId(1);
		settle(100);
		GameActivity game = (GameActivity) open(main.findViewById(R.id.game));
		// The longer settle gives the screen time to fill slot labels and the battery and RAM
		// readouts that tests read right away.
		settle(600);
		return game;
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void tap(ListView list, String pkg) {
		for (int i = 0; i < list.getCount(); i++) {
			// Each adapter item is a map with a "package" key; the first matching row is clicked,
			// with its position passed as both position and id.
			if (((HashMap<?, ?>) list.getItemAtPosition(i)).get("package").equals(pkg)) {
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		// Reaching the end means no row had the package, so the test fails and names the missing
		// package.
		throw new AssertionError(pkg + " not listed");
	}

	@Test
	public void addingGamesFillsSlotsUpToSeven() throws Exception {
		// Eight games are installed so that the eighth one goes past the seven-slot limit.
		for (int i = 1; i <= 8; i++) install("com.example.g" + i, "Game " + i);
		GameActivity game = gameBoost();
		AppActivity picker = (AppActivity) open(game.findViewById(R.id.ade));
		// Opening the picker finishes Game Boost, which is why going back later yields a new
		// GameActivity from next().
		assertTrue(game.isFinishing());
		assertEquals("Select Game", picker.getTitle().toString());
		ListView list = picker.findViewById(R.id.listview);
		waitFor(() -> list.getChildCount() > 0);
		tap(list, "com.example.g1");
		assertEquals("Success! Game 1 is now in Game Boost.", toast());
		tap(list, "com.example.g2");
		// The first game tapped takes key "1", and the second game's label goes under "2name".
		assertEquals("com.example.g1", prefs.getString("1", ""));
		assertEquals("Game 2", prefs.getString("2name", ""));
		// Tapping a game that is already stored shows a toast and takes no new slot.
		tap(list, "com.example.g1");
		assertEquals("Game 1 is already in Game Boost.", toast());
		// Games 3 to 7 fill the remaining slots, so game 8 is refused with the limit toast.
		for (int i = 3; i <= 7; i++) tap(list, "com.example.g" + i);
		tap(list, "com.example.g8");
		assertEquals("Limit: 7 games only.", toast());

		picker.onBackPressed();
		GameActivity again = (GameActivity) next();
		settle(600);
		assertEquals("Game 1", text(again, R.id.n1));
		assertEquals("Game 7", text(again, R.id.n7));
		// With all seven slots full, the add button is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.ade).getVisibility());
	}

	@Test
	public void emptiedSlotIsFilledFromTheSlotsAbove() {
		// Slot 1 is left empty on purpose; the screen shows B in the first label and C in the
		// second, and the third slot row is gone.
		prefs.edit().putString("2", "com.example.b").putString("2name", "B").putString("3", "com.example.c").putString("3name", "C").commit();
		GameActivity game = gameBoost();
		assertEquals("B", text(game, R.id.n1));
		assertEquals("C", text(game, R.id.n2));
		assertEquals(View.GONE, game.findViewById(R.id.game3).getVisibility());
	}

	@Test
	public void removeSendsTheResetScriptAndFreesTheSlot() {
		prefs.edit().putString("1", "com.example.a").putString("1name", "A").commit();
		GameActivity game = gameBoost();
		game.findViewById(R.id.game_1).performLongClick();
		// The negative button of the long-press dialog removes the game.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The preference is cleared only after the server work finishes, so the test waits for it.
		waitFor(() -> !prefs.contains("1"));
		// Reset and balance mode are sent as one command, joined by a newline in that order.
		assertTrue(server.commands.stream().anyMatch(c -> c.contains("cmd game reset com.example.a\ncmd game mode balance com.example.a")));
		assertEquals(View.GONE, game.findViewById(R.id.game_1).getVisibility());
	}

	/**
	 * The positive button of the long-press dialog opens GfxtoolsActivity for that slot; settle
	 * lets it start before next() reads it.
	 */
	private GfxtoolsActivity optimize(GameActivity game) {
		game.findViewById(R.id.game_1).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(100);
		return (GfxtoolsActivity) next();
	}

	@Test
	public void optimizeAppliesOrRevertsOneGamesGfx() {
		prefs.edit().putString("1", "com.example.a").putString("1name", "A").commit();
		GameActivity game = gameBoost();
		GfxtoolsActivity tools = optimize(game);
		// The tools screen first reads the game's current overlay config, and with no values it
		// shows each key with an empty value.
		assertTrue(server.commands.contains("device_config get game_overlay com.example.a"));
		assertEquals("com.example.a", text(tools, R.id.text_package));
		assertEquals("Rendering= • Downscale Factor= • FPS=", text(tools, R.id.text_config));
		((CheckBox) tools.findViewById(R.id.skiagl)).setChecked(true);
		((Slider) tools.findViewById(R.id.res)).setValue(1);
		((Slider) tools.findViewById(R.id.fps)).setValue(2);
		// Worked example: skiagl checked, resolution slider at 1 and FPS slider at 2 give
		// downscale 0.5 and 60 fps; the overlay writes mode=2 with skiagl=1 and mode=3 with
		// skiagl=0, both at the same scale and rate.
		tools.findViewById(R.id.apply).performClick();
		assertTrue(back() instanceof GameActivity);
		waitFor(() -> server.commands.contains("cmd game set --mode performance --downscale 0.5 --fps 60 com.example.a"));
		assertTrue(server.commands.contains("device_config put game_overlay com.example.a mode=2,skiagl=1,downscaleFactor=0.5,fps=60:mode=3,skiagl=0,downscaleFactor=0.5,fps=60"));
		// No "GFX" preference is left behind once the apply has run.
		assertFalse(prefs.contains("GFX"));
		// The four driver-list deletes and the prerelease opt-in for this package arrive as one
		// command, with the deletes first.
		waitFor(() -> server.commands.contains(CLEAR_DRIVER_LISTS + "\nsettings put global updatable_driver_prerelease_opt_in_apps \"com.example.a\""));

		// Revert deletes the package's overlay, and no "rmvGFX" preference remains.
		optimize(game).findViewById(R.id.revert).performClick();
		back();
		waitFor(() -> server.commands.contains("device_config delete game_overlay com.example.a"));
		assertFalse(prefs.contains("rmvGFX"));
	}

	@Test
	public void gfxForAllGamesSavesAndResetsWithTheRenderer() {
		// Slot 2 holds text that is not a package name; the later assertion shows no command is
		// ever built from it.
		prefs.edit().putString("1", "com.example.a").putString("1name", "A").putString("2", "not a package").putString("2name", "X").commit();
		GfxActivity gfx = (GfxActivity) open(gameBoost().findViewById(R.id.GFXTools));
		assertEquals("35.2°C", text(gfx, R.id.textview2));
		((CheckBox) gfx.findViewById(R.id.vulkan)).setChecked(true);
		((Slider) gfx.findViewById(R.id.res)).setValue(2);
		((Slider) gfx.findViewById(R.id.fps)).setValue(3);
		// Worked example: vulkan, resolution slider 2 and FPS slider 3 are saved as "vulkan",
		// "0.7" and "90", and the same values appear in each valid game's overlay.
		gfx.findViewById(R.id.save).performClick();
		assertEquals("vulkan", prefs.getString("RENDER", ""));
		assertEquals("0.7", prefs.getString("RESOLUTION", ""));
		assertEquals("90", prefs.getString("FRAMERATE", ""));
		// "first_game_boost" is set when the background apply ends, so the test waits on it before
		// checking commands.
		waitFor(() -> prefs.contains("first_game_boost"));
		assertTrue(server.commands.contains("device_config put game_overlay com.example.a mode=2,vulkan=1,downscaleFactor=0.7,fps=90:mode=3,vulkan=0,downscaleFactor=0.7,fps=90"));
		assertFalse(server.commands.stream().anyMatch(c -> c.contains("not a package")));
		assertTrue(server.commands.contains(CLEAR_DRIVER_LISTS + "\nsettings put global updatable_driver_prerelease_opt_in_apps \"com.example.a\""));

		// Reset removes the three saved values and "first_game_boost", and deletes each game's
		// overlay.
		gfx.findViewById(R.id.reset).performClick();
		waitFor(() -> !prefs.contains("first_game_boost"));
		assertFalse(prefs.contains("RENDER") || prefs.contains("RESOLUTION") || prefs.contains("FRAMERATE"));
		assertTrue(server.commands.contains("device_config delete game_overlay com.example.a"));
		// Saving again after reset sets "first_game_boost" but stores no renderer.
		gfx.findViewById(R.id.save).performClick();
		waitFor(() -> prefs.contains("first_game_boost"));
		assertFalse(prefs.contains("RENDER"));
	}

	@Test
	public void withoutTheServerRemoveSaveAndResetCloseTheirDialogWithTheError() {
		prefs.edit().putString("1", "com.example.a").putString("1name", "A").commit();
		// The screen is launched directly rather than through startMain, so the server is not
		// running and each action fails.
		GameActivity game = launch(GameActivity.class);
		settle(600);
		game.findViewById(R.id.game_1).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Each failing action closes its progress dialog and shows a toast that starts with
		// "Error: "; slot "1" is kept.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(toast().startsWith("Error: "));
		assertEquals("com.example.a", prefs.getString("1", ""));
		GfxActivity gfx = launch(GfxActivity.class);
		// Toasts are reset before each button so the error checked is the one that button
		// produced.
		for (int button : new int[]{R.id.save, R.id.reset}) {
			ShadowToast.reset();
			gfx.findViewById(button).performClick();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertTrue(toast().startsWith("Error: "));
		}
	}

	/**
	 * Once both screens are left, later changes to memory, battery and slots must not reach their
	 * views.
	 */
	@Test
	public void leftScreensStopTheirLoopsAndReceivers() {
		GameActivity game = gameBoost();
		GfxActivity gfx = (GfxActivity) open(game.findViewById(R.id.GFXTools));
		gfx.finish();
		back();
		game.onBackPressed();
		back();
		// The FPS view gets a marker text, so any later FPS update would overwrite it.
		TextView fps = gfx.findViewById(R.id.realTimeFPS);
		fps.setText("left");
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 4 GiB total with 2 GiB free would read 50% used, and battery level 50 of 100 would read
		// 50%; the views keep 75% and 80%.
		memory.totalMem = 4L << 30;
		memory.availMem = 2L << 30;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 400));
		// A new slot 2 is written after leaving, and slot "1" must stay unset, so the stopped
		// screen does not refill from it.
		prefs.edit().putString("2", "com.example.b").putString("2name", "B").commit();
		settle(1200);
		assertEquals("left", fps.getText().toString());
		assertEquals("35.2°C", text(gfx, R.id.textview2));
		assertEquals("80%", text(game, R.id.batt));
		assertEquals("75%", text(game, R.id.ramUsage));
		assertFalse(prefs.contains("1"));
	}

	@Test
	public void optimizingKillsBackgroundProcessesAndFinishes() {
		// Opening the optimizing screen sends am kill-all and then the screen finishes itself.
		OptimizingActivity optimizing = (OptimizingActivity) open(gameBoost().findViewById(R.id.opti));
		waitFor(optimizing::isFinishing);
		assertTrue(server.commands.contains("am kill-all"));
	}

	@Test
	public void showsBatteryAndRamAndSetsTheBoostLevel() {
		GameActivity game = gameBoost();
		assertEquals("80%", text(game, R.id.batt));
		assertEquals("75%", text(game, R.id.ramUsage));
		// The boost level is set to high while Game Boost is open and back to normal after leaving
		// it.
		waitFor(() -> server.commands.contains("setprop sys.game.boost.level high"));
		game.onBackPressed();
		waitFor(() -> server.commands.contains("setprop sys.game.boost.level normal"));
	}
}
