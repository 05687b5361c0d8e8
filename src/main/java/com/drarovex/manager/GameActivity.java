/*
 * Runs a game-boost screen listing up to seven saved games from the private preferences file "s".
 * Slot keys "1" to "7" hold package names and "1name" to "7name" hold labels. A half-second loop
 * packs those slots toward slot 1 and rebuilds the tiles, while two receivers and a one-second
 * poll keep battery, network and RAM readouts current. Tapping a tile launches its game.
 * Long-pressing offers Optimize, which reads the game's game_overlay config through ShizukuShell
 * and opens GfxtoolsActivity, or Remove, which runs a reset script and clears the slot. On resume,
 * pending requests stored under "GFX" or "rmvGFX" are applied or reverted through
 * thread-per-command helpers.
 */
package com.drarovex.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Random;

/**
 * Slot N ties together tile N, the field pkgN and the preference keys "N" and "Nname". The
 * listeners attached in initialize read the pkg fields at the moment they fire, and the refresh
 * loop started in initializeLogic is what fills those fields.
 */
public class GameActivity extends AppCompatActivity {
	
	/**
	 * Package names for slots 1 to 7. They stay empty until the refresh loop copies them from keys
	 * "1" to "7", so a handler that fires first acts on an empty name.
	 */
	private String pkg1 = "";
	private String pkg2 = "";
	private String pkg3 = "";
	private String pkg4 = "";
	private String pkg5 = "";
	private String pkg6 = "";
	private String pkg7 = "";
	/**
	 * Intents reused across clicks. open is replaced by the launch intent on each tile tap, while
	 * opt, gfxALL, add and gfxOne get their target class set just before startActivity.
	 */
	private Intent battery = new Intent();
	private Intent open = new Intent();
	private Intent add = new Intent();
	private Intent gfxALL = new Intent();
	private Intent gfxOne = new Intent();
	private Intent opt = new Intent();
	
