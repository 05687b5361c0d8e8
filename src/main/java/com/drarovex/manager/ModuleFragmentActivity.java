/*
 * Lists installed modules from preferences keyed by slot number, installs new ones from picked zip
 * files, and lets each row switch a module on or off or remove it. Each module has a numbered
 * slot: a "nMOD" key, per-slot keys such as route, name and status, and a directory holding
 * system-sh scripts, an optional web-ui folder and a background image. The list is rebuilt the
 * same way in initializeLogic and onResume. modulesList is the list the adapter holds, so toggling
 * and removal edit it in place. Shell work runs through ShizukuShell on a new thread, and UI
 * updates are posted back to the main looper.
 */
package com.drarovex.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ModuleFragmentActivity extends Fragment {
	
	/**
	 * Request code for the zip picker; onActivityResult only handles results carrying this code.
	 */
	public final int REQ_CD_SELECTMODULEZIP = 101;
	
	/**
	 * Holds the same list object the current adapter holds, so edits made here by toggling or
	 * removal show up after notifyDataSetChanged. Each rebuild replaces it with a new list.
	 */
	private ArrayList<HashMap<String, Object>> modulesList = new ArrayList<>();
	
	private LinearLayout linearINSTALL;
	private LinearLayout linear2;
	private LinearLayout linear41;
	private LinearLayout linear40;
	private ListView listview1;
	private ImageView imageview9;
	private TextView textview1;
	private ImageView imageview11;
	private TextView textview35;
	private ImageView imageview10;
	private TextView textview34;
	
	private SharedPreferences prefs;
	private double number = 0;
	private AlertDialog.Builder confirm;
	private ProgressDialog install;
	private ProgressDialog uninstall;
	/**
	 * Install state set in onActivityResult. The CANCEL handler and the catch read ModuleNumber
	 * when they run, so it holds the slot reserved by the latest selection.
	 */
	private String ZipPath = "";
	private String Execute = "";
	private String Data = "";
	private String ModuleNumber = "";
	private String ZipName = "";
	/**
	 * One Intent object is reused by the native-module button, the install OK button and every
	 * row's web button, so an extra put on it by one stays on it for the others.
	 */
	private Intent i = new Intent();
	/**
	 * Set up in initialize for zip files with multiple selection allowed.
	 */
	private Intent SelectModuleZip = new Intent(Intent.ACTION_GET_CONTENT);
	private Intent downMOD = new Intent();
	
	@Override
	@NonNull
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View _view = inflater.inflate(R.layout.module_fragment, container, false);
		// initialize must run before initializeLogic, because the latter uses the views and prefs
		// it binds.
		initialize(savedInstanceState, _view);
		FirebaseApp.initializeApp(getContext());
		initializeLogic();
		return _view;
	}
	
	private void initialize(Bundle savedInstanceState, View _view) {
		linearINSTALL = _view.findViewById(R.id.linearINSTALL);
		linear2 = _view.findViewById(R.id.linear2);
		linear41 = _view.findViewById(R.id.linear41);
		linear40 = _view.findViewById(R.id.linear40);
		listview1 = _view.findViewById(R.id.listview1);
		imageview9 = _view.findViewById(R.id.imageview9);
		textview1 = _view.findViewById(R.id.textview1);
		imageview11 = _view.findViewById(R.id.imageview11);
		textview35 = _view.findViewById(R.id.textview35);
		imageview10 = _view.findViewById(R.id.imageview10);
		textview34 = _view.findViewById(R.id.textview34);
		// Every module key is read from and written to this one private preferences file.
		prefs = getContext().getSharedPreferences("s", Activity.MODE_PRIVATE);
		SelectModuleZip.setType("application/zip");
		SelectModuleZip.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		confirm = new AlertDialog.Builder(getActivity());
		
		linear2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				startActivityForResult(SelectModuleZip, REQ_CD_SELECTMODULEZIP);
			}
		});
		
		linear41.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Opens the store page in WebActivity only when online. Otherwise it shows a toast
				// and opens the wireless settings.
				if (SketchwareUtil.isConnected(getContext().getApplicationContext())) {
					{
						downMOD.setClass(getContext().getApplicationContext(), WebActivity.class);
						downMOD.putExtra("url", "https://addon-store.example");
						startActivity(downMOD);
					}
				} else {
					Toast.makeText(getContext().getApplicationContext(), "Please connect to the internet to continue", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		
		linear40.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				i.setClass(getContext().getApplicationContext(), NativeModuleActivity.class);
				startActivity(i);
			}
		});
	}
	
	private void initializeLogic() {
		// An anonymous GradientDrawable subclass whose getIns sets corner radius 20, a 5px stroke
		// and a fill colour, then returns itself so the style fits in one expression.
		linear2.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				setCornerRadius(a);
				setStroke(b, c);
				setColor(d);
				return this;
			}
		}.getIns(20, 5, 0xFF448AFF, 0xFFF4F7FA));
		linear41.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				setCornerRadius(a);
				setStroke(b, c);
				setColor(d);
				return this;
			}
		}.getIns(20, 5, 0xFF448AFF, 0xFFF4F7FA));
		{
			// Walks slots upward from 1. A missing "nMOD" key tolerates a gap: the next ten
			// numbers are checked and the scan jumps to the first one present, or stops if none
			// is. Example: with 1MOD, 2MOD and 9MOD set, the scan at 3 checks 4 to 13 and resumes
			// at 9, then at 10 finds nothing in 11 to 20 and stops.
			ArrayList<HashMap<String, Object>> _list = new ArrayList<>();
			int i = 1;
			outerLoop:
			while (true) {
				String MOD = i + "MOD";
				if (!prefs.contains(MOD)) {
					int j = i + 1;
					for (; j <= i + 10; j++) {
						if (prefs.contains(j + "MOD")) {
							i = j;
							continue outerLoop;
						}
					}
					break;
				}
				String moduleId = String.valueOf(i);
				String path = prefs.getString("route" + moduleId, "");
				// A slot appears in the list only if its stored route path exists on disk. Missing
				// metadata falls back to the defaults below.
				if (FileUtil.isExistFile(path)) {
					HashMap<String, Object> map = new HashMap<>();
					map.put("number", moduleId);
					map.put("name", prefs.getString("name" + moduleId, "Unknown Module"));
					map.put("version", prefs.getString("versionAuthor" + moduleId, "v1.0"));
					map.put("description", prefs.getString("Description" + moduleId, "No description"));
					map.put("status", prefs.getString("status" + moduleId, ""));
					// The row's web button is shown only when the module's web-ui directory
					// exists.
					map.put("hasWebUi", FileUtil.isExistFile("/storage/emulated/0/Android/media/com.drarovex.manager/modules/" + moduleId + "/web-ui/"));
					_list.add(map);
				}
				i++;
			}
			// A new adapter is built on every refresh, so the list always reflects the current
			// preferences and files. The switch and Remove read the same list.
			modulesList = _list;
			listview1.setAdapter(new Listview1Adapter(_list));
			((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		switch (_requestCode) {
			case REQ_CD_SELECTMODULEZIP:
			if ((_resultCode == Activity.RESULT_OK)) {
				// A multiple selection arrives as clip data, and a single file arrives as getData.
				ArrayList<String> _filePath = new ArrayList<>();
				if ((_data != null)) {
					if (_data.getClipData() != null) {
						for (int _index = 0; _index < _data.getClipData().getItemCount(); _index++) {
							ClipData.Item _item = _data.getClipData().getItemAt(_index);
							_filePath.add(FileUtil.convertUriToFilePath(getContext().getApplicationContext(), _item.getUri()));
						}
					}
					else {
						_filePath.add(FileUtil.convertUriToFilePath(getContext().getApplicationContext(), _data.getData()));
					}
				}
				
						// Only the first picked file is installed, even when several were
						// selected.
						ZipPath = _filePath.get(0);
								//Looking for the first free slot (1MOD, 2MOD, ...)
				int slot = 1;
				// Takes the lowest slot whose "nMOD" value is empty or absent, so slots freed by
				// removal are reused. Example: with 1MOD and 3MOD occupied, the module gets slot
				// 2.
				while (true) {
					String modKey = slot + "MOD";
					String modStatus = prefs.getString(modKey, "");
					if (modStatus.isEmpty()) {
						ModuleNumber = String.valueOf(slot);
										// Each slot's directory has system-sh for ON.sh and
										// OFF.sh, and meta-info.
										String ROUTE = "/storage/emulated/0/Android/media/com.drarovex.manager/modules/" + ModuleNumber + "/";
						Execute = ROUTE + "system-sh/";
						Data = ROUTE + "meta-info/";
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("route" + ModuleNumber, ROUTE);
						// These install keys are global rather than per slot, so they describe
						// only the latest pending install.
						editor.putString("patchZIP", ZipPath);
						editor.putString("ExecutePatch", Execute);
						editor.putString("DataInfo", Data);
						editor.putString("NumberM", ModuleNumber);
						// The slot is reserved before the user confirms. The CANCEL handler and the
						// catch below undo exactly these keys, so the lists must stay in sync.
						editor.putString(ModuleNumber + "MOD", "occupied");
						editor.apply();
											try {
							// getName keeps the last path segment, for example "foo.zip" from a
							// full path. It is shown in the dialog.
							ZipName = new File(ZipPath).getName();
							
							//Confirmation dialog
							confirm = new AlertDialog.Builder(getActivity());
							confirm.setTitle("Install Confirmation");
							confirm.setMessage("Install module " + ZipName + "?");
							
							confirm.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// OK leaves the slot reserved and the install keys in place
									// for ZipModuleExitActivity.
									i.setClass(getContext().getApplicationContext(), ZipModuleExitActivity.class);
									startActivity(i);
								}
							});
							
							confirm.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//On cancel, release the reserved slot
									SharedPreferences.Editor editor = prefs.edit();
									// Removes the same keys written above, so the slot counts as
									// free again for the next search.
									editor.remove("route" + ModuleNumber);
									editor.remove("patchZIP");
									editor.remove("ExecutePatch");
									editor.remove("DataInfo");
									editor.remove("NumberM");
									editor.remove(ModuleNumber + "MOD");
									editor.apply();
								}
							});
							
							AlertDialog alert = confirm.create();
							// Neither touches outside nor the back key close it, so one of the
							// buttons always runs and a cancel releases the reserved slot.
							alert.setCancelable(false);
							alert.show();
						} catch (Exception e) {
							// A path that cannot be resolved releases the reserved slot, as CANCEL does.
							prefs.edit().remove("route" + ModuleNumber).remove("patchZIP").remove("ExecutePatch").remove("DataInfo").remove("NumberM").remove(ModuleNumber + "MOD").apply();
							SketchwareUtil.showMessage(getContext().getApplicationContext(), "Error: the selected file cannot be opened");
						}
						break;
					}
					slot++;
				}
			}
			
			// Ends the request-code case; other request codes fall through to default and are
			// ignored.
			break;
			default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		// Rebuilds the list each time the fragment returns, so modules installed or changed in
		// other activities appear. Only linear2's background is reapplied here.
		super.onResume();
		linear2.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				setCornerRadius(a);
				setStroke(b, c);
				setColor(d);
				return this;
			}
		}.getIns(20, 5, 0xFF448AFF, 0xFFF4F7FA));
		{
			// Same slot scan as in initializeLogic, with the same ten-slot gap tolerance and
			// existence check.
			ArrayList<HashMap<String, Object>> _list = new ArrayList<>();
			int i = 1;
			outerLoop:
			while (true) {
				String MOD = i + "MOD";
				if (!prefs.contains(MOD)) {
					int j = i + 1;
					for (; j <= i + 10; j++) {
						if (prefs.contains(j + "MOD")) {
							i = j;
							continue outerLoop;
						}
					}
					break;
				}
				String moduleId = String.valueOf(i);
				String path = prefs.getString("route" + moduleId, "");
				if (FileUtil.isExistFile(path)) {
					HashMap<String, Object> map = new HashMap<>();
					map.put("number", moduleId);
					map.put("name", prefs.getString("name" + moduleId, "Unknown Module"));
					map.put("version", prefs.getString("versionAuthor" + moduleId, "v1.0"));
					map.put("description", prefs.getString("Description" + moduleId, "No description"));
					map.put("status", prefs.getString("status" + moduleId, ""));
					map.put("hasWebUi", FileUtil.isExistFile("/storage/emulated/0/Android/media/com.drarovex.manager/modules/" + moduleId + "/web-ui/"));
					_list.add(map);
				}
				i++;
			}
			modulesList = _list;
			listview1.setAdapter(new Listview1Adapter(_list));
			((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
		}
	}
	
	
	
	
	
	/**
	 * Extracts every entry into location and skips any whose resolved path falls outside it. An
	 * IOException is printed and ends extraction at that entry, leaving the files already written.
	 */
	public void _UnZip(final String zipFilePath, final String location) {
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFilePath))) {
			File f = new File(location);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				String path = ze.getName();
				
				// Rejects entries such as "../x" that resolve outside the target directory.
				if (!isInside(f, path))
				    continue;
				
				// Parent directories are created before a file entry is written, because an
				// archive may hold file entries without separate directory entries.
				if (ze.isDirectory()) {
					mkdirs(f, path);
				}
				else {
					String dirs = dirpart(path);
					
					if (dirs != null)
					    mkdirs(f, dirs);
					
					// Reads from the stream positioned at the current entry, so the copy ends at
					// the end of that entry.
					extractFile(zin, f, path);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies in 4096-byte chunks until read returns -1. An existing file at the path is
	 * overwritten.
	 */
	private static void extractFile(ZipInputStream in, File outdir, String path) throws IOException {
		byte[] buffer = new byte[4096];
		try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(outdir, path)))) {
			int count = -1;
			while ((count = in.read(buffer)) != -1)
			    out.write(buffer, 0, count);
		}
	}
	
	/**
	 * Compares canonical paths. Adding a trailing separator to the prefix stops a sibling such as
	 * "/m/10" from matching the base "/m/1".
	 */
	private static boolean isInside(File outdir, String path) throws IOException {
		String base = new File(outdir, "").getCanonicalPath();
		String target = new File(outdir, path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
	private static void mkdirs(File outdir, String path) {
		File d = new File(outdir, path);
		if (!d.exists())
		    d.mkdirs();
	}
	
	/**
	 * Returns the text before the last separator, or null for a top-level name. For example,
	 * "a/b/c.txt" gives "a/b".
	 */
	private static String dirpart(String path) {
		int s = path.lastIndexOf(File.separatorChar);
		return s == -1 ? null : path.substring(0, s);
	}
	
	/**
	 * Called from the switch's click listener, after the switch has already flipped, so isChecked
	 * is the requested state. It is compared with the stored status, where a missing status counts
	 * as on.
	 */
	public void _ActivateAndDeactivateConfig(final Switch _switch, final String _moduleNumber, final View _viewToToggle) {
		final boolean isChecked = _switch.isChecked();
		// A module without a stored status counts as "installed", as getView shows it.
		String currentStatus = prefs.getString("status" + _moduleNumber, "installed");
		
		// Both "installed" and "active" count as on
		boolean isOn = currentStatus.equals("installed") || currentStatus.equals("active");
		
		// If the action matches the current state, don't do anything.
		if (isChecked && isOn)
		    return;
		// Returning early leaves the switch as the user set it and runs no script.
		if (!isChecked && !isOn)
		    return;
		
		final String actionTitle = isChecked ? "Activating Module" : "Deactivating Module";
		final String actionMsg = isChecked ? "Activating module. Please wait..." : "Deactivating module. Please wait...";
		// Turning on runs ON.sh and stores "active". Turning off runs OFF.sh and stores
		// "inactive".
		final String scriptToRun = isChecked ? "ON.sh" : "OFF.sh";
		final String targetStatus = isChecked ? "active" : "inactive";
		
		// Progress dialog while the script runs
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(actionTitle);
		progressDialog.setMessage(actionMsg);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		
		// The work starts on a new thread, so the dialog, switch and views are updated through
		// this main-looper handler.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		
		new Thread(() -> {
			try {
				String scriptPath = String.format("/storage/emulated/0/Android/media/com.drarovex.manager/modules/%s/system-sh/%s", 
					_moduleNumber, scriptToRun);
				
				// The result is not inspected: once the callback fires, the target status is
				// stored and the UI updated.
				new ShizukuShell("sh " + scriptPath, result -> {
					mainHandler.post(() -> {
						if (progressDialog != null && progressDialog.isShowing())
						    progressDialog.dismiss();
						
						// commit writes synchronously, so getView reads the new status on the next
						// redraw.
						prefs.edit().putString("status" + _moduleNumber, targetStatus).commit();
						
						if (_viewToToggle != null) {
							_viewToToggle.setEnabled(isChecked);
							_viewToToggle.setAlpha(isChecked ? 1.0f : 0.5f);
						}
						
						_switch.setChecked(isChecked);
						
						// Keeps the row map in step with preferences. The return only ends this
						// posted runnable.
						for (int i = 0; i < modulesList.size(); i++) {
							if (modulesList.get(i).get("number").toString().equals(_moduleNumber)) {
								modulesList.get(i).put("status", targetStatus);
								return;
							}
						}
					});
				}).exec();
				
			} catch (Exception e) {
				// If starting the shell throws, the switch is flipped back and the stored status
				// is left unchanged.
				mainHandler.post(() -> {
					if (progressDialog != null && progressDialog.isShowing())
					    progressDialog.dismiss();
					// Revert if it fails
					_switch.setChecked(!isChecked);
				});
				e.printStackTrace();
			}
		}).start();
	}
	
	/**
	 * Runs the module's OFF.sh, then, in the callback, clears the slot's keys, deletes its
	 * directory and drops the row. sp is the fragment's prefs when called from a row.
	 */
	public void _Remove(final SharedPreferences sp, final String _moduleNumber, final View _viewToDelete) {
		// Loading spinner while the module is removed
		uninstall = new ProgressDialog(getActivity());
		uninstall.setTitle("Removing Module");
		uninstall.setMessage("Removing module. Please wait...");
		uninstall.setCanceledOnTouchOutside(false);
		uninstall.setCancelable(false);
		uninstall.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		uninstall.show();
		
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		
		new Thread(() -> {
			try {
				String offScript = String.format("/storage/emulated/0/Android/media/com.drarovex.manager/modules/%s/system-sh/OFF.sh", _moduleNumber);
				String modulePath = String.format("/storage/emulated/0/Android/media/com.drarovex.manager/modules/%s", _moduleNumber);
				
				new ShizukuShell("sh " + offScript, result -> {
					mainHandler.post(() -> {
						// Clear the module's keys and files to free its slot
						String[] keysToClear = {
							"route" + _moduleNumber, "status" + _moduleNumber, "name" + _moduleNumber,
							"versionAuthor" + _moduleNumber, "Description" + _moduleNumber,
							"Execute" + _moduleNumber, "Data" + _moduleNumber, _moduleNumber + "MOD"
						};
						SharedPreferences.Editor editor = sp.edit();
						for (String key : keysToClear) {
							editor.remove(key);
						}
						editor.apply();
						// Deleting the directory also makes the slot's route fail the existence
						// check, so a later rebuild skips it.
						FileUtil.deleteFile(modulePath);
						
						// Removes the first row with this number from the shared list, then
						// redraws through the adapter that holds it.
						for (int i = 0; i < modulesList.size(); i++) {
							if (modulesList.get(i).get("number").toString().equals(_moduleNumber)) {
								modulesList.remove(i);
								break;
							}
						}
						((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
						
						if (uninstall != null && uninstall.isShowing())
						    uninstall.dismiss();
					});
				}).exec();
				
			} catch (Exception e) {
				// On failure the keys and files stay in place, and only the dialog is closed and
				// the message shown.
				mainHandler.post(() -> {
					if (uninstall != null && uninstall.isShowing())
					    uninstall.dismiss();
					Toast.makeText(getActivity(), "Error removing module: " + e.getMessage(), Toast.LENGTH_SHORT).show();
				});
				e.printStackTrace();
			}
		}).start();
	}
	
	/**
	 * Adapter over the module rows. Item ids are positions, so they shift when a row is removed.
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
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = getActivity().getLayoutInflater();
			View _view = _v;
			if (_view == null) {
				// Rows are reused. Views added to a recycled card earlier are removed below by tag
				// before new ones are added.
				_view = _inflater.inflate(R.layout.module, null);
			}
			
			final CardView module = _view.findViewById(R.id.module);
			final LinearLayout linear = _view.findViewById(R.id.linear);
			final Switch name = _view.findViewById(R.id.name);
			final TextView version = _view.findViewById(R.id.version);
			final TextView description = _view.findViewById(R.id.description);
			final LinearLayout linear21 = _view.findViewById(R.id.linear21);
			final LinearLayout linear41 = _view.findViewById(R.id.linear41);
			final CardView web = _view.findViewById(R.id.web);
			final LinearLayout linear42 = _view.findViewById(R.id.linear42);
			final LinearLayout linear31 = _view.findViewById(R.id.linear31);
			final ImageView imageview11 = _view.findViewById(R.id.imageview11);
			final ImageView imageview = _view.findViewById(R.id.imageview);
			final TextView textview6 = _view.findViewById(R.id.textview6);
			
			final String moduleNumber = _data.get(_position).get("number").toString();
			final boolean hasWebUi = (Boolean) _data.get(_position).get("hasWebUi");
			// The status is read from preferences at draw time, not from the row map. A missing
			// value counts as "installed".
			String status = prefs.getString("status" + moduleNumber, "installed");
			
			imageview.setColorFilter(0xFF448AFF, PorterDuff.Mode.MULTIPLY);
			
			name.setText(_data.get(_position).get("name").toString());
			version.setText(_data.get(_position).get("version").toString());
			description.setText(_data.get(_position).get("description").toString());
			
			// "active" and "installed" both show the switch as on
			boolean isActive = status.equals("active") || status.equals("installed");
			if (name instanceof CompoundButton)
			    name.setChecked(isActive);
			
			// Web UI visibility and enabled state
			if (hasWebUi) {
				web.setVisibility(View.VISIBLE);
				if (isActive) {
					web.setEnabled(true);
					web.setAlpha(1.0f);
				} else {
					web.setEnabled(false);
					web.setAlpha(0.5f);
				}
			} else {
				web.setVisibility(View.GONE);
			}
			
			// onClick runs after the switch toggles, which _ActivateAndDeactivateConfig relies on
			// to read the requested state.
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					_ActivateAndDeactivateConfig(name, moduleNumber, web);
				}
			});
			
			linear31.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					_Remove(prefs, moduleNumber, module);
				}
			});
			
			web.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// Passes the module's web-ui/index.html path as the "patch" extra.
					i.putExtra("patch", "/storage/emulated/0/Android/media/com.drarovex.manager/modules/" + moduleNumber + "/web-ui/index.html");
					i.setClass(getContext().getApplicationContext(), WebUiActivity.class);
					startActivity(i);
				}
			});
			
			// Background image with a gradient overlay
			String routePath = "/storage/emulated/0/Android/media/com.drarovex.manager/modules/" + moduleNumber + "/";
			String bgPath = routePath + "background.png";
			String oldBgPath = routePath + ".background.png";
			String finalBgPath = null;
			
			// background.png takes priority, and .background.png is used only when the former is
			// absent.
			if (FileUtil.isExistFile(bgPath)) {
				finalBgPath = bgPath;
			} else if (FileUtil.isExistFile(oldBgPath)) {
				finalBgPath = oldBgPath;
			}
			
			ImageView bgImageView = module.findViewWithTag("module_bg_iv");
			View bgOverlay = module.findViewWithTag("module_bg_overlay");
			
			if (bgImageView != null)
			    module.removeView(bgImageView);
			if (bgOverlay != null)
			    module.removeView(bgOverlay);
			
			if (finalBgPath != null) {
				// Decode at screen width, with a height of 60% of it
				int targetWidth = getResources().getDisplayMetrics().widthPixels;
				int targetHeight = (int)(targetWidth * 0.60f);
				
				Bitmap bgBitmap = FileUtil.decodeSampleBitmapFromPath(finalBgPath, targetWidth, targetHeight);
				
				ImageView newBgImageView = new ImageView(getContext().getApplicationContext());
				newBgImageView.setTag("module_bg_iv");
				newBgImageView.setImageBitmap(bgBitmap);
				newBgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				newBgImageView.setLayoutParams(bgParams);
				
				// Round the corners of the image itself
				int radiusPx = (int)(20 * getResources().getDisplayMetrics().density);
				newBgImageView.setClipToOutline(true);
				GradientDrawable bgDrawablePhoto = new GradientDrawable();
				bgDrawablePhoto.setColor(Color.TRANSPARENT);
				bgDrawablePhoto.setCornerRadius(radiusPx);
				newBgImageView.setBackground(bgDrawablePhoto);
				
				// White gradient overlay on top of the image
				View overlay = new View(getContext().getApplicationContext());
				overlay.setTag("module_bg_overlay");
				
				int colorTop = 0x55FFFFFF; // 33% alpha
				int colorBottom = 0xAAFFFFFF; // 67% alpha
				GradientDrawable overlayDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] {colorTop, colorBottom});
				overlayDrawable.setCornerRadius(radiusPx);
				overlay.setBackground(overlayDrawable);
				overlay.setLayoutParams(bgParams);
				
				// Indexes 0 and 1 place the image and overlay beneath the card's existing
				// children.
				module.addView(newBgImageView, 0);
				module.addView(overlay, 1);
				
				// Clip the card to rounded corners
				module.setClipToOutline(true);
				GradientDrawable bgDrawable = new GradientDrawable();
				bgDrawable.setColor(Color.TRANSPARENT);
				bgDrawable.setCornerRadius(radiusPx);
				module.setBackground(bgDrawable);
			} else {
				// Cards without an image turn clipping off, since a recycled card may have had it
				// turned on.
				module.setClipToOutline(false);
			}
			
			return _view;
		}
	}
}
