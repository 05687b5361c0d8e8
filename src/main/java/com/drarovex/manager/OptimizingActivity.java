package com.drarovex.manager;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Ends the background processes ("am kill-all") and finishes when the shell answers. */
public class OptimizingActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.optimizing);
		new Thread(() -> {
			try {
				new ShizukuShell("am kill-all", output -> runOnUiThread(this::finish)).exec();
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(this::finish);
			}
		}).start();
	}
}
