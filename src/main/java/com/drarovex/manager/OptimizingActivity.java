/*
 * Runs the command on a new thread because exec() blocks until the shell ends. It finishes on the
 * UI thread either from the output callback or after any exception, such as Shizuku not being
 * available.
 */
package com.drarovex.manager;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

/** Ends the background processes ("am kill-all") and finishes when the shell answers. */
public class OptimizingActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.optimizing);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
	}

	private void initializeLogic() {
		new Thread(() -> {
			try {
				new ShizukuShell("am kill-all", output -> runOnUiThread(this::finish)).exec();
			} catch (Exception e) {
				e.printStackTrace();
				// Finishing here as well means a failed shell does not leave the screen open.
				runOnUiThread(this::finish);
			}
		}).start();
	}
}
