/*
 * Lists installed apps in two tabs, user apps and apps flagged as system, and lets the user select
 * several and hibernate, disable or uninstall them for user 0 through ShizukuShell, then undo
 * those actions later. Each tab selection or refresh resets the shared lists, builds a new list of
 * name, package, ApplicationInfo and version maps on a worker thread, and swaps it in on the UI
 * thread only if currentTab still names that tab. Each action records the affected package names
 * in a text file kept at two storage paths. The revert dialog reads those files back, replays the
 * opposite command and deletes both copies. _ButtonsView shows the revert button only while either
 * list directory holds at least one entry.
 */
package com.drarovex.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SystemAppsActivity extends AppCompatActivity {

	private String needsRefresh = "";
	/**
	 * Holds "1" while the user tab is loading or shown and "2" for the system tab. It stays empty
	 * until a tab is first selected, and in that state _Refresh does nothing. Worker results
	 * compare against it to drop stale loads.
	 */
	private String currentTab = "";
	/**
	 * Full list for the current tab, user or system apps despite the name. Each map holds "name",
	 * "package", "icon" with the ApplicationInfo, and "version".
	 */
	private ArrayList<HashMap<String, Object>> systemApps = new ArrayList<>();
	/**
	 * Separate copy of the loaded list that the adapter, getView and the row click handler all
	 * index by list position.
	 */
	private ArrayList<HashMap<String, Object>> filteredSystemApps = new ArrayList<>();
	/**
	 * Package names currently marked. The floating button is shown only while this list is
	 * non-empty, and each action clears it when it finishes.
	 */
	private ArrayList<String> selectedApps = new ArrayList<>();
	/**
	 * Reused for each launch of WebActivity, so its "url" extra is overwritten on every tap.
	 */
	private Intent viewPKG = new Intent();
	
	private FloatingActionButton _fab;
	private Toolbar toolbar;
	private LinearLayout linear1;
	private CardView cardview1;
	private LinearLayout linear2;
	private ImageView imageview1;
	private LinearLayout linear3;
	private ImageView imageview2;
	private TabLayout tablayout1;
	private ProgressBar progressbar1;
	private ListView listview1;
	
	/**
	 * Builder for the action dialog opened by the floating button; Revert below builds the undo
	 * dialog opened by imageview1.
	 */
	private AlertDialog.Builder Setting;
	private AlertDialog.Builder Revert;
	private RequestNetwork net;
	/**
	 * Replaced by each action, and the completion code dismisses whichever dialog this field holds
	 * when it runs.
	 */
	private ProgressDialog progress;
	private RequestNetwork.RequestListener _net_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// The layout must be set before initialize looks up its views.
		setContentView(R.layout.system_apps);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		// initializeLogic runs after initialize because adding the first tab selects it. That
		// fires the listener registered in initialize and starts the first load of user apps.
		initializeLogic();
	}
	
	/**
	 * Binds the views and attaches the listeners. No data is loaded here until a tab is selected.
	 */
	private void initialize(Bundle _savedInstanceState) {
		_fab = findViewById(R.id._fab);
		toolbar = findViewById(R.id.toolbar);
		linear1 = findViewById(R.id.linear1);
		cardview1 = findViewById(R.id.cardview1);
		linear2 = findViewById(R.id.linear2);
		imageview1 = findViewById(R.id.imageview1);
		linear3 = findViewById(R.id.linear3);
		imageview2 = findViewById(R.id.imageview2);
		tablayout1 = findViewById(R.id.tablayout1);
		progressbar1 = findViewById(R.id.progressbar1);
		listview1 = findViewById(R.id.listview1);
		Setting = new AlertDialog.Builder(this);
		Revert = new AlertDialog.Builder(this);
		net = new RequestNetwork(this);
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Each of the three choices follows the same path: pick the list file, turn each
				// valid package line into one shell command, run the commands as one batch, then
				// delete both copies of the list.
				Revert.setTitle("Revert App Settings");
				Revert.setItems(new CharSequence[]{"Restore Hibernated Apps", "Enable Apps", "Reinstall Apps"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						String filePath = null;
						
						if (_which == 0) {
							// The media-folder copy is preferred, and the hidden-folder copy is
							// used only when the first is missing. filePath stays null when
							// neither copy exists.
							if (FileUtil.isExistFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/hibernated.txt")) {
								filePath = "/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/hibernated.txt";
							} else {
								if (FileUtil.isExistFile("/storage/emulated/0/Android/.aplications/hibernated.txt")) {
									filePath = "/storage/emulated/0/Android/.aplications/hibernated.txt";
								}
							}
							if (filePath != null) {
								// The user cannot dismiss this dialog, so each code path below
								// dismisses it itself.
								progress = new ProgressDialog(SystemAppsActivity.this);
								progress.setTitle("Restoring Hibernated Apps, Please Wait...");
								progress.setCancelable(false); progress.setCanceledOnTouchOutside(false);
								progress.show();
								
								final String finalFilePath = filePath;
								// File reading and the shell call run off the UI thread. Every UI
								// change is posted back through a main-looper Handler.
								new Thread(() -> {
									try {
										// For the text "com.a.b\n\nbad name\n", the empty line and
										// the line containing a space both fail the pattern. Only
										// one command, "cmd app_hibernation set-state com.a.b
										// false", is built.
										String[] packages = FileUtil.readFile(finalFilePath).split("\n");
										StringBuilder commandBuilder = new StringBuilder();
										for (String packageName : packages) {
											// Only valid package names are passed to the shell
											if (packageName.trim().matches("[A-Za-z0-9_.]+")) {
												// Each valid line adds one command, so N valid lines
												// give N newline-separated commands in one string.
												commandBuilder.append("cmd app_hibernation set-state ").append(packageName.trim()).append(" false\n");
											}
										}
										// When no line is a valid package there is nothing to run.
										// Both list copies are removed right away and the screen
										// is reset as after a successful run.
										if (commandBuilder.length() == 0) {
											FileUtil.deleteFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/hibernated.txt");
											FileUtil.deleteFile("/storage/emulated/0/Android/.aplications/hibernated.txt");
											new Handler(Looper.getMainLooper()).post(() -> {
												progress.dismiss();
												selectedApps.clear(); _fab.hide();
												((BaseAdapter) listview1.getAdapter()).notifyDataSetChanged();
												// Hibernation leaves the set of installed packages
												// unchanged, so this branch only redraws the rows
												// and rechecks the revert button instead of calling
												// _Refresh.
												_ButtonsView();
											});
											return;
										}
										// The batch is trimmed to drop the final newline and
										// passed as one string. The list files are deleted only
										// inside the callback given to ShizukuShell.
										ShizukuShell shell = new ShizukuShell(commandBuilder.toString().trim(), output -> {
											FileUtil.deleteFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/hibernated.txt");
											FileUtil.deleteFile("/storage/emulated/0/Android/.aplications/hibernated.txt");
											new Handler(Looper.getMainLooper()).post(() -> {
												progress.dismiss();
												selectedApps.clear(); _fab.hide();
												((BaseAdapter) listview1.getAdapter()).notifyDataSetChanged();
												_ButtonsView();
											});
										});
										shell.exec();
									} catch (Exception e) {
										// This path deletes no list file itself. If getMessage
										// returns null, the text reads "Error: null".
										e.printStackTrace();
										new Handler(Looper.getMainLooper()).post(() -> {
											progress.dismiss();
											SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
										});
									}
								}).start();
							} else {
								SketchwareUtil.showMessage(getApplicationContext(), "No hibernated apps found");
							}
							
						} else {
							// Enabling and reinstalling change what the package manager reports,
							// so their completion calls _Refresh, which reloads the current tab
							// and then calls _ButtonsView.
							if (_which == 1) {
								if (FileUtil.isExistFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/disabled.txt")) {
									filePath = "/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/disabled.txt";
								} else {
									if (FileUtil.isExistFile("/storage/emulated/0/Android/.aplications/disabled.txt")) {
										filePath = "/storage/emulated/0/Android/.aplications/disabled.txt";
									}
								}
								if (filePath != null) {
									progress = new ProgressDialog(SystemAppsActivity.this);
									progress.setTitle("Enabling Disabled Apps, Please Wait...");
									progress.setCancelable(false); progress.setCanceledOnTouchOutside(false);
									progress.show();
									
									final String finalFilePath = filePath;
									new Thread(() -> {
										try {
											String[] packages = FileUtil.readFile(finalFilePath).split("\n");
											StringBuilder commandBuilder = new StringBuilder();
											for (String packageName : packages) {
												// Only valid package names are passed to the shell
												if (packageName.trim().matches("[A-Za-z0-9_.]+")) {
													// Each valid line becomes "pm enable --user 0
													// <package>", the reverse of the disable-user
													// command run by the Disable action.
													commandBuilder.append("pm enable --user 0 ").append(packageName.trim()).append("\n");
												}
											}
											if (commandBuilder.length() == 0) {
												FileUtil.deleteFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/disabled.txt");
												FileUtil.deleteFile("/storage/emulated/0/Android/.aplications/disabled.txt");
												new Handler(Looper.getMainLooper()).post(() -> {
													progress.dismiss();
													selectedApps.clear(); _fab.hide();
													_Refresh();
												});
												return;
											}
											ShizukuShell shell = new ShizukuShell(commandBuilder.toString().trim(), output -> {
												FileUtil.deleteFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/disabled.txt");
												FileUtil.deleteFile("/storage/emulated/0/Android/.aplications/disabled.txt");
												new Handler(Looper.getMainLooper()).post(() -> {
													progress.dismiss();
													selectedApps.clear(); _fab.hide();
													_Refresh();
												});
											});
											shell.exec();
										} catch (Exception e) {
											e.printStackTrace();
											new Handler(Looper.getMainLooper()).post(() -> {
												progress.dismiss();
												SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
											});
										}
									}).start();
								} else {
									SketchwareUtil.showMessage(getApplicationContext(), "No disabled apps found");
								}
							} else {
								if (_which == 2) {
									if (FileUtil.isExistFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/uninstalled.txt")) {
										filePath = "/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/uninstalled.txt";
									} else {
										if (FileUtil.isExistFile("/storage/emulated/0/Android/.aplications/uninstalled.txt")) {
											filePath = "/storage/emulated/0/Android/.aplications/uninstalled.txt";
										}
									}
									if (filePath != null) {
										progress = new ProgressDialog(SystemAppsActivity.this);
										progress.setTitle("Reinstalling Uninstalled Apps, Please Wait...");
										progress.setCancelable(false); progress.setCanceledOnTouchOutside(false);
										progress.show();
										
										final String finalFilePath = filePath;
										new Thread(() -> {
											try {
												String[] packages = FileUtil.readFile(finalFilePath).split("\n");
												StringBuilder commandBuilder = new StringBuilder();
												for (String packageName : packages) {
													// Only valid package names are passed to the shell
													if (packageName.trim().matches("[A-Za-z0-9_.]+")) {
														// install-existing is the command used to bring back
														// a package that the Uninstall action removed for
														// user 0.
														commandBuilder.append("cmd package install-existing ").append(packageName.trim()).append("\n");
													}
												}
												if (commandBuilder.length() == 0) {
													FileUtil.deleteFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/uninstalled.txt");
													FileUtil.deleteFile("/storage/emulated/0/Android/.aplications/uninstalled.txt");
													new Handler(Looper.getMainLooper()).post(() -> {
														progress.dismiss();
														selectedApps.clear(); _fab.hide();
														_Refresh();
													});
													return;
												}
												ShizukuShell shell = new ShizukuShell(commandBuilder.toString().trim(), output -> {
													FileUtil.deleteFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/uninstalled.txt");
													FileUtil.deleteFile("/storage/emulated/0/Android/.aplications/uninstalled.txt");
													new Handler(Looper.getMainLooper()).post(() -> {
														progress.dismiss();
														selectedApps.clear(); _fab.hide();
														_Refresh();
													});
												});
												shell.exec();
											} catch (Exception e) {
												e.printStackTrace();
												new Handler(Looper.getMainLooper()).post(() -> {
													progress.dismiss();
													SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
												});
											}
										}).start();
									} else {
										SketchwareUtil.showMessage(getApplicationContext(), "No uninstalled apps found");
									}
								}
							}
						}
					}
				});
				// A fresh dialog is created from the shared builder on each tap, after setTitle
				// and setItems have run again.
				Revert.create().show();
			}
		});
		
		imageview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// With a connection, WebActivity opens with a "url" extra. Without one, a toast is
				// shown and the wireless settings screen opens instead.
				if (SketchwareUtil.isConnected(getApplicationContext())) {
					viewPKG.setClass(getApplicationContext(), WebActivity.class);
					viewPKG.putExtra("url", "https://apps.example/index.html");
					startActivity(viewPKG);
				} else {
					Toast.makeText(getApplicationContext(), "Please connect to the internet to continue", Toast.LENGTH_SHORT).show();
					startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
				}
			}
		});
		
		tablayout1.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				final int _position = tab.getPosition();
				// User Apps Tab
				if (_position == 0) {
					// Both tab positions reset the three lists and hide the button before loading,
					// so a selection made on the other tab cannot be acted on.
					systemApps = new ArrayList<>();
					filteredSystemApps = new ArrayList<>();
					selectedApps = new ArrayList<>();
					_fab.hide();
					
					// Set current tab state
					    currentTab = "1";
					
					// The list stays hidden and the spinner shown until the worker posts its
					// result.
					progressbar1.setVisibility(View.VISIBLE);
					listview1.setVisibility(View.GONE);
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							final ArrayList<HashMap<String, Object>> localApps = new ArrayList<>();
							PackageManager packageManager = getPackageManager();
							// The scan, the label lookups and the version lookups all run on this
							// worker thread and fill only the local list.
							List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
							
							// Keep only non-system apps
							for (ApplicationInfo app : packages) {
								// An app is kept when its FLAG_SYSTEM bit is clear. The system tab
								// applies the same test with the opposite result, so each package
								// appears in exactly one tab.
								if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
									HashMap<String, Object> appDetail = new HashMap<>();
									appDetail.put("name", packageManager.getApplicationLabel(app).toString());
									appDetail.put("package", app.packageName);
									// The ApplicationInfo itself is stored under "icon", and
									// getView turns it into a drawable when the row is drawn.
									appDetail.put("icon", app);
									try {
										// A package whose info lookup throws gets "N/A" as its
										// version.
										appDetail.put("version", packageManager.getPackageInfo(app.packageName, 0).versionName);
									} catch (Exception e) {
										appDetail.put("version", "N/A");
									}
									localApps.add(appDetail);
								}
							}
							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The finished list replaces the fields on the UI thread, and
									// the adapter receives a separate copy as its filtered list. A
									// load whose tab is no longer selected is dropped.
									if (!currentTab.equals("1")) return;
									systemApps = localApps;
									filteredSystemApps = new ArrayList<>(localApps);
									progressbar1.setVisibility(View.GONE);
									listview1.setVisibility(View.VISIBLE);
									listview1.setAdapter(new Listview1Adapter(filteredSystemApps));
									((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
								}
							});
						}
					}).start();
				}
				
				// System Apps Tab
				if (_position == 1) {
					systemApps = new ArrayList<>();
					filteredSystemApps = new ArrayList<>();
					selectedApps = new ArrayList<>();
					_fab.hide();
					
					// Set current tab state
					    currentTab = "2";
					
					progressbar1.setVisibility(View.VISIBLE);
					listview1.setVisibility(View.GONE);
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							final ArrayList<HashMap<String, Object>> localApps = new ArrayList<>();
							PackageManager packageManager = getPackageManager();
							List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
							
							// Keep only system apps
							for (ApplicationInfo app : packages) {
								if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
									HashMap<String, Object> appDetail = new HashMap<>();
									appDetail.put("name", packageManager.getApplicationLabel(app).toString());
									appDetail.put("package", app.packageName);
									appDetail.put("icon", app);
									try {
										appDetail.put("version", packageManager.getPackageInfo(app.packageName, 0).versionName);
									} catch (Exception e) {
										appDetail.put("version", "N/A");
									}
									localApps.add(appDetail);
								}
							}
							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!currentTab.equals("2")) return;
									systemApps = localApps;
									filteredSystemApps = new ArrayList<>(localApps);
									progressbar1.setVisibility(View.GONE);
									listview1.setVisibility(View.VISIBLE);
									listview1.setAdapter(new Listview1Adapter(filteredSystemApps));
									((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
								}
							});
						}
					}).start();
				}
			}
			// Unselect and reselect do nothing, so tapping the current tab again does not reload
			// it.
			@Override
			public void onTabUnselected(TabLayout.Tab _tab) {
			}
			@Override
			public void onTabReselected(TabLayout.Tab _tab) {
			}
		});
		
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
				// Example: with nothing selected, tapping a row shows the button and adds its
				// package. Tapping the same row again removes it, the list is empty, and the
				// button hides.
				if (selectedApps.size() == 0) {
					_fab.show();
				}
				// The row position indexes filteredSystemApps, which matches the adapter's list
				// because each adapter created here is built on that same list.
				String packageName = filteredSystemApps.get(_position).get("package").toString();
				if (selectedApps.contains(packageName)) {
					selectedApps.remove(packageName);
				} else {
					selectedApps.add(packageName);
				}
				if (selectedApps.size() == 0) {
					_fab.hide();
				}
				((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
			}
		});
		
		_fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The three actions share one shape: read the existing list file, run one command
				// per selected package, add each package to the list text, and write that text to
				// both storage paths.
				Setting.setTitle("App Settings");
				Setting.setItems(new CharSequence[]{"Hibernate", "Disable", "Uninstall"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						if (_which == 0) {
							progress = new ProgressDialog(SystemAppsActivity.this);
							progress.setTitle("Hibernating Apps, Please Wait...");
							progress.setCancelable(false); progress.setCanceledOnTouchOutside(false);
							progress.show();
							
							new Thread(() -> {
								try {
									StringBuilder fileContent = new StringBuilder();
									// The media-folder copy is read first, and the hidden copy
									// only when the first is missing. If neither exists, the list
									// starts empty.
									if (FileUtil.isExistFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/hibernated.txt")) {
										fileContent.append(FileUtil.readFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/hibernated.txt"));
									} else if (FileUtil.isExistFile("/storage/emulated/0/Android/.aplications/hibernated.txt")) {
										fileContent.append(FileUtil.readFile("/storage/emulated/0/Android/.aplications/hibernated.txt"));
									}
									
									for (int j = 0; j < selectedApps.size(); j++) {
										// Each package gets its own ShizukuShell call with a null
										// callback, so no output is handled for these commands.
										new ShizukuShell("cmd app_hibernation set-state ".concat(selectedApps.get(j).concat(" true")), null).exec();
										// A package is appended only when no line of the
										// accumulated text is its name, so repeated runs do not
										// duplicate lines.
										if (!Arrays.asList(fileContent.toString().split("\n")).contains(selectedApps.get(j))) {
											// For existing text "com.a\n" and a selection of com.a
											// and com.b, the split gives [com.a]. Only com.b is
											// added, giving "com.a\ncom.b\n".
											fileContent.append(selectedApps.get(j)).append("\n");
										}
									}
									
									// The same text is written to both paths, so either copy can
									// serve the revert dialog and the button check.
									FileUtil.writeFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/hibernated.txt", fileContent.toString());
									FileUtil.writeFile("/storage/emulated/0/Android/.aplications/hibernated.txt", fileContent.toString());
									
									new Handler(Looper.getMainLooper()).post(() -> {
										progress.dismiss();
										selectedApps.clear(); _fab.hide();
										((BaseAdapter) listview1.getAdapter()).notifyDataSetChanged();
										// Hibernation leaves the installed list unchanged, so only
										// the rows and the revert button are updated.
										_ButtonsView();
									});
								} catch (Exception e) {
									// The writes come after the loop, so when an exception occurs,
									// none of the packages processed before it are written to
									// either list file.
									e.printStackTrace();
									new Handler(Looper.getMainLooper()).post(() -> {
										progress.dismiss();
										SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
									});
								}
							}).start();
						} else if (_which == 1) {
							progress = new ProgressDialog(SystemAppsActivity.this);
							progress.setTitle("Disabling Apps, Please Wait...");
							progress.setCancelable(false); progress.setCanceledOnTouchOutside(false);
							progress.show();
							
							new Thread(() -> {
								try {
									StringBuilder fileContent = new StringBuilder();
									if (FileUtil.isExistFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/disabled.txt")) {
										fileContent.append(FileUtil.readFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/disabled.txt"));
									} else if (FileUtil.isExistFile("/storage/emulated/0/Android/.aplications/disabled.txt")) {
										fileContent.append(FileUtil.readFile("/storage/emulated/0/Android/.aplications/disabled.txt"));
									}
									
									for (int j = 0; j < selectedApps.size(); j++) {
										// The disable-user command for user 0 is recorded in
										// disabled.txt and undone by "pm enable --user 0" in the
										// revert dialog.
										new ShizukuShell("pm disable-user --user 0 ".concat(selectedApps.get(j)), null).exec();
										if (!Arrays.asList(fileContent.toString().split("\n")).contains(selectedApps.get(j))) {
											fileContent.append(selectedApps.get(j)).append("\n");
										}
									}
									
									FileUtil.writeFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/disabled.txt", fileContent.toString());
									FileUtil.writeFile("/storage/emulated/0/Android/.aplications/disabled.txt", fileContent.toString());
									
									new Handler(Looper.getMainLooper()).post(() -> {
										progress.dismiss();
										selectedApps.clear(); _fab.hide();
										// _Refresh reloads the current tab so that it shows the
										// package manager's state after the commands, then
										// rechecks the revert button.
										_Refresh();
									});
								} catch (Exception e) {
									e.printStackTrace();
									new Handler(Looper.getMainLooper()).post(() -> {
										progress.dismiss();
										SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
									});
								}
							}).start();
						} else if (_which == 2) {
							progress = new ProgressDialog(SystemAppsActivity.this);
							progress.setTitle("Uninstalling Apps, Please Wait...");
							progress.setCancelable(false); progress.setCanceledOnTouchOutside(false);
							progress.show();
							
							new Thread(() -> {
								try {
									StringBuilder fileContent = new StringBuilder();
									if (FileUtil.isExistFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/uninstalled.txt")) {
										fileContent.append(FileUtil.readFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/uninstalled.txt"));
									} else if (FileUtil.isExistFile("/storage/emulated/0/Android/.aplications/uninstalled.txt")) {
										fileContent.append(FileUtil.readFile("/storage/emulated/0/Android/.aplications/uninstalled.txt"));
									}
									
									for (int j = 0; j < selectedApps.size(); j++) {
										// The name recorded in uninstalled.txt is what the
										// Reinstall choice later replays with install-existing.
										new ShizukuShell("pm uninstall --user 0 ".concat(selectedApps.get(j)), null).exec();
										if (!Arrays.asList(fileContent.toString().split("\n")).contains(selectedApps.get(j))) {
											fileContent.append(selectedApps.get(j)).append("\n");
										}
									}
									
									FileUtil.writeFile("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications/uninstalled.txt", fileContent.toString());
									FileUtil.writeFile("/storage/emulated/0/Android/.aplications/uninstalled.txt", fileContent.toString());
									
									new Handler(Looper.getMainLooper()).post(() -> {
										progress.dismiss();
										selectedApps.clear(); _fab.hide();
										_Refresh();
									});
								} catch (Exception e) {
									e.printStackTrace();
									new Handler(Looper.getMainLooper()).post(() -> {
										progress.dismiss();
										SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
									});
								}
							}).start();
						}
					}
				});
				Setting.create().show();
			}
		});
		
		_net_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
			}
			@Override
			public void onErrorResponse(String _tag, String _message) {
			}
		};
	}
	
	/**
	 * Styles the toolbar, adds the two tabs, styles the card, and sets the revert button's
	 * starting visibility.
	 */
	private void initializeLogic() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The navigation icon exists once the up button has been enabled, so this tint must follow
		// the calls above.
		toolbar.getNavigationIcon().setTint(0xFF000000);
		toolbar.setTitleTextColor(0xFF000000);
		setTitle("App Manager");
		
		// Adding the first tab to an empty TabLayout selects it, which calls onTabSelected with
		// position 0 and starts loading user apps.
		tablayout1.addTab(tablayout1.newTab().setText("User Apps"));
		tablayout1.addTab(tablayout1.newTab().setText("System Apps"));
		// The button starts hidden until a row is selected.
		_fab.hide();
		_fab.setColorFilter(0xFFFFFFFF);
		// The anonymous subclass lets one expression set a corner radius of 25 px (0x19), a stroke
		// width of 2 px, and the stroke and fill colours before returning itself.
		cardview1.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) {
				this.setCornerRadius(radius);
				this.setStroke(strokeWidth, strokeColor);
				this.setColor(fillColor);
				return this;
			}
		}.getIns(0x19, 0x02, 0xFFB3E5FC, 0xFFECEFF1));
		
		// These two directories hold the saved lists. The revert button is shown when either one
		// contains at least one entry, whether a file or a subfolder.
		File mediaListsDir = new File("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications");
		File hiddenListsDir = new File("/storage/emulated/0/Android/.aplications");
		
		boolean hasData = false;
		
		if (mediaListsDir.exists() && mediaListsDir.isDirectory()) {
			File[] files = mediaListsDir.listFiles();
			// listFiles returns null on an I/O error, and that case is treated like an empty
			// directory.
			if (files != null && files.length > 0) {
				hasData = true;
			}
		}
		
		if (!hasData && hiddenListsDir.exists() && hiddenListsDir.isDirectory()) {
			File[] files = hiddenListsDir.listFiles();
			if (files != null && files.length > 0) {
				hasData = true;
			}
		}
		
		// Set visibility based on data existence
		if (hasData) {
			linear3.setVisibility(View.VISIBLE);
			imageview1.setVisibility(View.VISIBLE);
		} else {
			linear3.setVisibility(View.GONE);
			imageview1.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem _item) {
		int _id = _item.getItemId();
		String _title = (String) _item.getTitle();
		// The toolbar's up arrow closes this activity. All items still go to the default handling
		// afterwards.
		if (_item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(_item);
	}
	
	/**
	 * Runs the same directory check as initializeLogic on a worker thread and posts the result, so
	 * any completion path can call it. After a revert deletes the list files, it hides the button
	 * once no entries remain in either directory.
	 */
	public void _ButtonsView() {
		new Thread(() -> {
			File mediaListsDir = new File("/storage/emulated/0/Android/media/com.drarovex.manager/Aplications");
			File hiddenListsDir = new File("/storage/emulated/0/Android/.aplications");
			boolean hasData = false;
			if (mediaListsDir.exists() && mediaListsDir.isDirectory()) {
				File[] files = mediaListsDir.listFiles();
				if (files != null && files.length > 0) {
					hasData = true;
				}
			}
			if (!hasData && hiddenListsDir.exists() && hiddenListsDir.isDirectory()) {
				File[] files = hiddenListsDir.listFiles();
				if (files != null && files.length > 0) {
					hasData = true;
				}
			}
			
			// The result is copied into an effectively final local so the lambda can capture it.
			boolean finalHasData = hasData;
			runOnUiThread(() -> {
				if (finalHasData) {
					linear3.setVisibility(View.VISIBLE);
					imageview1.setVisibility(View.VISIBLE);
				} else {
					linear3.setVisibility(View.GONE);
					imageview1.setVisibility(View.GONE);
				}
			});
		}).start();
	}
	
	
	/**
	 * Reloads the tab named by currentTab with the same steps as onTabSelected. When currentTab is
	 * still empty, neither branch runs, so nothing loads and _ButtonsView is not called.
	 */
	public void _Refresh() {
		
		// Refresh based on current tab
			if (currentTab.equals("1")) {
				systemApps = new ArrayList<>();
				filteredSystemApps = new ArrayList<>();
				selectedApps = new ArrayList<>();
				_fab.hide();
				progressbar1.setVisibility(View.VISIBLE);
				listview1.setVisibility(View.GONE);
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						final ArrayList<HashMap<String, Object>> localApps = new ArrayList<>();
						PackageManager packageManager = getPackageManager();
						List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
						for (ApplicationInfo app : packages) {
							if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
								HashMap<String, Object> appDetail = new HashMap<>();
								appDetail.put("name", packageManager.getApplicationLabel(app).toString());
								appDetail.put("package", app.packageName);
								appDetail.put("icon", app);
								try {
									appDetail.put("version", packageManager.getPackageInfo(app.packageName, 0).versionName);
								} catch (Exception e) {
									appDetail.put("version", "N/A");
								}
								localApps.add(appDetail);
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A load whose tab is no longer selected leaves the list alone.
								if (currentTab.equals("1")) {
									systemApps = localApps;
									filteredSystemApps = new ArrayList<>(localApps);
									progressbar1.setVisibility(View.GONE);
									listview1.setVisibility(View.VISIBLE);
									listview1.setAdapter(new Listview1Adapter(filteredSystemApps));
									((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
								}
								// _ButtonsView runs even when the load is dropped, so the revert
								// button is rechecked after every action that refreshes.
								_ButtonsView();
							}
						});
					}
				}).start();
			} else if (currentTab.equals("2")) {
				systemApps = new ArrayList<>();
				filteredSystemApps = new ArrayList<>();
				selectedApps = new ArrayList<>();
				_fab.hide();
				progressbar1.setVisibility(View.VISIBLE);
				listview1.setVisibility(View.GONE);
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						final ArrayList<HashMap<String, Object>> localApps = new ArrayList<>();
						PackageManager packageManager = getPackageManager();
						List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
						for (ApplicationInfo app : packages) {
							if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
								HashMap<String, Object> appDetail = new HashMap<>();
								appDetail.put("name", packageManager.getApplicationLabel(app).toString());
								appDetail.put("package", app.packageName);
								appDetail.put("icon", app);
								try {
									appDetail.put("version", packageManager.getPackageInfo(app.packageName, 0).versionName);
								} catch (Exception e) {
									appDetail.put("version", "N/A");
								}
								localApps.add(appDetail);
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A load whose tab is no longer selected leaves the list alone.
								if (currentTab.equals("2")) {
									systemApps = localApps;
									filteredSystemApps = new ArrayList<>(localApps);
									progressbar1.setVisibility(View.GONE);
									listview1.setVisibility(View.VISIBLE);
									listview1.setAdapter(new Listview1Adapter(filteredSystemApps));
									((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
								}
								_ButtonsView();
							}
						});
					}
				}).start();
			}
	}
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		// Fills a two-slot array with the view's window coordinates; index 0 is x and index 1 is
		// y.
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
	 * Draws one row per map. getCount uses the list passed in, while getView reads the activity's
	 * filteredSystemApps, which is the same list for every adapter created here.
	 */
	public class Listview1Adapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Listview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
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
			// The position doubles as the id, so ids do not follow a package across reloads.
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = getLayoutInflater();
			View _view = _v;
			// A recycled row view is reused. A new one is inflated only when none is passed in,
			// and it is not attached to the container.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.cus, null);
			}
			
			final LinearLayout linear = _view.findViewById(R.id.linear);
			ImageView icon = _view.findViewById(R.id.icon);
			final LinearLayout linear_a = _view.findViewById(R.id.linear_a);
			TextView text_name = _view.findViewById(R.id.text_name);
			TextView text_package = _view.findViewById(R.id.text_package);
			TextView text_version = _view.findViewById(R.id.text_version);
			
			// Data population for all apps
			if (_position < filteredSystemApps.size()) {
				HashMap<String, Object> itemData = filteredSystemApps.get(_position);
				
				icon = _view.findViewById(R.id.icon);
				text_name = _view.findViewById(R.id.text_name);
				text_package = _view.findViewById(R.id.text_package);
				text_version = _view.findViewById(R.id.text_version);
				
				// App icon
				try {
					// The stored ApplicationInfo is turned into a drawable here. If that throws,
					// the platform's default app icon is used.
					icon.setImageDrawable(getPackageManager().getApplicationIcon((ApplicationInfo)itemData.get("icon")));
				} catch (Exception e) {
					icon.setImageResource(android.R.drawable.sym_def_app_icon);
				}
				
				// Text assignments
				text_name.setText(itemData.get("name").toString());
				text_package.setText(itemData.get("package").toString());
				// A package without a version name shows "N/A", as one whose info cannot be read.
				text_version.setText(java.util.Objects.toString(itemData.get("version"), "N/A"));
				
				// Selection
				String packageName = itemData.get("package").toString();
				// Both branches set the background, because a recycled row could otherwise keep
				// the highlight of the package it showed before.
				if (selectedApps.contains(packageName)) {
					_view.setBackgroundColor(0xFFE3F2FD);
				} else {
					_view.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			
			return _view;
		}
	}
}
