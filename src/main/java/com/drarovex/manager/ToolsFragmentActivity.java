/*
 * Each tool view starts one activity through _open with the fragment's context. The permission
 * entry first stores "app" as "permission" in the shared "s" preferences with a synchronous
 * commit, so the value is saved before AppActivity starts.
 */
package com.drarovex.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;

/** Tools: opens Game Boost, the app manager, the shell and permission control. */
public class ToolsFragmentActivity extends Fragment {

	@Override
	@NonNull
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View _view = inflater.inflate(R.layout.tools_fragment, container, false);
		initialize(savedInstanceState, _view);
		FirebaseApp.initializeApp(getContext());
		initializeLogic();
		return _view;
	}

	private void initialize(Bundle savedInstanceState, View _view) {
		_view.findViewById(R.id.game).setOnClickListener(v -> _open(GameActivity.class));
		_view.findViewById(R.id.apps).setOnClickListener(v -> _open(SystemAppsActivity.class));
		_view.findViewById(R.id.shell).setOnClickListener(v -> _open(CmdActivity.class));
		_view.findViewById(R.id.permission).setOnClickListener(v -> {
			// This key is written only on this path, so the other entries leave whatever "app"
			// already holds.
			getContext().getSharedPreferences("s", Activity.MODE_PRIVATE).edit().putString("app", "permission").commit();
			_open(AppActivity.class);
		});
	}

	private void initializeLogic() {
	}

	private void _open(Class<?> screen) {
		// getContext is the hosting activity while the fragment is attached, which is when its
		// views can be clicked.
		startActivity(new Intent(getContext(), screen));
	}
}