	/**
	 * One progress-dialog reference shared by the Remove flow and the _Exec family of helpers.
	 * Each new dialog overwrites it, so a later dismiss closes whichever dialog was created most
	 * recently.
	 */
	private ProgressDialog pd;
	/**
	 * Registered in initializeLogic and unregistered in onDestroy, so both fields must be set
	 * before the screen is destroyed.
	 */
	private BroadcastReceiver batteryReceiver;
	private BroadcastReceiver networkReceiver;
	/**
	 * One builder serves every tile's long-press. Each press resets the title, message and all
	 * three buttons before create, so the shown dialog's listeners always belong to the pressed
	 * tile.
	 */
	private AlertDialog.Builder d;
	private WifiManager WifiManager;
	private com.google.android.material.appbar.AppBarLayout _app_bar;
	private androidx.coordinatorlayout.widget.CoordinatorLayout _coordinator;
	private androidx.appcompat.widget.Toolbar _toolbar;
	private LinearLayout linear1;
	private LinearLayout linear2;
	private LinearLayout linear19;
	private LinearLayout linear8;
	private LinearLayout linear7;
	private TextView textview4;
	private LinearLayout linear6;
	private LinearLayout linear4;
	private LinearLayout linear3;
	private WifiInfo WifiInfo;
	private ImageView imageview5;
	private TextView net;
	private TextView ramUsage;
	private ImageView imageview4;
	private TextView batt;
	private Button opti;
	private Button GFXTools;
	private LinearLayout linear10;
	private LinearLayout ade;
	private LinearLayout linear11;
	private LinearLayout linear18;
	private LinearLayout g7;
	private TextView textview6;
	private ImageView imageview6;
	private TextView textview5;
	private LinearLayout game_1;
	private LinearLayout game_2;
	private LinearLayout game3;
	private ImageView icon1;
	private TextView n1;
	private ImageView icon2;
	private TextView n2;
	private ImageView icon3;
	private TextView n3;
	private LinearLayout g4;
	private LinearLayout g5;
	private LinearLayout g6;
	private ImageView icon4;
	private TextView n4;
	private ImageView icon5;
	private TextView n5;
	private ImageView icon6;
	private TextView n6;
	private ImageView icon7;
	private TextView n7;
	/**
	 * Holds the game slots plus the hand-off keys "packageGame", "configBefore", "GFX", "GFXcmd",
	 * "rmvGFX" and "app" that the handlers and onResume read and write.
	 */
	private SharedPreferences s;
	/**
	 * The layout must be set before initialize runs its findViewById calls. initialize must also
	 * run before initializeLogic, which reads those views and the preferences field s.
	 */
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.game);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	/**
	 * Binds the views, wires the toolbar's back arrow, opens the preferences and the dialog
	 * builder, and attaches every click handler. No preference data changes until one of those
	 * handlers fires.
	 */
	private void initialize(Bundle _savedInstanceState) {
		_app_bar = findViewById(R.id._app_bar);
		_coordinator = findViewById(R.id._coordinator);
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		// Both the Up affordance and the navigation click lead to onBackPressed, which lowers the
		// boost property before finishing.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		linear1 = findViewById(R.id.linear1);
		linear2 = findViewById(R.id.linear2);
		linear19 = findViewById(R.id.linear19);
		linear8 = findViewById(R.id.linear8);
		linear7 = findViewById(R.id.linear7);
		textview4 = findViewById(R.id.textview4);
		linear6 = findViewById(R.id.linear6);
		linear4 = findViewById(R.id.linear4);
		linear3 = findViewById(R.id.linear3);
		imageview5 = findViewById(R.id.imageview5);
		net = findViewById(R.id.net);
		ramUsage = findViewById(R.id.ramUsage);
		imageview4 = findViewById(R.id.imageview4);
		batt = findViewById(R.id.batt);
		opti = findViewById(R.id.opti);
		GFXTools = findViewById(R.id.GFXTools);
		linear10 = findViewById(R.id.linear10);
		ade = findViewById(R.id.ade);
		linear11 = findViewById(R.id.linear11);
		linear18 = findViewById(R.id.linear18);
		g7 = findViewById(R.id.g7);
		textview6 = findViewById(R.id.textview6);
		imageview6 = findViewById(R.id.imageview6);
		textview5 = findViewById(R.id.textview5);
		game_1 = findViewById(R.id.game_1);
		game_2 = findViewById(R.id.game_2);
		game3 = findViewById(R.id.game3);
		icon1 = findViewById(R.id.icon1);
		n1 = findViewById(R.id.n1);
		icon2 = findViewById(R.id.icon2);
		n2 = findViewById(R.id.n2);
		icon3 = findViewById(R.id.icon3);
		n3 = findViewById(R.id.n3);
		g4 = findViewById(R.id.g4);
		g5 = findViewById(R.id.g5);
		g6 = findViewById(R.id.g6);
		icon4 = findViewById(R.id.icon4);
		n4 = findViewById(R.id.n4);
		icon5 = findViewById(R.id.icon5);
		n5 = findViewById(R.id.n5);
		icon6 = findViewById(R.id.icon6);
		n6 = findViewById(R.id.n6);
		icon7 = findViewById(R.id.icon7);
		n7 = findViewById(R.id.n7);
		s = getSharedPreferences("s", Activity.MODE_PRIVATE);
		d = new AlertDialog.Builder(this);
		
		opti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Opens the optimizing screen on top; this activity stays on the back stack.
				opt.setClass(getApplicationContext(), OptimizingActivity.class);
				startActivity(opt);
			}
		});
		
		GFXTools.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Opens GfxActivity, the screen for all games, as opposed to gfxOne, which opens
				// GfxtoolsActivity for a single package.
				gfxALL.setClass(getApplicationContext(), GfxActivity.class);
				startActivity(gfxALL);
			}
		});
		
		ade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Stores "app"="gfx" with commit, which returns only after the write, so the value
				// is in place before the app picker starts. This screen then finishes; only
				// onResume's revert branch removes "app" again.
				s.edit().putString("app", "gfx").commit();
				add.setClass(getApplicationContext(), AppActivity.class);
				startActivity(add);
				GameActivity.this.finish();
			}
		});
		// Long-press on slot 7 rebuilds the shared dialog. Returning true at the end consumes the
		// gesture, so the tile's click handler does not also launch the game.
		g7.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				d.setTitle("Game Options");
				d.setMessage("What would you like to do with this game?");
				d.setPositiveButton("Optimize", (dialog, which) -> {
							// For slot 7, the flag write and the removal of configBefore are both
							// committed before the query runs. That way no summary from an earlier
							// game survives if the shell never answers.
							s.edit().putString("GFX_Before", "Ye's").commit();
				
							s.edit().remove("configBefore").commit();
				
							String pkgToRead = pkg7;
							// onResume later reads packageGame back as the target of every GFX and
							// revert command.
							s.edit().putString("packageGame", pkgToRead).apply();
				
							String Command = "device_config get game_overlay " + pkgToRead;
							// The callback parses the text printed by device_config. For example,
							// output "mode=2,angle=1,downscaleFactor=0.7,fps=60" yields rendering
							// "angle", downscale "0.7" and fps "60".
							ShizukuShell shell = new ShizukuShell(Command, output -> {
								// The first renderer, in array order, whose "name=1" appears in
								// the output wins. If none appears, the rendering part stays
								// empty.
								String[] renderings = {"vulkan", "opengl", "skiagl", "angle"};
								String detectedRendering = "";
				
								for (String r : renderings) {
									if (output.contains(r + "=1")) {
										detectedRendering = r;
										break;
									}
								}
				
								String downscaling = "";
								// The value runs from just after "downscaleFactor=" to the next
								// comma, else the next colon, else the end of the output. For
								// "downscaleFactor=0.7,fps=60" that is "0.7"; an absent key leaves
								// it empty.
								int downStart = output.indexOf("downscaleFactor=");
								if (downStart != -1) {
									int downEnd = output.indexOf(",", downStart);
									if (downEnd == -1) downEnd = output.indexOf(":", downStart);
									downscaling = output.substring(downStart + "downscaleFactor=".length(), downEnd == -1 ? output.length() : downEnd).trim();
								}
				
								String fps = "";
								// Same cut for fps. In "...,fps=60" with nothing after it, neither
								// a comma nor a colon follows, so the substring runs to the end
								// and gives "60".
								int fpsStart = output.indexOf("fps=");
								if (fpsStart != -1) {
									int fpsEnd = output.indexOf(",", fpsStart);
									if (fpsEnd == -1) fpsEnd = output.indexOf(":", fpsStart);
									fps = output.substring(fpsStart + "fps=".length(), fpsEnd == -1 ? output.length() : fpsEnd).trim();
								}
				
								// With the example above, the stored summary is "Rendering=angle •
								// Downscale Factor=0.7 • FPS=60". Any missing part shows as
								// nothing after its equals sign.
								String result = "Rendering=" + detectedRendering + " • Downscale Factor=" + downscaling + " • FPS=" + fps;
				
					
								s.edit().putString("configBefore", result).apply();
					
					
								// GfxtoolsActivity is started only from inside the callback, after
								// configBefore has been written.
								gfxOne.setClass(getApplicationContext(), GfxtoolsActivity.class);
								startActivity(gfxOne);
							});
				
							// exec starts the query; nothing after this line waits for the output.
							shell.exec();
						});
				d.setNegativeButton("Remove", (dialog, which) -> {
					// The dialog cannot be canceled, so it stays up until the callback dismisses
					// it, or until a failing exec closes it with the error.
					pd = new ProgressDialog(GameActivity.this);
					pd.setTitle("Removing Game & Resetting Settings...");
					pd.setMessage("The selected game is being removed from Game Booster and its settings are being reset. Please wait...");
					pd.setCancelable(false);
					pd.setCanceledOnTouchOutside(false);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.show();
				
					// The removal script runs on a new thread so the UI can keep drawing the
					// spinner.
					new Thread(() -> {
						try {
							Handler mainHandler = new Handler(Looper.getMainLooper());
				
							// The steps are joined with newlines into one script so they run in
							// order. It clears the global driver opt-in and opt-out lists,
							// recompiles with speed-profile, and drops the package from the
							// deviceidle whitelist. It then resets its game mode and steps it to
							// balance and then standard, recompiles with verify, and force-stops
							// the game.
							String Command = String.join("\n", new CharSequence[]{
							"settings delete global updatable_driver_production_opt_in_apps",
							"settings delete global game_driver_opt_in_apps",
							"settings delete global updatable_driver_production_opt_out_apps",
							"settings delete global updatable_driver_prerelease_opt_in_apps",
							"cmd package compile -m speed-profile -f " + pkg7,
				
							"dumpsys deviceidle whitelist -" + pkg7,
				
							"cmd game reset " + pkg7,
							"cmd game mode balance " + pkg7,
							"cmd game mode standard " + pkg7,
							"cmd package compile -m verify -f " + pkg7,
				
							"am force-stop " + pkg7
							});
				
							// Only after the script reports back does the main thread delete "7"
							// and "7name" and hide the tile. It also re-shows the add tile, since
							// a slot is now free.
							ShizukuShell shell = new ShizukuShell(Command, output -> {
								mainHandler.post(() -> {
									s.edit().remove("7").remove("7name").apply();
									g7.setVisibility(View.GONE);
									ade.setVisibility(View.VISIBLE);
									pd.dismiss();
								});
							});
				
							shell.exec();
				
						} catch (Exception e) {
							// The stack trace goes to the log. The slot keys are left in place, so
							// the tile stays listed.
							e.printStackTrace();
							runOnUiThread(() -> {
								pd.dismiss();
								SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
							});
						}
					}).start();
				});
				// Cancel has no listener, so pressing it only closes the dialog.
				d.setNeutralButton("Cancel", null);
				AlertDialog dialog = d.create();
				dialog.show();
				return true;
			}
		});
		
		// Tap on slot 7 launches the game through its launcher intent. A null intent (no
		// launchable activity for pkg7) or a thrown exception only prints to standard output, so
		// nothing appears on screen.
		g7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					open = getPackageManager().getLaunchIntentForPackage(pkg7);
					if (open != null) {
						startActivity(open);
					} else {
						System.out.println("Package not found!");
					}
				} catch (Exception e) {
					System.out.println("Error occurred while opening the app: " + e.getMessage());
				}
			}
		});
		
		// Slot 1's long-press repeats slot 7's flow with pkg1 and keys "1"/"1name". Here
		// configBefore is removed before GFX_Before is set; both are committed before the query
		// starts.
		game_1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				d.setTitle("Game Options");
				d.setMessage("What would you like to do with this game?");
				d.setPositiveButton("Optimize", (dialog, which) -> {
							s.edit().remove("configBefore").commit();
				
							s.edit().putString("GFX_Before", "Ye's").commit();
				
							String pkgToRead = pkg1;
							s.edit().putString("packageGame", pkgToRead).apply();
				
							String Command = "device_config get game_overlay " + pkgToRead;
							ShizukuShell shell = new ShizukuShell(Command, output -> {
								String[] renderings = {"vulkan", "opengl", "skiagl", "angle"};
								String detectedRendering = "";
				
								for (String r : renderings) {
									if (output.contains(r + "=1")) {
										detectedRendering = r;
										break;
									}
								}
				
								String downscaling = "";
								int downStart = output.indexOf("downscaleFactor=");
								if (downStart != -1) {
									int downEnd = output.indexOf(",", downStart);
									if (downEnd == -1) downEnd = output.indexOf(":", downStart);
									downscaling = output.substring(downStart + "downscaleFactor=".length(), downEnd == -1 ? output.length() : downEnd).trim();
								}
				
								String fps = "";
								int fpsStart = output.indexOf("fps=");
								if (fpsStart != -1) {
									int fpsEnd = output.indexOf(",", fpsStart);
									if (fpsEnd == -1) fpsEnd = output.indexOf(":", fpsStart);
									fps = output.substring(fpsStart + "fps=".length(), fpsEnd == -1 ? output.length() : fpsEnd).trim();
								}
				
								String result = "Rendering=" + detectedRendering + " • Downscale Factor=" + downscaling + " • FPS=" + fps;
				
					
								s.edit().putString("configBefore", result).apply();
					
					
								gfxOne.setClass(getApplicationContext(), GfxtoolsActivity.class);
								startActivity(gfxOne);
							});
				
							shell.exec();
						});
				// Removal for slot 1 runs the same ordered script against pkg1. Only the keys and
				// tile touched in the callback differ.
				d.setNegativeButton("Remove", (dialog, which) -> {
					pd = new ProgressDialog(GameActivity.this);
					pd.setTitle("Removing Game & Resetting Settings...");
					pd.setMessage("The selected game is being removed from Game Booster and its settings are being reset. Please wait...");
					pd.setCancelable(false);
					pd.setCanceledOnTouchOutside(false);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.show();
				
					new Thread(() -> {
						try {
							Handler mainHandler = new Handler(Looper.getMainLooper());
				
							String Command = String.join("\n", new CharSequence[]{
								"settings delete global updatable_driver_production_opt_in_apps",
								"settings delete global game_driver_opt_in_apps",
								"settings delete global updatable_driver_production_opt_out_apps",
								"settings delete global updatable_driver_prerelease_opt_in_apps",
								"cmd package compile -m speed-profile -f " + pkg1,
				
								"dumpsys deviceidle whitelist -" + pkg1,
				
								"cmd game reset " + pkg1,
								"cmd game mode balance " + pkg1,
								"cmd game mode standard " + pkg1,
								"cmd package compile -m verify -f " + pkg1,
				
								"am force-stop " + pkg1
								});
				
							ShizukuShell shell = new ShizukuShell(Command, output -> {
								mainHandler.post(() -> {
									// Deleting "1" empties slot 1, and the refresh loop's next
									// pass moves the next filled slot down into it.
									s.edit().remove("1").remove("1name").apply();
									game_1.setVisibility(View.GONE);
									ade.setVisibility(View.VISIBLE);
									pd.dismiss();
								});
							});
				
							shell.exec();
				
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(() -> {
								pd.dismiss();
								SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
							});
						}
					}).start();
				});
				d.setNeutralButton("Cancel", null);
				AlertDialog dialog = d.create();
				dialog.show();
				return true;
			}
		});
		
		// Same launch handling as slot 7, using pkg1.
		game_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					open = getPackageManager().getLaunchIntentForPackage(pkg1);
					if (open != null) {
						startActivity(open);
					} else {
						System.out.println("Package not found!");
					}
				} catch (Exception e) {
					System.out.println("Error occurred while opening the app: " + e.getMessage());
				}
			}
		});
		
		// Slot 2 follows the same Optimize and Remove flow with pkg2 and keys "2"/"2name".
		game_2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				d.setTitle("Game Options");
				d.setMessage("What would you like to do with this game?");
				d.setPositiveButton("Optimize", (dialog, which) -> {
							s.edit().putString("GFX_Before", "Ye's").commit();
				
							s.edit().remove("configBefore").commit();
				
							String pkgToRead = pkg2;
							s.edit().putString("packageGame", pkgToRead).apply();
				
							String Command = "device_config get game_overlay " + pkgToRead;
							ShizukuShell shell = new ShizukuShell(Command, output -> {
								String[] renderings = {"vulkan", "opengl", "skiagl", "angle"};
								String detectedRendering = "";
				
								for (String r : renderings) {
									if (output.contains(r + "=1")) {
										detectedRendering = r;
										break;
									}
								}
				
								String downscaling = "";
								int downStart = output.indexOf("downscaleFactor=");
								if (downStart != -1) {
									int downEnd = output.indexOf(",", downStart);
									if (downEnd == -1) downEnd = output.indexOf(":", downStart);
									downscaling = output.substring(downStart + "downscaleFactor=".length(), downEnd == -1 ? output.length() : downEnd).trim();
								}
				
								String fps = "";
								int fpsStart = output.indexOf("fps=");
								if (fpsStart != -1) {
									int fpsEnd = output.indexOf(",", fpsStart);
									if (fpsEnd == -1) fpsEnd = output.indexOf(":", fpsStart);
									fps = output.substring(fpsStart + "fps=".length(), fpsEnd == -1 ? output.length() : fpsEnd).trim();
								}
				
								String result = "Rendering=" + detectedRendering + " • Downscale Factor=" + downscaling + " • FPS=" + fps;
				
					
								s.edit().putString("configBefore", result).apply();
					
					
								gfxOne.setClass(getApplicationContext(), GfxtoolsActivity.class);
								startActivity(gfxOne);
							});
				
							shell.exec();
						});
				d.setNegativeButton("Remove", (dialog, which) -> {
					pd = new ProgressDialog(GameActivity.this);
					pd.setTitle("Removing Game & Resetting Settings...");
					pd.setMessage("The selected game is being removed from Game Booster and its settings are being reset. Please wait...");
					pd.setCancelable(false);
					pd.setCanceledOnTouchOutside(false);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.show();
				
					new Thread(() -> {
						try {
							Handler mainHandler = new Handler(Looper.getMainLooper());
				
							String Command = String.join("\n", new CharSequence[]{
								"settings delete global updatable_driver_production_opt_in_apps",
								"settings delete global game_driver_opt_in_apps",
								"settings delete global updatable_driver_production_opt_out_apps",
								"settings delete global updatable_driver_prerelease_opt_in_apps",
								"cmd package compile -m speed-profile -f " + pkg2,
				
								"dumpsys deviceidle whitelist -" + pkg2,
				
								"cmd game reset " + pkg2,
								"cmd game mode balance " + pkg2,
								"cmd game mode standard " + pkg2,
								"cmd package compile -m verify -f " + pkg2,
				
								"am force-stop " + pkg2
								});
				
							ShizukuShell shell = new ShizukuShell(Command, output -> {
								mainHandler.post(() -> {
									// Clears slot 2; any later filled slot is shifted down by the
									// refresh loop.
									s.edit().remove("2").remove("2name").apply();
									game_2.setVisibility(View.GONE);
									ade.setVisibility(View.VISIBLE);
									pd.dismiss();
								});
							});
				
							shell.exec();
				
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(() -> {
								pd.dismiss();
								SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
							});
						}
					}).start();
				});
				d.setNeutralButton("Cancel", null);
				AlertDialog dialog = d.create();
				dialog.show();
				return true;
			}
		});
		
		// Launches pkg2; a missing launcher intent is only printed.
		game_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					open = getPackageManager().getLaunchIntentForPackage(pkg2);
					if (open != null) {
						startActivity(open);
					} else {
						System.out.println("Package not found!");
					}
				} catch (Exception e) {
					System.out.println("Error occurred while opening the app: " + e.getMessage());
				}
			}
		});
		
		// Slot 3 uses the same Optimize and Remove flow with pkg3 and keys "3"/"3name".
		game3.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				d.setTitle("Game Options");
				d.setMessage("What would you like to do with this game?");
				d.setPositiveButton("Optimize", (dialog, which) -> {
							s.edit().putString("GFX_Before", "Ye's").commit();
				
							s.edit().remove("configBefore").commit();
				
							String pkgToRead = pkg3;
							s.edit().putString("packageGame", pkgToRead).apply();
				
							String Command = "device_config get game_overlay " + pkgToRead;
							ShizukuShell shell = new ShizukuShell(Command, output -> {
								String[] renderings = {"vulkan", "opengl", "skiagl", "angle"};
								String detectedRendering = "";
				
								for (String r : renderings) {
									if (output.contains(r + "=1")) {
										detectedRendering = r;
										break;
									}
								}
				
								String downscaling = "";
								int downStart = output.indexOf("downscaleFactor=");
								if (downStart != -1) {
									int downEnd = output.indexOf(",", downStart);
									if (downEnd == -1) downEnd = output.indexOf(":", downStart);
									downscaling = output.substring(downStart + "downscaleFactor=".length(), downEnd == -1 ? output.length() : downEnd).trim();
								}
				
								String fps = "";
								int fpsStart = output.indexOf("fps=");
								if (fpsStart != -1) {
									int fpsEnd = output.indexOf(",", fpsStart);
									if (fpsEnd == -1) fpsEnd = output.indexOf(":", fpsStart);
									fps = output.substring(fpsStart + "fps=".length(), fpsEnd == -1 ? output.length() : fpsEnd).trim();
								}
				
								String result = "Rendering=" + detectedRendering + " • Downscale Factor=" + downscaling + " • FPS=" + fps;
				
					
								s.edit().putString("configBefore", result).apply();
					
					
								gfxOne.setClass(getApplicationContext(), GfxtoolsActivity.class);
								startActivity(gfxOne);
							});
				
							shell.exec();
						});
				d.setNegativeButton("Remove", (dialog, which) -> {
					pd = new ProgressDialog(GameActivity.this);
					pd.setTitle("Removing Game & Resetting Settings...");
					pd.setMessage("The selected game is being removed from Game Booster and its settings are being reset. Please wait...");
					pd.setCancelable(false);
					pd.setCanceledOnTouchOutside(false);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.show();
				
					new Thread(() -> {
						try {
							Handler mainHandler = new Handler(Looper.getMainLooper());
				
							String Command = String.join("\n", new CharSequence[]{
								"settings delete global updatable_driver_production_opt_in_apps",
								"settings delete global game_driver_opt_in_apps",
								"settings delete global updatable_driver_production_opt_out_apps",
								"settings delete global updatable_driver_prerelease_opt_in_apps",
								"cmd package compile -m speed-profile -f " + pkg3,
				
								"dumpsys deviceidle whitelist -" + pkg3,
				
								"cmd game reset " + pkg3,
								"cmd game mode balance " + pkg3,
								"cmd game mode standard " + pkg3,
								"cmd package compile -m verify -f " + pkg3,
				
								"am force-stop " + pkg3
								});
				
							ShizukuShell shell = new ShizukuShell(Command, output -> {
								mainHandler.post(() -> {
									// Clears slot 3 once the script's output arrives, then hides
									// its tile.
									s.edit().remove("3").remove("3name").apply();
									game3.setVisibility(View.GONE);
									ade.setVisibility(View.VISIBLE);
									pd.dismiss();
								});
							});
				
							shell.exec();
				
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(() -> {
								pd.dismiss();
								SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
							});
						}
					}).start();
				});
				d.setNeutralButton("Cancel", null);
				AlertDialog dialog = d.create();
				dialog.show();
				return true;
			}
		});
		
		// Launches pkg3 the same way as the other tiles.
		game3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					open = getPackageManager().getLaunchIntentForPackage(pkg3);
					if (open != null) {
						startActivity(open);
					} else {
						System.out.println("Package not found!");
					}
				} catch (Exception e) {
					System.out.println("Error occurred while opening the app: " + e.getMessage());
				}
			}
		});
		
		// Slot 4 uses the same Optimize and Remove flow with pkg4 and keys "4"/"4name".
		g4.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				d.setTitle("Game Options");
				d.setMessage("What would you like to do with this game?");
				d.setPositiveButton("Optimize", (dialog, which) -> {
							s.edit().putString("GFX_Before", "Ye's").commit();
				
							s.edit().remove("configBefore").commit();
				
							String pkgToRead = pkg4;
							s.edit().putString("packageGame", pkgToRead).apply();
				
							String Command = "device_config get game_overlay " + pkgToRead;
							ShizukuShell shell = new ShizukuShell(Command, output -> {
								String[] renderings = {"vulkan", "opengl", "skiagl", "angle"};
								String detectedRendering = "";
				
								for (String r : renderings) {
									if (output.contains(r + "=1")) {
										detectedRendering = r;
										break;
									}
								}
				
								String downscaling = "";
								int downStart = output.indexOf("downscaleFactor=");
								if (downStart != -1) {
									int downEnd = output.indexOf(",", downStart);
									if (downEnd == -1) downEnd = output.indexOf(":", downStart);
									downscaling = output.substring(downStart + "downscaleFactor=".length(), downEnd == -1 ? output.length() : downEnd).trim();
								}
				
								String fps = "";
								int fpsStart = output.indexOf("fps=");
								if (fpsStart != -1) {
									int fpsEnd = output.indexOf(",", fpsStart);
									if (fpsEnd == -1) fpsEnd = output.indexOf(":", fpsStart);
									fps = output.substring(fpsStart + "fps=".length(), fpsEnd == -1 ? output.length() : fpsEnd).trim();
								}
				
								String result = "Rendering=" + detectedRendering + " • Downscale Factor=" + downscaling + " • FPS=" + fps;
				
					
								s.edit().putString("configBefore", result).apply();
					
					
								gfxOne.setClass(getApplicationContext(), GfxtoolsActivity.class);
								startActivity(gfxOne);
							});
				
							shell.exec();
						});
				d.setNegativeButton("Remove", (dialog, which) -> {
					pd = new ProgressDialog(GameActivity.this);
					pd.setTitle("Removing Game & Resetting Settings...");
					pd.setMessage("The selected game is being removed from Game Booster and its settings are being reset. Please wait...");
					pd.setCancelable(false);
					pd.setCanceledOnTouchOutside(false);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.show();
				
					new Thread(() -> {
						try {
							Handler mainHandler = new Handler(Looper.getMainLooper());
				
							String Command = String.join("\n", new CharSequence[]{
								"settings delete global updatable_driver_production_opt_in_apps",
								"settings delete global game_driver_opt_in_apps",
								"settings delete global updatable_driver_production_opt_out_apps",
								"settings delete global updatable_driver_prerelease_opt_in_apps",
								"cmd package compile -m speed-profile -f " + pkg4,
				
								"dumpsys deviceidle whitelist -" + pkg4,
				
								"cmd game reset " + pkg4,
								"cmd game mode balance " + pkg4,
								"cmd game mode standard " + pkg4,
								"cmd package compile -m verify -f " + pkg4,
				
								"am force-stop " + pkg4
								});
				
							ShizukuShell shell = new ShizukuShell(Command, output -> {
								mainHandler.post(() -> {
									// Clears slot 4 and re-shows the add tile.
									s.edit().remove("4").remove("4name").apply();
									g4.setVisibility(View.GONE);
									ade.setVisibility(View.VISIBLE);
									pd.dismiss();
								});
							});
				
							shell.exec();
				
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(() -> {
								pd.dismiss();
								SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
							});
						}
					}).start();
				});
				d.setNeutralButton("Cancel", null);
				AlertDialog dialog = d.create();
				dialog.show();
				return true;
			}
		});
		
		// Launches pkg4 the same way as the other tiles.
		g4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					open = getPackageManager().getLaunchIntentForPackage(pkg4);
					if (open != null) {
						startActivity(open);
					} else {
						System.out.println("Package not found!");
					}
				} catch (Exception e) {
					System.out.println("Error occurred while opening the app: " + e.getMessage());
				}
			}
		});
		
		// Slot 5 uses the same Optimize and Remove flow with pkg5 and keys "5"/"5name".
		g5.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				d.setTitle("Game Options");
				d.setMessage("What would you like to do with this game?");
				d.setPositiveButton("Optimize", (dialog, which) -> {
							s.edit().putString("GFX_Before", "Ye's").commit();
				
							s.edit().remove("configBefore").commit();
				
							String pkgToRead = pkg5;
							s.edit().putString("packageGame", pkgToRead).apply();
				
							String Command = "device_config get game_overlay " + pkgToRead;
							ShizukuShell shell = new ShizukuShell(Command, output -> {
								String[] renderings = {"vulkan", "opengl", "skiagl", "angle"};
								String detectedRendering = "";
				
								for (String r : renderings) {
									if (output.contains(r + "=1")) {
										detectedRendering = r;
										break;
									}
								}
				
								String downscaling = "";
								int downStart = output.indexOf("downscaleFactor=");
								if (downStart != -1) {
									int downEnd = output.indexOf(",", downStart);
									if (downEnd == -1) downEnd = output.indexOf(":", downStart);
									downscaling = output.substring(downStart + "downscaleFactor=".length(), downEnd == -1 ? output.length() : downEnd).trim();
								}
				
								String fps = "";
								int fpsStart = output.indexOf("fps=");
								if (fpsStart != -1) {
									int fpsEnd = output.indexOf(",", fpsStart);
									if (fpsEnd == -1) fpsEnd = output.indexOf(":", fpsStart);
									fps = output.substring(fpsStart + "fps=".length(), fpsEnd == -1 ? output.length() : fpsEnd).trim();
								}
				
								String result = "Rendering=" + detectedRendering + " • Downscale Factor=" + downscaling + " • FPS=" + fps;
				
					
								s.edit().putString("configBefore", result).apply();
					
					
								gfxOne.setClass(getApplicationContext(), GfxtoolsActivity.class);
								startActivity(gfxOne);
							});
				
							shell.exec();
						});
				d.setNegativeButton("Remove", (dialog, which) -> {
					pd = new ProgressDialog(GameActivity.this);
					pd.setTitle("Removing Game & Resetting Settings...");
					pd.setMessage("The selected game is being removed from Game Booster and its settings are being reset. Please wait...");
					pd.setCancelable(false);
					pd.setCanceledOnTouchOutside(false);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.show();
				
					new Thread(() -> {
						try {
							Handler mainHandler = new Handler(Looper.getMainLooper());
				
							String Command = String.join("\n", new CharSequence[]{
								"settings delete global updatable_driver_production_opt_in_apps",
								"settings delete global game_driver_opt_in_apps",
								"settings delete global updatable_driver_production_opt_out_apps",
								"settings delete global updatable_driver_prerelease_opt_in_apps",
								"cmd package compile -m speed-profile -f " + pkg5,
				
								"dumpsys deviceidle whitelist -" + pkg5,
				
								"cmd game reset " + pkg5,
								"cmd game mode balance " + pkg5,
								"cmd game mode standard " + pkg5,
								"cmd package compile -m verify -f " + pkg5,
				
								"am force-stop " + pkg5
								});
				
							ShizukuShell shell = new ShizukuShell(Command, output -> {
								mainHandler.post(() -> {
									// Clears slot 5 and re-shows the add tile.
									s.edit().remove("5").remove("5name").apply();
									g5.setVisibility(View.GONE);
									ade.setVisibility(View.VISIBLE);
									pd.dismiss();
								});
							});
				
							shell.exec();
				
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(() -> {
								pd.dismiss();
								SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
							});
						}
					}).start();
				});
				d.setNeutralButton("Cancel", null);
				AlertDialog dialog = d.create();
				dialog.show();
				return true;
			}
		});
		
		// Launches pkg5 the same way as the other tiles.
		g5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					open = getPackageManager().getLaunchIntentForPackage(pkg5);
					if (open != null) {
						startActivity(open);
					} else {
						System.out.println("Package not found!");
					}
				} catch (Exception e) {
					System.out.println("Error occurred while opening the app: " + e.getMessage());
				}
			}
		});
		
		// Slot 6 uses the same Optimize and Remove flow with pkg6 and keys "6"/"6name".
		g6.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				d.setTitle("Game Options");
				d.setMessage("What would you like to do with this game?");
				d.setPositiveButton("Optimize", (dialog, which) -> {
							s.edit().putString("GFX_Before", "Ye's").commit();
				
							s.edit().remove("configBefore").commit();
				
							String pkgToRead = pkg6;
							s.edit().putString("packageGame", pkgToRead).apply();
				
							String Command = "device_config get game_overlay " + pkgToRead;
							ShizukuShell shell = new ShizukuShell(Command, output -> {
								String[] renderings = {"vulkan", "opengl", "skiagl", "angle"};
								String detectedRendering = "";
				
								for (String r : renderings) {
									if (output.contains(r + "=1")) {
										detectedRendering = r;
										break;
									}
								}
				
								String downscaling = "";
								int downStart = output.indexOf("downscaleFactor=");
								if (downStart != -1) {
									int downEnd = output.indexOf(",", downStart);
									if (downEnd == -1) downEnd = output.indexOf(":", downStart);
									downscaling = output.substring(downStart + "downscaleFactor=".length(), downEnd == -1 ? output.length() : downEnd).trim();
								}
				
								String fps = "";
								int fpsStart = output.indexOf("fps=");
								if (fpsStart != -1) {
									int fpsEnd = output.indexOf(",", fpsStart);
									if (fpsEnd == -1) fpsEnd = output.indexOf(":", fpsStart);
									fps = output.substring(fpsStart + "fps=".length(), fpsEnd == -1 ? output.length() : fpsEnd).trim();
								}
				
								String result = "Rendering=" + detectedRendering + " • Downscale Factor=" + downscaling + " • FPS=" + fps;
				
					
								s.edit().putString("configBefore", result).apply();
					
					
								gfxOne.setClass(getApplicationContext(), GfxtoolsActivity.class);
								startActivity(gfxOne);
							});
				
							shell.exec();
						});
				d.setNegativeButton("Remove", (dialog, which) -> {
					pd = new ProgressDialog(GameActivity.this);
					pd.setTitle("Removing Game & Resetting Settings...");
					pd.setMessage("The selected game is being removed from Game Booster and its settings are being reset. Please wait...");
					pd.setCancelable(false);
					pd.setCanceledOnTouchOutside(false);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.show();
				
					new Thread(() -> {
						try {
							Handler mainHandler = new Handler(Looper.getMainLooper());
				
							String Command = String.join("\n", new CharSequence[]{
								"settings delete global updatable_driver_production_opt_in_apps",
								"settings delete global game_driver_opt_in_apps",
								"settings delete global updatable_driver_production_opt_out_apps",
								"settings delete global updatable_driver_prerelease_opt_in_apps",
								"cmd package compile -m speed-profile -f " + pkg6,
				
								"dumpsys deviceidle whitelist -" + pkg6,
				
								"cmd game reset " + pkg6,
								"cmd game mode balance " + pkg6,
								"cmd game mode standard " + pkg6,
								"cmd package compile -m verify -f " + pkg6,
				
								"am force-stop " + pkg6
								});
				
							ShizukuShell shell = new ShizukuShell(Command, output -> {
								mainHandler.post(() -> {
									// Clears slot 6 and re-shows the add tile.
									s.edit().remove("6").remove("6name").apply();
									g6.setVisibility(View.GONE);
									ade.setVisibility(View.VISIBLE);
									pd.dismiss();
								});
							});
				
							shell.exec();
				
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(() -> {
								pd.dismiss();
								SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
							});
						}
					}).start();
				});
				d.setNeutralButton("Cancel", null);
				AlertDialog dialog = d.create();
				dialog.show();
				return true;
			}
		});
		
		// Launches pkg6 the same way as the other tiles.
		g6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					open = getPackageManager().getLaunchIntentForPackage(pkg6);
					if (open != null) {
						startActivity(open);
					} else {
						System.out.println("Package not found!");
					}
				} catch (Exception e) {
					System.out.println("Error occurred while opening the app: " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Starts the live readouts and the tile refresh loop, raises the boost property, and styles
	 * the buttons and panels. It depends on initialize having bound the views and s.
	 */
	private void initializeLogic() {
		
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
		// at once and the percentage appears without waiting for a change.
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		
		batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				
				// Level is divided by scale as a float, multiplied by 100 and truncated. Level 45
				// of 100 gives 45, and 7 of 12 gives 58. If both extras are missing, -1 over -1
				// gives 100.
				int batteryPct = (int)((level / (float) scale) * 100);
				batt.setText(String.valueOf(batteryPct) + "%");
				
			}
		};
		
		registerReceiver(batteryReceiver, batteryFilter);
		
		IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		
		networkReceiver  = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The connectivity broadcast only triggers the check. The text comes from the
				// active network at that moment: "Online" when one exists and is connected,
				// "Offline" otherwise.
				ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				
				
				if (activeNetwork != null && activeNetwork.isConnected()) {
					net.setText("Online");
				} else {
					
					net.setText("Offline");
				}
				
				
			}
		};
		
		registerReceiver(networkReceiver , networkFilter);
		
		// This Handler uses the looper of the calling thread, the UI thread here, so the RAM task
		// can update the TextView directly.
		final Handler ramHandler = new Handler();
		
		ramHandler.post(new Runnable() {
			@Override
			public void run() {
				// The loop ends once the screen is destroyed.
				if (isDestroyed()) return;
				android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
				android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
				am.getMemoryInfo(memInfo);
				
				long totalMemory = memInfo.totalMem;
				long availableMemory = memInfo.availMem;
				
				// Multiplying before dividing keeps integer precision, and long arithmetic avoids
				// overflow. 8,000,000,000 total and 2,000,000,000 available bytes give
				// 6,000,000,000 × 100 / 8,000,000,000 = 75.
				int ramUsagePct = (int)(((totalMemory - availableMemory) * 100) / totalMemory) ;
				ramUsage.setText(String.valueOf(ramUsagePct) + "%");
				
				
				// The task re-posts itself every second on this Handler, so the RAM figure keeps
				// refreshing for as long as the screen lives.
				ramHandler.postDelayed(this, 1000);
			}
		});
		// Raised when the screen starts. It is set back to normal in onBackPressed and by the
		// toolbar Up item.
		_Exe("setprop sys.game.boost.level high");
		setTitle("Game Boost");
		// Anonymous GradientDrawable with a builder method. getIns(radius, strokeWidth,
		// strokeColor, fillColor) configures the drawable and returns it, so it can be passed
		// inline. The values are raw pixels: 15 px corners and a 5 px stroke.
		GFXTools.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				this.setCornerRadius(a);
				this.setStroke(b, c);
				this.setColor(d);
				return this;
			}
		}.getIns(15, 5, 0xFF121212,0xffe3e7eb));
		opti.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				this.setCornerRadius(a);
				this.setStroke(b, c);
				this.setColor(d);
				return this;
			}
		}.getIns(15, 5, 0xFF121212,0xffe3e7eb));
		// A 360 px radius on linear4 exceeds half of a typical view's height, giving it fully
		// rounded ends.
		linear4.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				this.setCornerRadius(a);
				this.setStroke(b, c);
				this.setColor(d);
				return this;
			}
		}.getIns(360, 5, 0xff9eaab5,0xffe3e7eb));
		// Two-argument variant: corner radius and fill colour only, with no stroke.
		linear2.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns(30,0xffe3e7eb));
		linear8.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns(30,0xffe3e7eb));
		
		// Blue background for linear10 with square top corners and rounded bottom corners; it is
		// wrapped in a ripple further down.
		android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
				
		// Get the display density
		int density = (int) getApplicationContext().getResources().getDisplayMetrics().density;
		
		// Set the background color
		gd.setColor(0xFF448AFF);
		
		// Set the corner radius (only bottom corners, 360dp radius)
		float[] cornerRadii = new float[] {
			0, 0,    // Top left: 0dp
			0, 0,    // Top right: 0dp
			360 * density, 360 * density,  // Bottom right: 360dp
			360 * density, 360 * density   // Bottom left: 360dp
		};
		// The density was cast to int above, so a density of 2.75 becomes 2 and each bottom radius
		// is 720 px. The same truncated factor sizes the elevation.
		gd.setCornerRadii(cornerRadii);
		
		// Apply elevation
		linear10.setElevation(5 * density);
		
		// Apply ripple effect with color #e0e0e0
		int[][] states = {new int[]{}};
		// A single empty state set matches every state, so the ripple is this grey whatever the
		// view's state.
		int[] colors = {0xFFE0E0E0};
		android.content.res.ColorStateList rippleColor = new android.content.res.ColorStateList(states, colors);
		
		// Create and assign ripple drawable
		android.graphics.drawable.RippleDrawable rd = new android.graphics.drawable.RippleDrawable(rippleColor, gd, null);
		// With no mask layer, the ripple is bounded by gd's rounded shape.
		linear10.setBackground(rd);
		
		// Disable clickable
		linear10.setClickable(false);
		// Tile refresh loop. Each pass packs the slots, rebuilds all seven tiles from the
		// preferences, updates the add tile and hint, and then re-posts itself.
		Runnable updateGameViews = new Runnable() {
			@Override
			public void run() {
				// The loop ends once the screen is destroyed.
				if (isDestroyed()) return;
				// Each empty slot i from 1 to 6 takes the first filled slot after it, and that
				// later slot is blanked. apply updates the in-memory values at once, so later
				// reads in the same pass see each move. Example: "1"="", "2"="", "3"="a", "4"="b"
				// becomes "1"="a", "2"="b" in one pass.
				for (int i = 1; i <= 6; i++) {
					if (s.getString(String.valueOf(i), "").equals("")) {
						
						for (int j = i + 1; j <= 7; j++) {
							if (!s.getString(String.valueOf(j), "").equals("")) {
								
								s.edit()
								.putString(String.valueOf(i),s.getString(String.valueOf(j), ""))
								.putString(String.valueOf(i)+"name",s.getString(String.valueOf(j)+"name", ""))
								.putString(String.valueOf(j),"")
								.putString(String.valueOf(j)+"name","")
								.apply();
								// Only one entry moves into each empty slot; the outer loop then
								// continues with i+1.
								break;
							}
						}
					}
				}
				
				// All tiles are hidden first so that a slot emptied since the last pass
				// disappears. The checks below re-show the filled ones.
				game_1.setVisibility(View.GONE);
				game_2.setVisibility(View.GONE);
				game3.setVisibility(View.GONE);
				g4.setVisibility(View.GONE);
				g5.setVisibility(View.GONE);
				g6.setVisibility(View.GONE);
				g7.setVisibility(View.GONE);
				// For a filled slot, the tile is shown, its package is cached for the handlers and
				// its saved label is set. getApplicationIcon throws when the package is not
				// installed, and the default icon is used instead.
				if (!s.getString("1", "").equals("")) {
					game_1.setVisibility(View.VISIBLE);
					pkg1 = s.getString("1", "");
					n1.setText(s.getString("1name", ""));
					try {
						icon1.setImageDrawable(getPackageManager().getApplicationIcon(pkg1));
					} catch (Exception  e) {
							icon1.setImageResource(R.drawable.default_icon);
						}
				} 
				
				
				// Slot 2, same steps with pkg2, n2 and icon2.
				if (!s.getString("2", "").equals("")) {
					game_2.setVisibility(View.VISIBLE);
					pkg2 = s.getString("2", "");
					n2.setText(s.getString("2name", ""));
					try {
						icon2.setImageDrawable(getPackageManager().getApplicationIcon(pkg2));
					} catch (Exception  e) {
							icon2.setImageResource(R.drawable.default_icon);
						}
				} 
				
				
				// Slot 3, same steps with pkg3, n3 and icon3.
				if (!s.getString("3", "").equals("")) {
					game3.setVisibility(View.VISIBLE);
					pkg3 = s.getString("3", "");
					n3.setText(s.getString("3name", ""));
					try {
						icon3.setImageDrawable(getPackageManager().getApplicationIcon(pkg3));
					} catch (Exception  e) {
							icon3.setImageResource(R.drawable.default_icon);
						}
				} 
				
				
				// Slot 4, same steps with pkg4, n4 and icon4.
				if (!s.getString("4", "").equals("")) {
					g4.setVisibility(View.VISIBLE);
					pkg4 = s.getString("4", "");
					n4.setText(s.getString("4name", ""));
					try {
						icon4.setImageDrawable(getPackageManager().getApplicationIcon(pkg4));
					} catch (Exception  e) {
							icon4.setImageResource(R.drawable.default_icon);
						}
				} 
				
				
				// Slot 5, same steps with pkg5, n5 and icon5.
				if (!s.getString("5", "").equals("")) {
					g5.setVisibility(View.VISIBLE);
					pkg5 = s.getString("5", "");
					n5.setText(s.getString("5name", ""));
					try {
						icon5.setImageDrawable(getPackageManager().getApplicationIcon(pkg5));
					} catch (Exception  e) {
							icon5.setImageResource(R.drawable.default_icon);
						}
				} 
				
				
				// Slot 6, same steps with pkg6, n6 and icon6.
				if (!s.getString("6", "").equals("")) {
					g6.setVisibility(View.VISIBLE);
					pkg6 = s.getString("6", "");
					n6.setText(s.getString("6name", ""));
					try {
						icon6.setImageDrawable(getPackageManager().getApplicationIcon(pkg6));
					} catch (Exception  e) {
							icon6.setImageResource(R.drawable.default_icon);
						}
				} 
				
				
				// Slot 7, same steps with pkg7, n7 and icon7.
				if (!s.getString("7", "").equals("")) {
					g7.setVisibility(View.VISIBLE);
					pkg7 = s.getString("7", "");
					n7.setText(s.getString("7name", ""));
					try {
						icon7.setImageDrawable(getPackageManager().getApplicationIcon(pkg7));
					} catch (Exception  e) {
							icon7.setImageResource(R.drawable.default_icon);
						}
				} 
				
				
				// Because the slots are packed, a filled slot 7 means all seven are taken, so the
				// add tile is hidden. Otherwise an empty slot 1 means no games at all, which shows
				// both the add tile and the textview5 hint. Any other case hides only the hint and
				// leaves the add tile as it was.
				if (!s.getString("7", "").equals("")) {
					ade.setVisibility(View.GONE);
				} 
				
				else {
					if (s.getString("1", "").equals("")) {
						ade.setVisibility(View.VISIBLE);
						textview5.setVisibility(View.VISIBLE);
					} 
					
					else {
						textview5.setVisibility(View.GONE);
					}
					
				}
				
				// Arrange keys and call again in 0.5 seconds
				new Handler().postDelayed(this, 500);
			}
		};
		
		// Start the first update
		new Handler().post(updateGameViews);
	}
	
	/**
	 * Runs each time the screen comes to the foreground and acts on at most one pending request,
	 * with "GFX" checked before "rmvGFX". It clears the keys it consumed so the same request is
	 * not repeated on the next resume.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	
	    String pkgToRead    = s.getString("packageGame", "");
	    String GFX          = s.getString("GFX", "");
	    String GFX_cmd      = s.getString("GFXcmd", "");
	    String RemoveGFX    = s.getString("rmvGFX", "");
	
	    // The four global driver settings that both branches clear.
	    String revertCommands = String.join("\n",
	        "settings delete global updatable_driver_production_opt_in_apps",
	        "settings delete global game_driver_opt_in_apps",
	        "settings delete global updatable_driver_production_opt_out_apps",
	        "settings delete global updatable_driver_prerelease_opt_in_apps");
	
	    // In the apply branch, _ExecCommand runs the saved GFX script with its dialog showing. The
	    // calls that follow recompile the game, run GFXcmd, whitelist it in deviceidle, set the
	    // prerelease driver opt-in, switch it to performance mode, recompile with speed and
	    // force-stop it.
	    if (!GFX.isEmpty()) {
	        _ExecCommand(GFX);
	        _Exe("cmd package compile -m speed-profile -f " + pkgToRead);
	        _Exe(GFX_cmd);
	        _Exe("dumpsys deviceidle whitelist +" + pkgToRead);
	        // The global driver lists are cleared before the prerelease opt-in is written, in one
	        // script, since each _Exe call starts its own thread.
	        _Exe(revertCommands + "\nsettings put global updatable_driver_prerelease_opt_in_apps \"" + pkgToRead + "\"");
	        _Exe("cmd game mode performance " + pkgToRead);
	        _Exe("cmd game mode 2 " + pkgToRead);
	        _Exe("cmd package compile -m speed -f " + pkgToRead);
	        // _Exec is the helper whose callback dismisses pd, which closes the dialog opened by
	        // _ExecCommand above.
	        _Exec("am force-stop " + pkgToRead);
	
	        // packageGame is kept, so a later revert request still targets the same package.
	        s.edit().remove("GFX")
	                .remove("GFXcmd")
	                .apply();
	
	    } 
	    
	    else if (!RemoveGFX.isEmpty()) {
	        // In the revert branch, the rmvGFX script runs with the dialog showing. The calls that
	        // follow reset the game mode, remove the deviceidle entry, clear the driver lists,
	        // recompile with speed-profile and then verify, force-stop the game, and set standard
	        // and balance modes.
	        _ExecCommand(RemoveGFX);
	        _Exe("cmd game reset " + pkgToRead);
	        _Exe("dumpsys deviceidle whitelist -" + pkgToRead);
	        _Exe(revertCommands);
	        _Exe("cmd package compile -m speed-profile -f " + pkgToRead);
	        _Exe("cmd package compile -m verify -f " + pkgToRead);
	        _Exec("am force-stop " + pkgToRead);
	        _Exe("cmd game mode standard " + pkgToRead);
	        _Exe("cmd game mode balance " + pkgToRead);
	
	        // Clears every hand-off key, including packageGame and app, returning the screen to
	        // its idle state.
	        s.edit().remove("rmvGFX")
	                .remove("GFX")
	                .remove("packageGame")
	                .remove("configBefore")
	                .remove("GFX_Before")
					.remove("app")
	                .apply();
	    }
	}
	/**
	 * Unregisters the two receivers registered in initializeLogic. The RAM and tile loops stop on
	 * their own through their isDestroyed checks.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(networkReceiver);
	}
	
	/**
	 * Lowers the boost property raised in initializeLogic before leaving.
	 */
	@Override
	public void onBackPressed() {
		_Exe("setprop sys.game.boost.level normal");
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem _item) {
		int _id = _item.getItemId();
		final String _title = (String) _item.getTitle();
		// The Up item lowers the boost property and finishes. The super call still runs for every
		// item.
		switch (_id) {
			case android.R.id.home:
			_Exe("setprop sys.game.boost.level normal");
			finish();
			break;
			default:
			break;
		}
		return super.onOptionsItemSelected(_item);
	}
	/**
	 * Fire-and-forget runner that starts a new thread per command, hands the command to
	 * ShizukuShell and ignores the output; an exception is only printed. Calls made one after
	 * another can therefore overlap.
	 */
	public void _Exe(final String _command) {
		new Thread(() -> {
			try {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				
				
				ShizukuShell shell = new ShizukuShell(_command, output -> {
					mainHandler.post(() -> {
						
						
					});
				});
				
				shell.exec();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}
	
	
	/**
	 * Like _Exe, but shows a generic spinner first and dismisses it on the main thread once the
	 * output callback fires. If exec throws, only the stack trace is printed.
	 */
	public void _ExecShellCommand(final String _command) {
		pd = new ProgressDialog(this);
		pd.setTitle("Executing Task");
		pd.setMessage("Please wait...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
		
		new Thread(() -> {
			try {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				
				
				ShizukuShell shell = new ShizukuShell(_command, output -> {
					mainHandler.post(() -> {
						
						pd.dismiss();
					});
				});
				
				shell.exec();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}
	
	
	/**
	 * Shows the GFX progress dialog but never dismisses it itself. onResume relies on the later
	 * _Exec call to close it through the shared pd field.
	 */
	public void _ExecCommand(final String _command) {
		pd = new ProgressDialog(this);
		pd.setTitle("GFX Configuration in Progress");
		pd.setMessage("Updating GFX settings for the selected game. This may take a moment...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
		
		new Thread(() -> {
			try {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				
				
				ShizukuShell shell = new ShizukuShell(_command, output -> {
					mainHandler.post(() -> {
						
						
					});
				});
				
				shell.exec();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}
	
	
	/**
	 * Runs the command on a new thread. When output arrives, it dismisses, on the main thread,
	 * whatever dialog pd refers to at that moment.
	 */
	public void _Exec(final String _command) {
		new Thread(() -> {
			try {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				
				
				ShizukuShell shell = new ShizukuShell(_command, output -> {
					mainHandler.post(() -> {
						pd.dismiss();
					});
				});
				
				shell.exec();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}
	
	
	/**
	 * Short toast shown with the application context.
	 */
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * X position of the view within its window, in pixels; getLocationY returns the Y value from
	 * the same pair.
	 */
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
	
	/**
	 * Returns a value in the inclusive range. Min 3 and max 5 give nextInt(3), which is 0 to 2,
	 * plus 3, so 3 to 5. A new Random is created on each call.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	/**
	 * Collects the positions whose checked flag is true, as doubles, in the sparse array's
	 * ascending key order.
	 */
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	/**
	 * Converts dp to pixels with the current metrics; 8 dp at density 2 gives 16.0.
	 */
	@Deprecated
	public float getDip(int _input) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	/**
	 * Screen width in pixels from the current display metrics; getDisplayHeightPixels returns the
	 * height the same way.
	 */
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
