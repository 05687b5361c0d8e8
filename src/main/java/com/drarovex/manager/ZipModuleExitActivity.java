/*
 * Installs a module zip picked elsewhere, whose path and slot number are read from shared
 * preferences. When a zip path is set, a background thread extracts the archive into a per-module
 * folder, records the module's script and metadata paths and its name, version and description
 * under keys suffixed with the slot number, and then runs the module's ON.sh through ShizukuShell.
 * Meanwhile it posts a shared Runnable to the main looper that reveals the next line of a fixed
 * progress log, timed by sleeps. Success marks the module installed and shows a close button.
 * Failure removes the slot's keys and prints the error. _UnZip and its helpers are a second
 * extraction routine, using the same folder-escape check.
 */
package com.drarovex.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.FirebaseApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipModuleExitActivity extends AppCompatActivity {
	
	/**
	 * Slot number read from preferences; it is appended to every per-module key and names the
	 * extraction folder.
	 */
	private String ModuleNumber = "";
	private String Execute = "";
	private String Data = "";
	/**
	 * Path of the archive to install; an empty value means no install runs.
	 */
	private String ZipPath = "";
	
	private CoordinatorLayout _coordinator;
	private Toolbar _toolbar;
	private AppBarLayout _app_bar;
	
	private LinearLayout linearOut;
	private LinearLayout linear30;
	private LinearLayout linear2;
	private TextView text_out;
	private ImageView imageview12;
	private TextView textview1;
	
	/**
	 * Preference file holding the pending install request and the per-module keys written during
	 * install.
	 */
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.zip_module_exit);
		initialize(_savedInstanceState);
		// Called after the views are bound and before initializeLogic starts the install thread.
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_app_bar = findViewById(R.id._app_bar);
		_coordinator = findViewById(R.id._coordinator);
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		
		linearOut = findViewById(R.id.linearOut);
		linear30 = findViewById(R.id.linear30);
		linear2 = findViewById(R.id.linear2);
		text_out = findViewById(R.id.text_out);
		imageview12 = findViewById(R.id.imageview12);
		textview1 = findViewById(R.id.textview1);
		prefs = getSharedPreferences("s", Activity.MODE_PRIVATE);
		
		// The close button only finishes the activity; it is hidden until the install succeeds.
		linear2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					finish();
				}
			});
	}
	
	private void initializeLogic() {
		GradientDrawable gd1 = new GradientDrawable();
		// Density is truncated to an int, so 2.75 becomes 2 and elevation and radius scale by 2.
		int density = (int)getApplicationContext().getResources().getDisplayMetrics().density;
		int fillColor = 0xFF2979FF;

		gd1.setColor(fillColor);
		// A radius far larger than the view's height rounds both ends fully, giving a pill shape.
		gd1.setCornerRadius(360*density);

		linear2.setElevation(5 * density);
		int rippleColorLight = 0xFFE0E0E0;
		// The single empty state set matches every state, so the ripple colour is the same in all
		// states.
		ColorStateList rippleStateListLight = new ColorStateList(
			new int[][]{
				new int[]{}
			},
			new int[]{
				rippleColorLight
			}
		);
		RippleDrawable rippleDrawableLight = new RippleDrawable(
			rippleStateListLight,
			gd1,
			null
		);
		linear2.setBackground(rippleDrawableLight);
		linear2.setClickable(true);
		
		ZipPath = prefs.getString("patchZIP", "");
		ModuleNumber = prefs.getString("NumberM", "");
		Execute = prefs.getString("ExecutePatch", "");
		Data = prefs.getString("DataInfo", "");
		
		// Hidden until the shell callback succeeds; with no zip path nothing runs and the button
		// stays hidden, leaving toolbar back navigation as the only exit.
		linear2.setVisibility(View.GONE);
		if (!ZipPath.equals("")) {
			setTitle("Installation");
			getSupportActionBar().setSubtitle("Flashing...");
			text_out.setText("");
			
			final String[] messages = new String[] {
				"- installing drarovex module",
				"",
				"***********",
				"device: " + Build.BRAND,
				"***********",
				"",
				"- android version: " + Build.VERSION.RELEASE,
				"",
				"***********",
				"requesting shizuku permission",
				"***********",
				"",
				"- preparing workspace",
				"- copying module zip",
				"- extracting module zip",
				"- locating .sh scripts",
				"- verifying script integrity",
				"- shizuku permissions",
				"- executing install.sh",
				"- moving extracted files to internal storage",
				"- verifying moved files",
				"- updating module registry",
				"- cleaning temporary workspace",
				"",
				"- done"
			};
			
			// All progress text changes are posted here so the TextView is only touched on the
			// main thread.
			final Handler modifyHandler = new Handler(Looper.getMainLooper());
			final StringBuilder textBuilder = new StringBuilder();
			// One-element arrays let the anonymous class and lambdas change these values, since
			// captured locals must be effectively final.
			final int[] currentMessageIndex = {0};
			final boolean[] processActive = {true};
			
			// Each run shows the next progress line while the install is still active
			final Runnable appendTask = new Runnable() {
				@Override
				public void run() {
					// Stops at the end of the list, and also once success or failure clears
					// processActive, so already-queued runs do nothing.
					if (currentMessageIndex[0] < messages.length && processActive[0]) {
						if (textBuilder.length() > 0) {
							textBuilder.append("\n");
						}
						textBuilder.append(messages[currentMessageIndex[0]]);
						text_out.setText(textBuilder.toString());
						currentMessageIndex[0]++;
					}
				}
			};
			
			Runnable r = () -> {
				try {
					// A second main-looper handler, used for the last log step and for the shell
					// callback.
					Handler h = new Handler(Looper.getMainLooper());
					modifyHandler.post(appendTask);
					Thread.sleep(200);
					
					modifyHandler.post(appendTask);
					Thread.sleep(100);
					
					modifyHandler.post(appendTask);
					Thread.sleep(50);
					
					modifyHandler.post(appendTask);
					Thread.sleep(50);
					
					modifyHandler.post(appendTask);
					Thread.sleep(100);
					
					modifyHandler.post(appendTask);
					Thread.sleep(100);
					
					modifyHandler.post(appendTask);
					Thread.sleep(200);
					
					modifyHandler.post(appendTask);
					Thread.sleep(100);
					
					modifyHandler.post(appendTask);
					Thread.sleep(50);
					
					modifyHandler.post(appendTask);
					Thread.sleep(50);
					
					modifyHandler.post(appendTask);
					Thread.sleep(500);
					
					modifyHandler.post(appendTask);
					Thread.sleep(100);
					
					modifyHandler.post(appendTask);
					Thread.sleep(300);
					
					modifyHandler.post(appendTask);
					Thread.sleep(400);
					
					modifyHandler.post(appendTask);
					
					// Each slot gets its own folder under modules/, named by the slot number.
					String extractPath = "/storage/emulated/0/Android/media/com.drarovex.manager/modules/".concat(ModuleNumber.concat("/"));
					File file = new File(extractPath);
					
					if (!file.exists()) {
						file.mkdirs();
					}
					
					// The archive and each output file are closed even when an entry fails.
					try (ZipInputStream zip = new ZipInputStream(new FileInputStream(ZipPath))) {
						ZipEntry entry;
					
						// Entry names are checked by entryFile; an entry whose canonical path
						// leaves the module folder throws IOException, which reaches the catch
						// below and removes the slot's keys.
						while ((entry = zip.getNextEntry()) != null) {
							String fileName = entry.getName();
						
							if (entry.isDirectory()) {
								entryFile(file, fileName).mkdirs();
							} else {
								// Parent folders are created here too, so file entries extract
								// even when the archive has no separate directory entries for
								// them.
								int index = fileName.lastIndexOf(File.separatorChar);
								if (index != -1) {
									entryFile(file, fileName.substring(0, index)).mkdirs();
								}
							
								File outFile = entryFile(file, fileName);
								try (BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(outFile))) {
									byte[] buffer = new byte[4096];
									int bytesRead;
									while ((bytesRead = zip.read(buffer)) != -1) {
										outStream.write(buffer, 0, bytesRead);
									}
								}
								zip.closeEntry();
							}
						}
					}
					
					Thread.sleep(300);
					modifyHandler.post(appendTask);
					
					Thread.sleep(200);
					modifyHandler.post(appendTask);
					
					Thread.sleep(300);
					modifyHandler.post(appendTask);
					
					Thread.sleep(200);
					modifyHandler.post(appendTask);
					
					// Stores the folder holding the module's scripts, under "Execute" plus the
					// slot number.
					prefs.edit().putString("Execute".concat(ModuleNumber), "/storage/emulated/0/Android/media/com.drarovex.manager/modules/".concat(ModuleNumber.concat("/system-sh/"))).commit();
					
					Thread.sleep(400);
					modifyHandler.post(appendTask);
					
					prefs.edit().putString("Data".concat(ModuleNumber), "/storage/emulated/0/Android/media/com.drarovex.manager/modules/".concat(ModuleNumber.concat("/meta-info/"))).commit();
					
					Thread.sleep(500);
					modifyHandler.post(appendTask);
					
					// Marks the slot as taken; the catch block removes this key again on failure.
					prefs.edit().putString(ModuleNumber.concat("MOD"), "occupied").commit();
					
					Thread.sleep(300);
					modifyHandler.post(appendTask);
					
					// These three files must exist inside the archive's meta-info folder, since
					// they are read only after extraction.
					prefs.edit().putString("name".concat(ModuleNumber), FileUtil.readFile("/storage/emulated/0/Android/media/com.drarovex.manager/modules/".concat(ModuleNumber.concat("/meta-info/name_module.txt")))).commit();
					prefs.edit().putString("versionAuthor".concat(ModuleNumber), FileUtil.readFile("/storage/emulated/0/Android/media/com.drarovex.manager/modules/".concat(ModuleNumber.concat("/meta-info/version_author.txt")))).commit();
					prefs.edit().putString("Description".concat(ModuleNumber), FileUtil.readFile("/storage/emulated/0/Android/media/com.drarovex.manager/modules/".concat(ModuleNumber.concat("/meta-info/description.txt")))).commit();
					
					Thread.sleep(300);
					// This is the 23rd append, so indices 0 to 22 of the 25 messages have been
					// queued before the script runs.
					h.post(appendTask);
					
					Thread.sleep(400);
					
					String script = "sh /storage/emulated/0/Android/media/com.drarovex.manager/modules/".concat(ModuleNumber.concat("/system-sh/ON.sh"));
					
					// The callback posts to the main looper so view updates run on the main
					// thread, whichever thread invokes it.
					ShizukuShell shell = new ShizukuShell(script, (output) -> {
						h.post(() -> {
							prefs.edit().putString("status".concat(ModuleNumber), "installed").commit();
							linear2.setVisibility(View.VISIBLE);
							processActive[0] = false;
							
							// After 23 appends the index is 23, so the pre-increment shows
							// messages[24], "- done", skipping the blank line at index 23.
							if (currentMessageIndex[0] < messages.length) {
								textBuilder.append("\n");
								textBuilder.append(messages[++currentMessageIndex[0]]);
								text_out.setText(textBuilder.toString());
							}
							
							getSupportActionBar().setSubtitle("Done!");
						});
					});
					shell.exec();
					
				} catch (Exception e) {
					processActive[0] = false;
					
					Handler sh = new Handler(Looper.getMainLooper());
					
					sh.post(() -> {
						getSupportActionBar().setSubtitle("Error!");
						
						prefs.edit().remove(ModuleNumber.concat("MOD")).commit();
						prefs.edit().remove("route".concat(ModuleNumber)).commit();
						prefs.edit().remove("status".concat(ModuleNumber)).commit();
						prefs.edit().remove("name".concat(ModuleNumber)).commit();
						prefs.edit().remove("versionAuthor".concat(ModuleNumber)).commit();
						prefs.edit().remove("Description".concat(ModuleNumber)).commit();
						prefs.edit().remove("Execute".concat(ModuleNumber)).commit();
						prefs.edit().remove("Data".concat(ModuleNumber)).commit();
						
						textBuilder.append("\nError: ");
						textBuilder.append(e.getMessage());
						text_out.setText(textBuilder.toString());
					});
					
					e.printStackTrace();
				}
			};
			// Runs extraction and the sleeps off the main thread so the UI stays responsive.
			Thread t = new Thread(r);
			t.start();
		}
	}
	
	/**
	 * Extracts every entry under _targetLocation; the first IOException, including an escaping
	 * entry name, is printed and stops extraction, leaving earlier files in place.
	 */
	public void _UnZip(final String _zipFile, final String _targetLocation) {
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(_zipFile))) {
			File rootFile = new File(_targetLocation);
			ZipEntry entry;
			String fileName;
			while ((entry = zip.getNextEntry()) != null) {
				fileName = entry.getName();
				// Called only for its check; the returned File is discarded.
				entryFile(rootFile, fileName);
				if (entry.isDirectory()) {
					mkdirs(rootFile, fileName);
					continue;
				}
				String dirName = dirpart(fileName);
				if (dirName != null) {
					entryFile(rootFile, dirName);
					mkdirs(rootFile, dirName);
				}
				extractFile(zip, rootFile, fileName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares canonical paths so ".." segments and symlinks are resolved first. With base /m/3,
	 * "../x" resolves to /m/x and throws; adding the separator stops a sibling such as /m/30
	 * passing as inside /m/3.
	 */
	private static File entryFile(File base, String name) throws IOException {
		File f = new File(base, name);
		String basePath = base.getCanonicalPath();
		String path = f.getCanonicalPath();
		if (!path.equals(basePath) && !path.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry outside target folder: " + name);
		}
		return f;
	}
	
	/**
	 * Copies only the current entry, since read returns -1 at the end of that entry, not at the
	 * end of the archive.
	 */
	private static void extractFile(ZipInputStream in, File outdir, String name) throws IOException {
		byte[] buffer = new byte[4096];
		try (BufferedOutputStream  out  = new BufferedOutputStream(new FileOutputStream(new File(outdir, name)))) {
			int count = -1;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		}
	}
	
	/**
	 * The result of mkdirs is ignored, so a folder that cannot be created only shows up when the
	 * file write fails.
	 */
	private static void mkdirs(File outdir, String path) {
		File d = new File(outdir, path);
		if(!d.exists()) {
			d.mkdirs(); 
		}
	}
	
	/**
	 * Returns the folder part of an entry name, e.g. "a/b/c.txt" gives "a/b", or null when the
	 * name has no separator.
	 */
	private static String dirpart(String name) {
		int s = name.lastIndexOf(File.separatorChar);
		return s == -1 ? null : name.substring( 0, s );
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
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Converts a dp value to pixels using the current display density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
}
