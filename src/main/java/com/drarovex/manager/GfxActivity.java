/*
 * Lets the user pick a renderer, resolution scale and frame-rate cap, then applies or undoes them
 * as shell commands for up to seven game packages stored in preferences under the keys "1" to "7".
 * Sliders and checkboxes fill the render, resolutionScale and frameRate fields, which the save
 * handler turns into device_config, cmd game, package-compile and settings commands. Each command
 * goes through _Exe on its own thread, and a final "sleep 2" command's callback closes the
 * progress dialog and updates the flags in preferences. The screen also shows the display's top
 * refresh rate, a live frame count and the battery temperature.
 */
package com.drarovex.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.slider.Slider;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

public class GfxActivity extends AppCompatActivity {

	private double Stability = 0;
	/**
	 * Empty until a renderer checkbox is checked; unchecking a box does not clear it, so it keeps
	 * the last renderer picked.
	 */
	private String render = "";
	private String resolutionScale = "";
	private String frameRate = "";

	private String GamePackage = "";
	private Intent temp = new Intent();

	private LinearLayout linear1;
	private LinearLayout linear2;
	private LinearLayout linear9;
	private LinearLayout linear26;
	private LinearLayout linear5;
	private LinearLayout linear3;
	private TextView textview23;
	private LinearLayout linear27;
	private TextView fpsMAX;
	private TextView textview24;
	private LinearLayout linear6;
	private TextView realTimeFPS;
	private TextView textview1;
	private LinearLayout linear4;
	private TextView textview2;
	private TextView textview7;
	private Slider res;
	private LinearLayout linear10;
	private TextView textview9;
	private Slider fps;
	private LinearLayout linear11;
	private LinearLayout linear14;
	private LinearLayout linear17;
	private LinearLayout save;
	private LinearLayout reset;
	private LinearLayout linear19;
	private TextView textview8;
	private TextView textview11;
	private TextView textview13;
	private HorizontalScrollView hscroll2;
	private LinearLayout linear16;
	private CheckBox opengl;
	private CheckBox skiagl;
	private CheckBox vulkan;
	private CheckBox angle;
	private ImageView imageview1;
	private TextView textview14;
	private ImageView imageview3;
	private TextView textview16;

