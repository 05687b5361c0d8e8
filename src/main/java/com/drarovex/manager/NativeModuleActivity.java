/*
 * Writes five text fields into a zip in the cache directory and picks the lowest slot number N
 * whose "NMOD" preference is empty. It stores the zip path and that slot's folders, then starts
 * ZipModuleExitActivity and finishes. Each create overwrites the same zip file.
 */
package com.drarovex.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes a module in the app: lays out the fields as a module zip holds them, reserves the first
 * free slot with the pending-install keys the Modules tab writes, and hands it to ZipModuleExitActivity.
 */
public class NativeModuleActivity extends AppCompatActivity {

	private EditText name;
	private EditText versionAuthor;
	private EditText description;
	private EditText onScript;
	private EditText offScript;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.native_module);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		name = findViewById(R.id.name);
		versionAuthor = findViewById(R.id.version);
		description = findViewById(R.id.description);
		onScript = findViewById(R.id.on_sh);
		offScript = findViewById(R.id.off_sh);
		prefs = getSharedPreferences("s", Activity.MODE_PRIVATE);
		findViewById(R.id.create).setOnClickListener(v -> _create());
	}

	private void initializeLogic() {
	}

	private void _create() {
		// Only the name is required. Empty fields still become entries, with no bytes.
		if (name.getText().toString().trim().isEmpty()) {
			SketchwareUtil.showMessage(getApplicationContext(), "Please enter a module name");
			return;
		}
		File zip = new File(getCacheDir(), "native_module.zip");
		// Closing the stream writes the zip's central directory, and try-with-resources does that.
		// On failure the method returns before any slot is reserved.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			_entry(out, "meta-info/name_module.txt", name);
			_entry(out, "meta-info/version_author.txt", versionAuthor);
			_entry(out, "meta-info/description.txt", description);
			_entry(out, "system-sh/ON.sh", onScript);
			_entry(out, "system-sh/OFF.sh", offScript);
		} catch (IOException e) {
			SketchwareUtil.showMessage(getApplicationContext(), "Error: " + e.getMessage());
			return;
		}
		int slot = 1;
		// Counting starts at 1. With "1MOD" and "2MOD" set and "3MOD" empty, slot is 3. A freed
		// lower slot is reused before a higher one.
		while (!prefs.getString(slot + "MOD", "").isEmpty()) {
			slot++;
		}
		String moduleNumber = String.valueOf(slot);
		// The trailing slash lets "system-sh/" and "meta-info/" be appended directly, matching the
		// folder names inside the zip.
		String route = "/storage/emulated/0/Android/media/com.drarovex.manager/modules/" + moduleNumber + "/";
		// One synchronous commit stores every key together. "occupied" fills the slot, so the next
		// create moves on to N+1.
		prefs.edit()
				.putString("route" + moduleNumber, route)
				.putString("patchZIP", zip.getAbsolutePath())
				.putString("ExecutePatch", route + "system-sh/")
				.putString("DataInfo", route + "meta-info/")
				.putString("NumberM", moduleNumber)
				.putString(moduleNumber + "MOD", "occupied")
				.commit();
		startActivity(new Intent(getApplicationContext(), ZipModuleExitActivity.class));
		finish();
	}

	/**
	 * Each entry is opened, written as UTF-8 and closed before the next putNextEntry.
	 */
	private void _entry(ZipOutputStream out, String path, EditText field) throws IOException {
		out.putNextEntry(new ZipEntry(path));
		out.write(field.getText().toString().getBytes(StandardCharsets.UTF_8));
		out.closeEntry();
	}
}
