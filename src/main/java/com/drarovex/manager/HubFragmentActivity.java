/*
 * Displays the "shizuku" and "status" strings from the shared "s" preferences and redraws them
 * whenever any key there changes while the fragment is resumed. This fragment only reads those
 * values. The app-info view starts Master.Setting.MainActivity.
 */
package com.drarovex.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;

/** Home: shows whether Shizuku is installed and active, and opens the app-info screen. */
public class HubFragmentActivity extends Fragment {

	private TextView shizuku;
	private TextView status;
	private SharedPreferences prefs;
	// Kept in a field: SharedPreferences holds its listeners weakly.
	private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = (p, key) -> _showStates();

	@Override
	@NonNull
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View _view = inflater.inflate(R.layout.hub_fragment, container, false);
		initialize(savedInstanceState, _view);
		FirebaseApp.initializeApp(getContext());
		initializeLogic();
		return _view;
	}

	private void initialize(Bundle savedInstanceState, View _view) {
		shizuku = _view.findViewById(R.id.shizuku);
		status = _view.findViewById(R.id.status);
		// Must be set here, because onResume registers the listener on it and onCreateView runs
		// first.
		prefs = getContext().getSharedPreferences("s", Activity.MODE_PRIVATE);
		_view.findViewById(R.id.appinfo).setOnClickListener(v -> startActivity(new Intent(getContext(), Master.Setting.MainActivity.class)));
	}

	private void initializeLogic() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is paired with onPause, so updates arrive only while resumed. The direct
		// call then picks up any changes made while paused.
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		_showStates();
	}

	@Override
	public void onPause() {
		super.onPause();
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
	}

	private void _showStates() {
		// A missing key shows an empty value, as in "Shizuku: ". A change to any key redraws both
		// lines.
		shizuku.setText("Shizuku: " + prefs.getString("shizuku", ""));
		status.setText("Status: " + prefs.getString("status", ""));
	}
}
