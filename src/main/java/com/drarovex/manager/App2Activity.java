/*
 * Builds one switch for each permission the stored package requests, checked where the grant flag
 * is set. Each toggle, reinstall tap or force-stop tap becomes a shell line in the shared "s"
 * preferences, and nothing is run here.
 */
package com.drarovex.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.FirebaseApp;

/**
 * Permission control for the app that AppActivity stored (prefs "pkg" and "name"). Each change is
 * stored as a pending task that MainActivity runs on resume: "permission" (pm grant/revoke lines),
 * "ReInstall" with "package", or "cmd".
 */
public class App2Activity extends AppCompatActivity {

	private Toolbar _toolbar;
	private TextView pkgText;
	private LinearLayout permissions;
	private SharedPreferences s;
	/**
	 * Stays empty until initializeLogic reads "pkg". The click lambdas read the field when tapped,
	 * so they see the loaded name.
	 */
	private String pkg = "";

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.app2);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		_toolbar.setNavigationOnClickListener(v -> onBackPressed());
		pkgText = findViewById(R.id.text_package);
		permissions = findViewById(R.id.permissions);
		s = getSharedPreferences("s", Activity.MODE_PRIVATE);
		// Both keys go in one synchronous commit. A later tap overwrites "ReInstall" and does not
		// add to it.
		findViewById(R.id.reinstall).setOnClickListener(v ->
			s.edit().putString("ReInstall", "cmd package install-existing " + pkg).putString("package", pkg).commit());
		// Each tap overwrites "cmd", so only one force-stop line is pending at a time.
		findViewById(R.id.forcestop).setOnClickListener(v -> s.edit().putString("cmd", "am force-stop " + pkg).commit());
	}

	private void initializeLogic() {
		pkg = s.getString("pkg", "");
		setTitle(s.getString("name", ""));
		pkgText.setText(pkg);
		try {
			// GET_PERMISSIONS fills requestedPermissions and its flags. A package that is not
			// installed throws NameNotFoundException, and so does an empty name when "pkg" was
			// never set.
			PackageInfo info = getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
			// The array is null when the app requests no permissions, and then no switches are
			// added.
			if (info.requestedPermissions != null) {
				for (int i = 0; i < info.requestedPermissions.length; i++) {
					final String permission = info.requestedPermissions[i];
					Switch item = new Switch(this);
					item.setText(permission);
					// The flags array is parallel to requestedPermissions by index. A permission
					// is shown checked only when its GRANTED bit is set.
					item.setChecked((info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0);
					// The listener is attached after setChecked, so the initial state queues
					// nothing. Toggling on and then off queues a grant line and then a revoke
					// line.
					item.setOnCheckedChangeListener((button, checked) -> _addTask((checked ? "pm grant " : "pm revoke ") + pkg + " " + permission));
					permissions.addView(item);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			SketchwareUtil.showMessage(getApplicationContext(), pkg + " is not installed");
		}
	}

	private void _addTask(String line) {
		String pending = s.getString("permission", "");
		// Lines are joined by newlines. An empty store gives "pm grant p X", and a second toggle
		// gives "pm grant p X\npm revoke p X" with no leading newline.
		s.edit().putString("permission", pending.isEmpty() ? line : pending + "\n" + line).commit();
	}
}