	/**
	 * Preferences file "s" holds the package keys "1" to "7", the saved
	 * RENDER/RESOLUTION/FRAMERATE choices and the first_game_boost, GFX_Before and configBefore
	 * flags.
	 */
	private SharedPreferences s;
	/**
	 * Each dialog is created fresh by _ShowProgressDialog or _Reseting and dismissed later from
	 * the matching shell callback, so the field must be set before that callback runs.
	 */
	private ProgressDialog appling;
	private ProgressDialog reseting;
	private BroadcastReceiver batteryLevelReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gfx);
		initialize(savedInstanceState);
		// Runs after initialize, so the views and listeners already exist when initializeLogic
		// restores saved state through them.
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}

	private void initialize(Bundle savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		linear2 = findViewById(R.id.linear2);
		linear9 = findViewById(R.id.linear9);
		linear26 = findViewById(R.id.linear26);
		linear5 = findViewById(R.id.linear5);
		linear3 = findViewById(R.id.linear3);
		textview23 = findViewById(R.id.textview23);
		linear27 = findViewById(R.id.linear27);
		fpsMAX = findViewById(R.id.fpsMAX);
		textview24 = findViewById(R.id.textview24);
		linear6 = findViewById(R.id.linear6);
		realTimeFPS = findViewById(R.id.realTimeFPS);
		textview1 = findViewById(R.id.textview1);
		linear4 = findViewById(R.id.linear4);
		textview2 = findViewById(R.id.textview2);
		textview7 = findViewById(R.id.textview7);
		res = findViewById(R.id.res);
		linear10 = findViewById(R.id.linear10);
		textview9 = findViewById(R.id.textview9);
		fps = findViewById(R.id.fps);
		linear11 = findViewById(R.id.linear11);
		linear14 = findViewById(R.id.linear14);
		linear17 = findViewById(R.id.linear17);
		save = findViewById(R.id.save);
		reset = findViewById(R.id.reset);
		linear19 = findViewById(R.id.linear19);
		textview8 = findViewById(R.id.textview8);
		textview11 = findViewById(R.id.textview11);
		textview13 = findViewById(R.id.textview13);
		hscroll2 = findViewById(R.id.hscroll2);
		linear16 = findViewById(R.id.linear16);
		opengl = findViewById(R.id.opengl);
		skiagl = findViewById(R.id.skiagl);
		vulkan = findViewById(R.id.vulkan);
		angle = findViewById(R.id.angle);
		imageview1 = findViewById(R.id.imageview1);
		textview14 = findViewById(R.id.textview14);
		imageview3 = findViewById(R.id.imageview3);
		textview16 = findViewById(R.id.textview16);
		s = getSharedPreferences("s", Activity.MODE_PRIVATE);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The dialog cannot be cancelled and stays up until the final "sleep 2" callback
				// or its error path dismisses it.
				_ShowProgressDialog();

				String[] resArray = {"0.3","0.5","0.7","0.9","1.0"};
				// The slider value is a step index, truncated to int; for example 2.0 selects
				// "0.7", and any index outside 0 to 4 falls back to "1.0".
				int resIndex = (int) res.getValue();

				if (resIndex >= 0 && resIndex < resArray.length) {
					resolutionScale = resArray[resIndex];
				} else {
					resolutionScale = "1.0";
				}

				String[] fpsArray = {"30","40","60","90","120","144"};
				// Same index scheme for frame rate: 3.0 gives "90", and anything outside 0 to 5
				// falls back to "60".
				int fpsIndex = (int) fps.getValue();

				if (fpsIndex >= 0 && fpsIndex < fpsArray.length) {
					frameRate = fpsArray[fpsIndex];
				} else {
					frameRate = "60";
				}

				// Without a renderer nothing is saved, so an earlier saved configuration stays as
				// it was.
				if (!render.isEmpty()) {
					s.edit().putString("RENDER", render).putString("RESOLUTION", resolutionScale)
						.putString("FRAMERATE", frameRate).apply();
				}

				List<String> _list = new ArrayList<>();
				// These four global driver lists are cleared in the same script that then writes
				// the prerelease opt-in list, so only the packages gathered in this pass end up in it.
				String driverLists = String.join("\n",
						"settings delete global updatable_driver_production_opt_in_apps",
						"settings delete global game_driver_opt_in_apps",
						"settings delete global updatable_driver_production_opt_out_apps",
						"settings delete global updatable_driver_prerelease_opt_in_apps");

				// Applies the boost to one stored game package, skipping invalid names
				Consumer<String> processPackage = (String gamePackage) -> {
					if (gamePackage == null) return;

					gamePackage = gamePackage.trim();
					if (gamePackage.isEmpty()) return;

					// Requires at least two dot-separated parts of letters, digits or underscore:
					// "com.example.game" passes, while "game" or a name with spaces is dropped.
					// The check keeps shell syntax out of the commands built below.
					if (!gamePackage.matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)+")) {
						return;
					}

					_list.add(gamePackage);

					// With render "vulkan", scale "0.7" and 90 fps this yields
					// "mode=2,vulkan=1,downscaleFactor=0.7,fps=90:mode=3,vulkan=0,downscaleFactor=0.7,fps=90".
					String gameOverlay = String.format("mode=2,%s=1,downscaleFactor=%s,fps=%s:mode=3,%s=0,downscaleFactor=%s,fps=%s",
														render, resolutionScale, frameRate, render, resolutionScale, frameRate);
					// The overlay names a renderer, so it is written only once one has been picked.
					if (!render.isEmpty()) _Exe("device_config put game_overlay " + gamePackage + " " + gameOverlay);
					// Each _Exe call starts a separate thread, so this code does not wait for one
					// command to finish before sending the next.
					_Exe("cmd game mode performance " + gamePackage);
					_Exe("cmd package compile -m speed-profile -f " + gamePackage);
					_Exe("dumpsys deviceidle whitelist +" + gamePackage);
					_Exe("cmd game set --mode performance --downscale " + resolutionScale + " --fps " + frameRate + " " + gamePackage);
					_Exe("cmd game mode 2 " + gamePackage);
					_Exe("cmd package compile -m speed -f " + gamePackage);
					_Exe("am force-stop " + gamePackage);
				};

				// Reads keys "1" through "7"; a missing key yields "", which processPackage skips.
				for (int i=1; i<=7; i++) {
					processPackage.accept(s.getString(String.valueOf(i), ""));
				}

				// LinkedHashSet removes duplicates but keeps the first-seen order; for example
				// ["a.b","c.d","a.b"] becomes "a.b,c.d".
				List<String> uniqueList = new ArrayList<>(new LinkedHashSet<>(_list));
				if (!uniqueList.isEmpty()) {
					String joined = String.join(",", uniqueList);
					driverLists += "\nsettings put global updatable_driver_prerelease_opt_in_apps \"" + joined + "\"";
				}
				// The deletes and the optional put go out as a single newline-joined script, so
				// the list is cleared before it is written.
				_Exe(driverLists);

				// Its completion callback, not the commands above, is what closes the dialog and
				// records the flags that show the reset button.
				_ExeAndDimissDialog("sleep 2");
			}
		});

		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_Reseting();

				// commit writes synchronously, so the saved choices are gone before any reset
				// command is sent.
				s.edit().remove("RESOLUTION").remove("FRAMERATE").remove("RENDER") .commit();

				Consumer<String> processPackage = (String pkg) -> {
					// Same package-name check as the save path; this one does not trim, so a name
					// with surrounding spaces fails the pattern.
					if (pkg == null || pkg.isEmpty()) return;
					if (!pkg.matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)+")) return;

					_Exe("device_config delete game_overlay " + pkg);
					_Exe("cmd game mode balance " + pkg);
					_Exe("cmd game mode standard " + pkg);
					_Exe("cmd package compile -m speed-profile -f " + pkg);
					_Exe("dumpsys deviceidle whitelist -" + pkg);
					_Exe("settings delete global updatable_driver_production_opt_in_apps");
					_Exe("settings delete global game_driver_opt_in_apps");
					_Exe("settings delete global updatable_driver_production_opt_out_apps");
					_Exe("settings delete global updatable_driver_prerelease_opt_in_apps");
					_Exe("cmd game reset " + pkg);
					_Exe("cmd package compile -m verify -f " + pkg);
					_Exe("am force-stop " + pkg);
				};

				for (int i = 1; i <= 7; i++) {
					processPackage.accept(s.getString(String.valueOf(i), ""));
				}

				// Its callback clears the sliders, checkboxes, render and flags, then closes the
				// resetting dialog.
				_FinalityReseting("sleep 2");
			}
		});

		opengl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton _buttonView, boolean _checkedState) {
				// Only a check acts. The setChecked(false) calls below fire the other listeners
				// with false, which do nothing, so the boxes behave as a single choice without
				// looping.
				if (_checkedState) {
					render = "opengl";
					skiagl.setChecked(false);
					vulkan.setChecked(false);
					angle.setChecked(false);
				}
			}
		});

		skiagl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton _buttonView, boolean _checkedState) {
				if (_checkedState) {
					render = "skiagl";
					opengl.setChecked(false);
					vulkan.setChecked(false);
					angle.setChecked(false);
				}
			}
		});

		vulkan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton _buttonView, boolean _checkedState) {
				if (_checkedState) {
					render = "vulkan";
					opengl.setChecked(false);
					skiagl.setChecked(false);
					angle.setChecked(false);
				}
			}
		});

		angle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton _buttonView, boolean _checkedState) {
				if (_checkedState) {
					render = "angle";
					opengl.setChecked(false);
					skiagl.setChecked(false);
					vulkan.setChecked(false);
				}
			}
		});
	}

	private void initializeLogic() {

		Display display = getWindowManager().getDefaultDisplay();

		// Highest refresh rate the display supports
		float maxMode = 0;

		// Keeps the largest rate among the supported modes; if the list is empty maxMode stays 0
		// and the label reads "0FPS".
		for (Display.Mode mode : display.getSupportedModes()) {
			if (mode.getRefreshRate() > maxMode) {
				maxMode = mode.getRefreshRate();
			}
		}

		// The cast truncates, so 59.94 Hz shows as "59FPS".
		fpsMAX.setText(new StringBuilder( String.valueOf((int)(maxMode)) ).append("FPS").toString());

		{
			Handler handler = new Handler(Looper.getMainLooper());

			// Counts drawn frames and shows the count once per second
			class FPSMonitor implements Runnable {

				int frameCount = 0;

				/**
				 * Re-posts itself on every frame, so frameCount rises by one per drawn frame until
				 * the activity is destroyed.
				 */
				final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
					@Override
					public void doFrame(long frameTimeNanos) {
						// Counting stops once the screen is destroyed.
						if (isDestroyed()) return;
						frameCount++;
						Choreographer.getInstance().postFrameCallback(this);
					}
				};

				@Override
				public void run() {
					// Shows the frames counted since the last run, about one second earlier, then
					// resets the count and schedules itself again.
					if (isDestroyed()) return;
					realTimeFPS.setText(new StringBuilder( String.valueOf(frameCount) ).append("FPS").toString());
					frameCount = 0;
					handler.postDelayed(this, 1000);
				}

				public void start() {
					// Until the first one-second tick, the label shows the display's current
					// refresh rate instead of a measured count.
					realTimeFPS.setText(new StringBuilder( String.valueOf((int)(display.getRefreshRate())) ).append("FPS").toString());
					Choreographer.getInstance().postFrameCallback(frameCallback);
					handler.postDelayed(this, 1000);
				}
			}

			new FPSMonitor().start();
		}

		{
			batteryLevelReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

					// Battery temperature is reported in tenths of a degree
					float celsius = temperature / 10f;

					// For example, an extra of 315 shows as "31.5°C"; a missing extra defaults to
					// 0 and shows "0.0°C".
					textview2.setText(String.format("%.1f°C", celsius));
				}
			};

			IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// This receiver updates the label on every later battery broadcast, until onDestroy.
			registerReceiver(batteryLevelReceiver, batteryLevelFilter);

			// With a null receiver this returns the last sticky battery intent, so the temperature
			// appears at once without waiting for the next broadcast.
			Intent batteryStatus = registerReceiver(null, batteryLevelFilter);

			if (batteryStatus != null) {
				int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

				float celsius = temperature / 10f;

				textview2.setText(String.format("%.1f°C", celsius));
			}
		}

		// Gives the tagged view a rounded ripple background in the tag's color
		View.OnClickListener createRippleListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Called directly below rather than installed as a listener; the tag must already
				// hold an Integer color, or the cast fails.
				int color = (int) v.getTag();

				// Density is truncated to int, so 2.75 becomes 2 and the corner radius 720 px,
				// which is large enough to round the ends fully.
				int density = (int) getResources().getDisplayMetrics().density;

				GradientDrawable base = new GradientDrawable();
				base.setColor(color);
				base.setCornerRadius(360 * density);

				RippleDrawable ripple = new RippleDrawable(
					ColorStateList.valueOf(0xffe0e0e0),
					base,
					null
				);

				v.setBackground(ripple);

				v.setElevation(5 * density);
				v.setClickable(true);
			}
		};

		save.setTag(0xFF448AFF);
		createRippleListener.onClick(save);

		reset.setTag(0xFFFF5252);
		createRippleListener.onClick(reset);

		linear2.setBackground(new GradientDrawable() {
			// Sets the radius and color on the drawable itself and returns it, so it can be built
			// and passed in one expression.
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns(30, 0xFFE3E7EB));

		// Inverse of the save handler's resArray: each stored scale maps back to its slider step.
		Map<String, Integer> resMap = new HashMap<>();

		resMap.put("1.0", 4);
		resMap.put("0.9", 3);
		resMap.put("0.7", 2);
		resMap.put("0.5", 1);
		resMap.put("0.3", 0);

		// A missing or unknown stored value selects step 0, meaning "0.3".
		res.setValue((float) resMap.getOrDefault(s.getString("RESOLUTION", ""), 0));

		Map<String, Integer> fpsMap = new HashMap<>();

		fpsMap.put("30", 0);
		fpsMap.put("40", 1);
		fpsMap.put("60", 2);
		fpsMap.put("90", 3);
		fpsMap.put("120", 4);
		fpsMap.put("144", 5);

		String fpsValue = s.getString("FRAMERATE", "");

		// A missing or unknown frame rate selects step 0, meaning "30".
		fps.setValue((float) fpsMap.getOrDefault(fpsValue, 0));

		// setChecked(true) fires that box's listener, which also restores the render field from
		// the stored value.
		switch (s.getString("RENDER","")) {
			case "opengl": {
				opengl.setChecked(true);
			}
			break;

			case "skiagl": {
				skiagl.setChecked(true);
			}
			break;

			case "vulkan": {
				vulkan.setChecked(true);
			}
			break;

			case "angle": {
				angle.setChecked(true);
			}
			break;
		}

		// The save callback stores "false", a non-empty string, so this is true after any
		// completed save and false again after a reset removes the key.
		boolean hasSet = !s.getString("first_game_boost", "").isEmpty();

		reset.setVisibility(hasSet ? View.VISIBLE : View.GONE);

		res.setTrackActiveTintList(ColorStateList.valueOf(Color.parseColor("#4FC3F7"))); // مقدار انتخاب‌شده: آبی
		res.setTrackInactiveTintList(ColorStateList.valueOf(Color.parseColor("#B3E5FC"))); // مقدار انتخاب‌نشده: آبی کمرنگ

		fps.setTrackActiveTintList(ColorStateList.valueOf(Color.parseColor("#4FC3F7"))); // مقدار انتخاب‌شده: آبی
		fps.setTrackInactiveTintList(ColorStateList.valueOf(Color.parseColor("#B3E5FC"))); // مقدار انتخاب‌نشده: آبی کمرنگ
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initializeLogic; the sticky query made with a
		// null receiver needs no unregister.
		unregisterReceiver(batteryLevelReceiver);
	}

	public void _ShowProgressDialog() {
		appling = new ProgressDialog(GfxActivity.this);
		appling.setTitle("Applying Settings...");
		appling.setMessage("Applying GFX configuration to your selected games. This may take a moment...");
		appling.setCancelable(false);
		appling.setCanceledOnTouchOutside(false);
		appling.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		appling.show();
	}


	// Runs a shell command through Shizuku on a background thread
	public void _Exe(final String _command) {
		new Thread(() -> {
			try {
				Handler mainHandler = new Handler(Looper.getMainLooper());

				// The result callback only posts an empty action to the main thread; success and
				// failure are not reported for individual commands.
				ShizukuShell shell = new ShizukuShell(_command, result -> {
					mainHandler.post(() -> {
						// نتیجه بعد از اجرا (در صورت نیاز)
					});
				});

				shell.exec();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}
	
	public void _ExeAndDimissDialog(final String _command) {
		new Thread(() -> {
			try {
				Handler mainHandler = new Handler(Looper.getMainLooper());

				ShizukuShell shell = new ShizukuShell(_command, result -> {
					mainHandler.post(() -> {
						// Runs on the main thread after the final command; it records the applied
						// settings in configBefore, for example "Rendering=vulkan • Downscale
						// Factor=0.7 • FPS=90".
						appling.dismiss();
						s.edit().putString("first_game_boost", "false").commit();
						s.edit().putString("GFX_Before", "Ye's").commit();

						s.edit().putString("configBefore", "Rendering=".concat(render.concat(" • Downscale Factor=".concat(resolutionScale.concat(" • FPS=".concat(frameRate)))))).commit();
						reset.setVisibility(View.VISIBLE);
					});
				});

				shell.exec();
			} catch (Exception e) {
				e.printStackTrace();
				// If building or running the shell command throws, the dialog is still dismissed
				// and the message is shown on the UI thread.
				runOnUiThread(() -> {
					appling.dismiss();
					SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
				});
			}
		}).start();
	}
	
	
	public void _Reseting() {
		reseting = new ProgressDialog(GfxActivity.this);
		reseting.setTitle("Resetting Settings...");
		reseting.setMessage("Restoring GFX configuration to default settings...");
		reseting.setCancelable(false);
		reseting.setCanceledOnTouchOutside(false);
		reseting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		reseting.show();
	}
	
	
	public void _FinalityReseting(final String _command) {
		new Thread(() -> {
			try {
				Handler mainHandler = new Handler(Looper.getMainLooper());

				ShizukuShell shell = new ShizukuShell(_command, result -> {
					mainHandler.post(() -> {
						res.setValue(0);
						fps.setValue(0);
						reset.setVisibility(View.GONE);

						// render is cleared before the boxes are unchecked; their listeners ignore
						// false, so nothing sets it again.
						render = "";
						opengl.setChecked(false);
						skiagl.setChecked(false);
						vulkan.setChecked(false);
						angle.setChecked(false);

						s.edit().remove("first_game_boost").commit();
						s.edit().remove("configBefore").commit();
						s.edit().remove("GFX_Before").commit();

						reseting.dismiss();
					});
				});

				shell.exec();
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(() -> {
					reseting.dismiss();
					SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
				});
			}
		}).start();
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// The sparse array can hold positions that were unchecked, so only entries whose value is
		// true are copied out as doubles.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels with the current display density; 10 dp at density 2.0 gives 20.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}


}
