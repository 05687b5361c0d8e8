/*
 * Hosts the main screen: a toolbar, a pager of three fragments and a bottom navigation bar that
 * switches pages only while the "Navegation" preference reads "true". On startup it checks whether
 * the Shizuku manager package is installed, registers a Shizuku permission listener and asks for
 * permission when the binder answers. The listener's result writes "status" and "Navegation" into
 * the private "s" preferences. Each resume runs at most one pending shell command found in those
 * preferences. The command methods pass a command to ShizukuShell on a new thread, and several of
 * them share one spinner dialog field.
 */
package com.drarovex.manager;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import rikka.shizuku.Shizuku;

public class MainActivity extends AppCompatActivity {
	
	
	private Timer _timer = new Timer();
	
	private TimerTask refreshTask;
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		// Must run before initializeLogic, which reads prefs, bottomnavigation3, viewpager1 and
		// fragmenter assigned here.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_app_bar = findViewById(R.id._app_bar);
		_coordinator = findViewById(R.id._coordinator);
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		// Home-as-up is enabled here and switched off again at the end of initializeLogic.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				onBackPressed();
			}
		});
		
		drarovex = findViewById(R.id.drarovex);
		viewpager1 = findViewById(R.id.viewpager1);
		bottomnavigation3 = findViewById(R.id.bottomnavigation3);
		// One private store, "s", holds every flag this class reads or writes: "shizuku",
		// "status", "Navegation", "permission", "ReInstall", "cmd" and "package".
		prefs = getSharedPreferences("s", Activity.MODE_PRIVATE);
		fragmenter = new FragmenterFragmentAdapter(getApplicationContext(), getSupportFragmentManager());
		
		bottomnavigation3.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem _item) {
				int _itemId = _item.getItemId();
				
				// Returning false keeps the tapped item unselected. Any other stored value returns
				// true, but only "true" moves the pager, so a value such as "x" marks the item
				// selected without changing page.
				if (prefs.getString("Navegation", "").equals("") || prefs.getString("Navegation", "").equals("false")) {
					
					return false;
				}
				else {
					if (prefs.getString("Navegation", "").equals("true")) {
						// Item ids 0, 1 and 2 match the ids given to the menu items in
						// initializeLogic and the pager positions served by
						// FragmenterFragmentAdapter.
						if (_itemId == 0) {
							viewpager1.setCurrentItem(0);
							setTitle("Home");
						}
						if (_itemId == 1) {
							viewpager1.setCurrentItem(1);
							setTitle("Tools");
						}
						if (_itemId == 2) {
							viewpager1.setCurrentItem(2);
							setTitle("Modules");
						}
					}
					return true;
				}
			}
		});
	}
	
	private void initializeLogic() {
		// Registered before requestPermission so the result reaches onRequestPermissionsResult;
		// the same field instance is removed in onDestroy.
		Shizuku.addRequestPermissionResultListener(REQUEST_PERMISSION_RESULT_LISTENER);
		try {
			// A missing package throws NameNotFoundException and is handled by the catch below, so
			// the else branch covers only a null return.
			PackageInfo packageInfo = getPackageManager().getPackageInfo("moe.shizuku.privileged.api", PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				prefs.edit().putString("shizuku", "installed").commit();
				if (Shizuku.pingBinder()) {
					// The listener ignores the request code, so this value only tags the request.
					Shizuku.requestPermission(69);
				}
				else {
					prefs.edit().putString("status", "desactivate").commit();
					prefs.edit().putString("Navegation", "false").commit();
				}
				// Both branches end with navigation disabled and status "desactivate"; only a
				// granted result in onRequestPermissionsResult turns navigation on.
				prefs.edit().putString("Navegation", "false").commit();
				prefs.edit().putString("status", "desactivate").commit();
			}
			else {
				prefs.edit().putString("shizuku", "uninstalled").commit();
				prefs.edit().putString("Navegation", "false").commit();
			}
		} catch(PackageManager.NameNotFoundException e) {
			prefs.edit().putString("shizuku", "uninstalled").commit();
			prefs.edit().putString("Navegation", "false").commit();
		}
		// Each item gets order 0, so they keep insertion order: Home, Tools, Module.
		bottomnavigation3.getMenu().add(0, 0, 0 ,"Home").setIcon(R.drawable.icon_home_round);
		bottomnavigation3.getMenu().add(0, 1, 0 ,"Tools").setIcon(R.drawable.icon_construction_round);
		bottomnavigation3.getMenu().add(0, 2, 0 ,"Module").setIcon(R.drawable.icon_extension_round);
		// getCount returns tabCount, so this must be set before setAdapter, or the pager would see
		// zero pages.
		fragmenter.setTabCount(3);
		viewpager1.setAdapter(fragmenter);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		setTitle("Home");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Shizuku.removeRequestPermissionResultListener(REQUEST_PERMISSION_RESULT_LISTENER);
		_timer.cancel();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only one pending command runs per resume, in the order "permission", "ReInstall", "cmd".
		// "permission" and "cmd" are removed once started. "ReInstall" is removed only when
		// _CommansReInstall sees output without error phrases, so a failed reinstall runs again on
		// the next resume.
		if (prefs.contains("permission")) {
			_ExecShellCommand(prefs.getString("permission", ""));
			prefs.edit().remove("permission").commit();
		}
		else {
			if (prefs.contains("ReInstall")) {
				_CommansReInstall(prefs.getString("ReInstall", ""));
			}
			else {
				if (prefs.contains("cmd")) {
					// The command is copied into copyCommand before the key is removed.
					copyCommand = prefs.getString("cmd", "");
					_SafeCommandRunner(copyCommand);
					prefs.edit().remove("cmd").commit();
				}
			}
		}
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
		// Keeps only positions whose checked flag is true. Each position is stored as a Double,
		// e.g. position 3 becomes 3.0.
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels with the display density, e.g. 16 at density 2.0 gives 32.0.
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
	/**
	 * Serves the three pager pages and keeps one instance per position, so revisiting a page
	 * returns the same fragment object.
	 */
	public class FragmenterFragmentAdapter extends FragmentStatePagerAdapter {
		int tabCount;
		Context context;
		
		public FragmenterFragmentAdapter(Context context, FragmentManager manager) {
			super(manager);
			this.context = context;
		}
		
		public void setTabCount(int count) {
			this.tabCount = count;
		}
		
		@Override
		public int getCount() {
			return tabCount;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Every page title is empty, so the pager shows no tab labels.
			return "";
		}
		
		@Override
		public androidx.fragment.app.Fragment getItem(int position) {
			// Positions outside 0..2 return null; a tab count above 3 would reach this.
			if (position < 0 || position > 2) {
				return null;
			}
			View rootView = getWindow().getDecorView();
			// The cache is an Object[3] stored as a tag on the window's decor view under this key.
			// It is created on the first call and reused on later calls.
			Object[] instances = (Object[]) rootView.getTag(127995919);
			if (instances == null) {
				instances = new Object[3];
				rootView.setTag(127995919, instances);
			}
			Object fragment = instances[position];
			if (fragment == null) {
				// Initialize the appropriate Fragment based on position
				switch (position) {
					case 0:
					fragment = new HubFragmentActivity();
					break;
					case 1:
					fragment = new ToolsFragmentActivity();
					break;
					case 2:
					fragment = new ModuleFragmentActivity();
					break;
				}
				// Stored back so the next getItem for this position skips construction.
				instances[position] = fragment;
			}
			return (Fragment) fragment;
		}
	}
	private AppBarLayout _app_bar;
	private CoordinatorLayout _coordinator;
	private Toolbar _toolbar;
	private ProgressDialog progressDialog ;
	
	private LinearLayout drarovex;
	private com.drarovex.manager.NoSwipeViewPager viewpager1;
	
	private BottomNavigationView bottomnavigation3;
	private FragmenterFragmentAdapter fragmenter ;
	
	private SharedPreferences prefs;
	
	/**
	 * Kept in a final field so the identical listener object is both added and removed.
	 */
	private final Shizuku.OnRequestPermissionResultListener REQUEST_PERMISSION_RESULT_LISTENER = this::onRequestPermissionsResult;
	
	private String copyCommand = "";
	private String fontName = "";
	private String typeace = "";
	private String shellScript = "";
	private String package_name = "";
	private String current_version = "";
	private String Version = "";
	private String version2 = "";
	private String maxFPS = "";
	private String FPS = "";
	
	private HashMap<String, Object> SunMap = new HashMap<>();
	private ArrayList<String> shFile = new ArrayList<>();
	private ArrayList<String> Brightness = new ArrayList<>();
	private ArrayList<String> cleaner = new ArrayList<>();
	private ArrayList<String> thermal = new ArrayList<>();
	private ArrayList<String> fps = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> SunList = new ArrayList<>();
	
	/**
	 * requestCode is not checked, so any Shizuku permission result lands here.
	 */
	private void onRequestPermissionsResult(int requestCode, int grantResult) {
		
		// A grant marks status "activate" and opens navigation, then asks Android for
		// READ_EXTERNAL_STORAGE with request code 1000. A denial shows a toast and closes
		// navigation.
		if (grantResult == PackageManager.PERMISSION_GRANTED) {
			prefs.edit().putString("status", "activate").commit();
			prefs.edit().putString("Navegation", "true").commit();
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
		}
		else {
			SketchwareUtil.showMessage(getApplicationContext(), "Shizuku is not running...");
			prefs.edit().putString("Navegation", "false").commit();
			prefs.edit().putString("status", "desactivate").commit();
		}
	}
	/**
	 * Fire-and-forget: no dialog, the posted output block is empty, and exceptions are only
	 * printed.
	 */
	public void _executeCommand(final String command) {
		Thread thread = new Thread(() -> {
			try {
				final Handler handler = new Handler(Looper.getMainLooper());
				ShizukuShell shell = new ShizukuShell(command, new ShizukuShell.Callback() {
					@Override
					public void run(String output) {
						handler.post(() -> {
						
						});
					}
				});
				shell.exec();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.start();
	}
	public void _ExecCommand(final String command) {
		// Creates and shows a new spinner in the shared progressDialog field, replacing any
		// earlier reference; its posted output block is empty.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Executing Task");
		progressDialog.setMessage("Please wait...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		Thread thread = new Thread(() -> {
			try {
				final Handler handler = new Handler(Looper.getMainLooper());
				ShizukuShell shell = new ShizukuShell(command, new ShizukuShell.Callback() {
					@Override
					public void run(String output) {
						handler.post(() -> {
							//Runs on the ui thread
							
						});
					}
				});
				shell.exec();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.start();
	}
	
	/**
	 * Creates no dialog and only dismisses progressDialog when output arrives, so it expects the
	 * field to have been assigned by an earlier call such as _ExecCommand.
	 */
	public void _Exec(final String command) {
		Thread thread = new Thread(() -> {
			try {
				final Handler handler = new Handler(Looper.getMainLooper());
				ShizukuShell shell = new ShizukuShell(command, new ShizukuShell.Callback() {
					@Override
					public void run(String output) {
						handler.post(() -> {
							//Runs on the ui thread
							progressDialog.dismiss();
						});
					}
				});
				shell.exec();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.start();
	}
	
	/**
	 * The spinner closes either when output is posted back to the main thread or, on an exception,
	 * together with an "error:" toast.
	 */
	public void _ExecShellCommand(final String command) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Executing Task");
		progressDialog.setMessage("Please wait...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		Thread thread = new Thread(() -> {
			try {
				final Handler handler = new Handler(Looper.getMainLooper());
				ShizukuShell shell = new ShizukuShell(command, new ShizukuShell.Callback() {
					@Override
					public void run(String output) {
						handler.post(() -> {
							//Runs on the ui thread
							progressDialog.dismiss();
						});
					}
				});
				shell.exec();
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(() -> {
					progressDialog.dismiss();
					SketchwareUtil.showMessage(getApplicationContext(), "error: " + e.getMessage());
				});
			}
		});
		thread.start();
	}
	
	/**
	 * Same flow as _executeCommand: no dialog and an empty posted block.
	 */
	public void _Exe(final String shellCommand) {
		Thread thread = new Thread(() -> {
			try {
				final Handler handler = new Handler(Looper.getMainLooper());
				ShizukuShell shell = new ShizukuShell(shellCommand, new ShizukuShell.Callback() {
					@Override
					public void run(String output) {
						handler.post(() -> {
							//Runs on the ui thread
						});
					}
				});
				shell.exec();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.start();
	}
	
	public void _SafeCommandRunner(final String shellCommand) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Executing Task");
		progressDialog.setMessage("Please wait...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		// Dangerous command validation
		boolean isDangerous = false;
		// Matching is by lowercase substring. "REBOOT now" becomes "reboot now" and is blocked,
		// and any command containing "format" anywhere, even inside a longer word, is blocked too.
		String lowerCommand = shellCommand.toLowerCase();
		
		// Check for dangerous command patterns
		if (lowerCommand.contains("rm -rf") || 
			lowerCommand.contains("format") || 
			lowerCommand.contains("reboot") || 
			lowerCommand.contains("shutdown") || 
			lowerCommand.contains(">/dev/") || 
			lowerCommand.contains("chmod 777") || 
			lowerCommand.contains("mkfs") || 
			lowerCommand.contains("dd if=")) {
			isDangerous = true;
		}
		
		// A blocked command dismisses the dialog here. An empty or over-long command, or a shell
		// that fails to start, dismisses it inside the thread below.
		if (isDangerous) {
			progressDialog.dismiss();
			SketchwareUtil.showMessage(getApplicationContext(), "Command blocked: " + shellCommand + ". This operation is considered unsafe and has been disabled for your protection.");
			return;
		}
		
		Thread thread = new Thread(() -> {
			try {
				// Additional security check before execution
				if (shellCommand == null || shellCommand.trim().isEmpty()) {
					runOnUiThread(() -> progressDialog.dismiss());
					return;
				}
				
				// Length validation
				if (shellCommand.length() > 1000) {
					runOnUiThread(() -> progressDialog.dismiss());
					return;
				}
				
				// Check for dangerous command patterns
				String lowerSafeCommand = shellCommand.toLowerCase();
				if (lowerSafeCommand.contains("rm -rf") || 
					lowerSafeCommand.contains("format") || 
					lowerSafeCommand.contains("reboot") || 
					lowerSafeCommand.contains("shutdown") || 
					lowerSafeCommand.contains(">/dev/") || 
					lowerSafeCommand.contains("chmod 777") || 
					lowerSafeCommand.contains("mkfs") || 
					lowerSafeCommand.contains("dd if=")) {
					return;
				}
				
				// Check for safe looper access
				if (Looper.getMainLooper() == null) {
					return;
				}
				ShizukuShell shell = new ShizukuShell(shellCommand, new ShizukuShell.Callback() {
					@Override
					public void run(String output) {
						// Only non-null output leads to the dismissal below.
						if (output == null) return;
						new Handler(Looper.getMainLooper()).post(() -> {
							//Runs on the ui thread
							try {
								// Any exception from the dismissal is swallowed, so a late
								// callback does not crash the main thread.
								progressDialog.dismiss();
							} catch (Exception e) {
								// Ignore errors
							}
						});
					}
				});
				shell.exec();
			} catch (Exception e) {
				// Failures from constructing or running the shell close the spinner and show the
				// exception message.
				runOnUiThread(() -> {
					progressDialog.dismiss();
					SketchwareUtil.showMessage(getApplicationContext(), "error: " + e.getMessage());
				});
			}
		});
		thread.start();
	}
	
	public void _CommansReInstall(final String command) {
		// Reinstall path started from onResume when "ReInstall" is stored. Its output decides
		// whether the pending keys are cleared.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Executing Task");
		progressDialog.setMessage("Please wait...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so only the output callback or a catch can close it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		// The outer catch covers creating and starting the thread. Failures inside the thread are
		// handled by the inner catch.
		try {
			Thread thread = new Thread(() -> {
				try {
					final Handler handler = new Handler(Looper.getMainLooper());
					ShizukuShell shell = new ShizukuShell(command, new ShizukuShell.Callback() {
						@Override
						public void run(String output) {
							handler.post(() -> {
								boolean hasError = false;
								
								// Error detection with multiple patterns
								if (output != null) {
									String lowerOutput = output.toLowerCase();
									// Case-insensitive substring match on the output. "Failure
									// [bad apk]" becomes "failure [bad apk]", which contains
									// "failure", so hasError is true.
									if (lowerOutput.contains("package doesn't exist") ||
										lowerOutput.contains("package not found") ||
										lowerOutput.contains("install failed") ||
										lowerOutput.contains("installation failed") ||
										lowerOutput.contains("failure") ||
										lowerOutput.contains("error") ||
										lowerOutput.contains("permission denied") ||
										lowerOutput.contains("not installed")) {
										hasError = true;
									}
								}
								
								// Always dismiss progress dialog first
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								
								if (hasError) {
									// hasError can only be true when output is non-null, so this
									// second lowercase call never meets null.
									String errorOutput = output.toLowerCase();
									String packageName = prefs.getString("package", "");
									
									// Picks the message from the more specific phrases first. In
									// the "failure [bad apk]" example neither specific phrase
									// matches, so the generic "Shell task failed:" message shows
									// the raw output.
									if (errorOutput.contains("package doesn't exist") || errorOutput.contains("package not found")) {
										SketchwareUtil.showMessage(getApplicationContext(), "Package not available: " + packageName);
									} else if (errorOutput.contains("install failed") || errorOutput.contains("installation failed")) {
										SketchwareUtil.showMessage(getApplicationContext(), "Installation failed for: " + packageName);
									} else {
										SketchwareUtil.showMessage(getApplicationContext(), "Shell task failed: " + output);
									}
								} else {
									// Success case
									prefs.edit().remove("package").remove("ReInstall").apply();
								}
							});
						}
					});
					shell.exec();
				} catch (Exception e) {
					// Shows two toasts, first the stored package name and then the exception
					// message.
					runOnUiThread(() -> {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						SketchwareUtil.showMessage(getApplicationContext(), "Error: " + prefs.getString("package", ""));
						SketchwareUtil.showMessage(getApplicationContext(), "error: " + e.getMessage());
					});
				}
			});
			thread.start();
		} catch(Exception e) {
			// Ensure progress dialog is dismissed on exception
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			String packageName = prefs.getString("package", "");
			SketchwareUtil.showMessage(getApplicationContext(), "Error: " + packageName);
			SketchwareUtil.showMessage(getApplicationContext(), "error: " + e.getMessage());
		}
	}
 }
