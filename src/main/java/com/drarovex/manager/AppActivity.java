/*
 * Lists the installed apps, sorted by label, and acts on a tapped entry according to the "app"
 * value in the "s" preferences. In "permission" mode a tap opens App2Activity for that package,
 * and a long press offers extracting its APK to Download or sharing it. In any other mode a tap
 * adds the package to the seven Game Boost slots. onCreate runs initialize to bind views and
 * listeners, then the storage permission check leads to initializeLogic, which starts
 * LoadApplications. LoadApplications fills listmap in the background and hands it to
 * ListviewAdapter, and the click handlers index that same listmap by row position.
 */
package com.drarovex.manager;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AppActivity extends AppCompatActivity {
	
	private AppBarLayout _app_bar;
	private CoordinatorLayout _coordinator;
	private Toolbar _toolbar;
	
	/**
	 * App filter read by _Load: "" and "user" keep non-system packages, "system" keeps only system
	 * packages, and any other value yields an empty list.
	 */
	private String type = "";
	private HashMap<String, Object> map = new HashMap<>();
	private String fontName = "";
	private String typeace = "";
	
	private ArrayList<String> list_app_name = new ArrayList<>();
	private ArrayList<String> list_app_package = new ArrayList<>();
	/**
	 * One map per listed app with the keys "app name" and "package", sorted by label; row
	 * positions in the ListView index straight into it.
	 */
	private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> custom_add_app = new ArrayList<>();
	/**
	 * One Intent reused for every navigation from a tap; its action and target class are set just
	 * before each startActivity.
	 */
	private Intent i = new Intent();
	
	private ProgressDialog progress;
	private LinearLayout linear1;
	private ListView listview;
	
	private SharedPreferences s;
	private ProgressBar progressbar;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.app);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		// The list is loaded only after both storage permissions are held; otherwise loading waits
		// for onRequestPermissionsResult with request code 1000.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults is not inspected, so the list loads once the request returns, since the
		// package list itself comes from the package manager.
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_app_bar = findViewById(R.id._app_bar);
		_coordinator = findViewById(R.id._coordinator);
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		// The action bar exists here because setSupportActionBar was just called with the toolbar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				onBackPressed();
			}
		});
		
		linear1 = findViewById(R.id.linear1);
		progressbar = findViewById(R.id.progressbar);
		listview = findViewById(R.id.listview);
		// Private preferences shared across screens: "app" picks the mode, "pkg" and "name" pass
		// the choice to App2Activity, and keys "1".."7" with "1name".."7name" hold the Game Boost
		// slots.
		s = getSharedPreferences("s", MODE_PRIVATE);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
				final String pkg = listmap.get(_position).get("package").toString();
				final String name = listmap.get(_position).get("app name").toString();
				// "PKG_Custom" is dropped so the next screen works from the freshly stored "pkg"
				// and "name"; finish removes this list from the back stack.
				if (s.getString("app", "").equals("permission")) {
					s.edit().remove("PKG_Custom").commit();
					s.edit().putString("pkg", pkg).commit();
					s.edit().putString("name", name).commit();
					i.setAction(Intent.ACTION_VIEW);
					i.setClass(getApplicationContext(), App2Activity.class);
					startActivity(i);
					finish();
				}
				else {
					// Game Boost keeps up to seven packages under the keys "1".."7"
					boolean exist = false;
					for(int slot = 1; slot <= 7; slot++) {
						// The whole slot range is scanned first, so a package already held in any
						// slot is reported rather than added a second time.
						if (s.getString(String.valueOf(slot), "").equals(pkg)) {
							exist = true;
							break;
						}
					}
					if (exist) {
						SketchwareUtil.showMessage(getApplicationContext(), listmap.get(_position).get("app name").toString().concat(" is already in Game Boost."));
					}
					else {
						// The first empty slot gets the package and its label under "<slot>name".
						// For example, with slots 1 and 2 filled, the app goes into "3" and
						// "3name" and the loop stops. If all seven are filled, no write happens
						// and the limit message shows when slot 7 is reached.
						for(int slot = 1; slot<= 7; slot++) {
							if (s.getString(String.valueOf(slot), "").equals("")) {
								s.edit().putString(String.valueOf(slot), pkg).commit();
								s.edit().putString(String.valueOf(slot).concat("name"), listmap.get(_position).get("app name").toString()).commit();
								SketchwareUtil.showMessage(getApplicationContext(), "Success! ".concat(listmap.get(_position).get("app name").toString().concat(" is now in Game Boost.")));
								break;
							}
							else {
								if (slot == 7) {
									SketchwareUtil.showMessage(getApplicationContext(), "Limit: 7 games only.");
								}
							}
						}
					}
				}
			}
		});
		
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> _parent, View _view, int _position, long _id) {
				// The popup is offered only in permission mode, but the method still returns true
				// in every mode, so a long press never also fires the item click.
				if (s.getString("app", "").equals("permission")) {
					android.widget.PopupMenu popup = new android.widget.PopupMenu(AppActivity.this, _view);
					android.view.Menu menu = popup.getMenu();
					menu.add("Extract Application");
					menu.add("Share Application");
					popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getTitle().toString()) {
								case "Extract Application": {
									new AsyncTask<String, String, String>() {
										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											// The dialog is kept in the activity field so
											// onPostExecute can dismiss it after the copy.
											progress = new ProgressDialog(AppActivity.this);
											progress.setTitle("Extracting Apk");
											progress.setMessage("Please Wait...");
											progress.show();
										}
										
										@Override
										protected String doInBackground(String... param) {
											String pkg = listmap.get(_position).get("package").toString();
											if (!FileUtil.isExistFile(FileUtil.getExternalStorageDir())) {
												FileUtil.makeDir(FileUtil.getPackageDataDir(getApplicationContext()));
											}
											String vrs = "";
											PackageManager p = getPackageManager();
											
											try {
												// A package uninstalled since the list was built
												// gives version "0.0" here; the source lookup below
												// then ends the extraction with the error.
												vrs = p.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).versionName;
											} catch (PackageManager.NameNotFoundException e) {
												vrs = "0.0";
											};
											String source = "";
											
											try {
												source = AppActivity.this.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).applicationInfo.publicSourceDir;
											} catch (Exception ex) {
												// A failed lookup skips the copy; onPostExecute, on the
												// UI thread, shows the error instead of "Saved To
												// Download".
												return ex.toString();
											}
											// The APK is copied from the package's public source
											// path into the public Download folder as "package -
											// label - version.apk". For example, com.example.game
											// labelled Game at version 1.2 becomes
											// "com.example.game - Game - 1.2.apk".
											FileUtil.copyFile(source, FileUtil.getPublicDir(Environment.DIRECTORY_DOWNLOADS).concat("/".concat(pkg.concat(" - ".concat(listmap.get(_position).get("app name").toString().concat(" - ".concat(vrs.concat(".apk"))))))));
											// A null result tells onPostExecute that the copy ran,
											// and any non-null string is shown as the message
											// instead.
											return null;
										}
										
										@Override
										protected void onPostExecute(String result) {
											super.onPostExecute(result);
											String vrs2 = "";
											// The version and source looked up again here are not
											// used in the message; only result decides what the
											// toast says.
											String pkg = listmap.get(_position).get("package").toString();
											PackageManager p2 = getPackageManager();
											try {
												vrs2 = p2.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).versionName;
											} catch (PackageManager.NameNotFoundException e) {
												vrs2 = "0.0";
											};
											String source = "";
											
											try {
												source = AppActivity.this.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).applicationInfo.publicSourceDir;
											} catch (Exception ex) {
												showMessage(ex.toString());
											}
											progress.dismiss();
											SketchwareUtil.showMessage(getApplicationContext(), result == null ? "Saved To Download" : result);
										}
									}.execute();
									break;
								}
								case "Share Application": {
									String source = "";
									String pkg = listmap.get(_position).get("package").toString();
									try {
										source = AppActivity.this.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).applicationInfo.publicSourceDir;
									} catch (Exception ex) {
										// A failed lookup shares nothing.
										showMessage(ex.toString());
										break;
									}
									StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
									StrictMode.setVmPolicy(builder.build());
									Intent share = new Intent(Intent.ACTION_SEND);
									// The wildcard type lets any app that accepts a stream appear
									// in the chooser.
									share.setType("*/*");
									share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(source)));
									startActivity(Intent.createChooser(share, "Share Via"));
									break;
								}
								default:
								// Any other title is reported as unhandled so the popup can pass
								// it on.
								return false;
							}
							return true;
						}
					});
					popup.show();
				}
				return true;
			}
		});
	}
	
	private void initializeLogic() {
		listview.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		// Loading starts before the title and tint are set, but its results are applied in
		// onPostExecute on the UI thread, after this method has returned.
		new LoadApplications().execute();
		if (s.getString("app", "").equals("permission")) {
			setTitle("Permission Control");
		}
		else {
			setTitle("Select Game");
		}
		progressbar.setIndeterminateTintList(ColorStateList.valueOf(0XFF00BFA5));
	}
	
	@Override
	public void onBackPressed() {
		// In "gfx" mode back leads explicitly to GameActivity; in every other mode this screen
		// simply closes.
		if (s.getString("app", "").equals("gfx")) {
			startActivity(new Intent(AppActivity.this, GameActivity.class));
			finish();
		}
		else {
			finish();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem _item) {
		int _id = _item.getItemId();
		final String _title = (String) _item.getTitle();
		if (s.getString("app", "").equals("gfx")) {
			// The toolbar's home item follows the same routing as onBackPressed, and the result of
			// super is still returned.
			if (_item.getItemId() == android.R.id.home) {
				startActivity(new Intent(AppActivity.this, GameActivity.class));
				finish();
			}
		}
		else {
			if (_item.getItemId() == android.R.id.home) {
				finish();
			}
		}
		return super.onOptionsItemSelected(_item);
	}
	
	/**
	 * Runs on the LoadApplications worker thread. It clears and rebuilds the two parallel name and
	 * package lists, then joins them index by index into listmap, so both must get exactly one
	 * entry per kept package.
	 */
	public void _Load() {
		list_app_name.clear();
		list_app_package.clear();
		listmap.clear();
		PackageManager pm = getApplicationContext().getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			if (type.equals("") || type.equals("user")) {
				// A package counts as a system app when FLAG_SYSTEM is set in its application
				// flags; the "" and "user" filters keep only those without it.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					list_app_name.add(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
					list_app_package.add(packageInfo.packageName);
				}
			}
			else {
				if (type.equals("system")) {
					if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						list_app_name.add(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
						list_app_package.add(packageInfo.packageName);
					}
				}
			}
		}
		for(int index = 0; index < list_app_name.size(); index++) {
			map = new HashMap<>();
			map.put("app name", list_app_name.get(index));
			map.put("package", list_app_package.get(index));
			listmap.add(map);
		}
		// Sorting by label ascending with plain string comparison is case-sensitive, so "Zoom"
		// sorts before "apple".
		_SortListMap(listmap, "app name", false, true);
	}
	
	
	/**
	 * Sorts the list in place by the value under _key. In number mode each value is parsed with
	 * Integer.valueOf, so a non-numeric value throws NumberFormatException. Otherwise toString
	 * values are compared, with the argument order swapped for descending.
	 */
	public void _SortListMap(final ArrayList<HashMap<String, Object>> _list, final String _key, final boolean _isNumber, final boolean _ascending) {
		Collections.sort(_list, new Comparator<HashMap<String,Object>>() { @Override public int compare(HashMap<String,Object> _compareMap1, HashMap<String,Object> _compareMap2) { if (_isNumber) { int _count1 = Integer.valueOf(_compareMap1.get(_key).toString()); int _count2 = Integer.valueOf(_compareMap2.get(_key).toString()); if (_ascending) { return (_count1 < _count2) ? -1 : (_count1 > _count2) ? 1 : 0; } else { return (_count1 > _count2) ? -1 : (_count1 < _count2) ? 1 : 0; }}else { if (_ascending) { return _compareMap1.get(_key).toString().compareTo(_compareMap2.get(_key).toString()); } else { return _compareMap2.get(_key).toString().compareTo(_compareMap1.get(_key).toString()); }}}});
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
	public float getDip(int _input) {
		// Converts density-independent pixels to pixels for the current display; 16 at a density
		// of 2.0 gives 32.0.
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
	 * Adapter over listmap; it holds the same list object, so a reload that clears listmap changes
	 * what the adapter sees.
	 */
	public class ListviewAdapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public ListviewAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = getLayoutInflater();
			View _view = _v;
			// A recycled row view is reused, and every field is set again below so no value
			// carries over from another app.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.cus, null);
			}
			final LinearLayout linear = _view.findViewById(R.id.linear);
			final ImageView icon = _view.findViewById(R.id.icon);
			final LinearLayout linearA = _view.findViewById(R.id.linear_a);
			final TextView name = _view.findViewById(R.id.text_name);
			final TextView pack = _view.findViewById(R.id.text_package);
			final TextView version = _view.findViewById(R.id.text_version);
			
			try {
				try {
					// The icon lookup goes through the package manager per row; a package removed
					// since loading only produces a toast while the row still shows its text.
					icon.setImageDrawable(getPackageManager().getApplicationIcon(_data.get(_position).get("package").toString()));
					name.setText("");
				} catch (android.content.pm.PackageManager.NameNotFoundException e) {
					showMessage(e.toString());
				};
				pack.setText(_data.get(_position).get("package").toString());
				name.setText(_data.get(_position).get("app name").toString());
				{
					String vrs = "";
					String pkg = _data.get(_position).get("package").toString();
					PackageManager p = getPackageManager();
					
					try {
						// The version name is looked up on each bind, and "0.0" is shown when the
						// package can no longer be found.
						vrs = p.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).versionName;
					}catch (PackageManager.NameNotFoundException e) {
						vrs = "0.0";
					}; version.setText(vrs);}
			} catch (Exception e) {
				showMessage(e.toString());
			}
			
			return _view;
		}
	}
	
	private class LoadApplications extends AsyncTask<Void, Void, Void> {
		/**
		 * This dialog is never shown; the layout's progress bar marks loading instead.
		 */
		private ProgressDialog progress = null;
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// Package enumeration and label loading happen off the UI thread; listmap is only
			// handed to a view in onPostExecute.
			_Load();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A new adapter is set on every load, after _Load has filled and sorted listmap.
			listview.setAdapter(new ListviewAdapter(listmap));
			listview.setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			// The list stays hidden behind the progress bar until onPostExecute swaps the two
			// back.
			listview.setVisibility(View.GONE);
			progressbar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}
}
