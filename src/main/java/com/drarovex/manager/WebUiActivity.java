/*
 * Does the same single load as WebActivity, but turns on file access before loading, because the
 * page is a local file.
 */
package com.drarovex.manager;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

/** Loads a module's web page, whose path is the "patch" extra, as a file: URL. */
public class WebUiActivity extends AppCompatActivity {

	private WebView webview1;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.web);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		webview1 = findViewById(R.id.webview1);
		webview1.getSettings().setAllowFileAccess(true);
	}

	private void initializeLogic() {
		webview1.loadUrl("file://" + getIntent().getStringExtra("patch"));
	}
}
