/*
 * Finds the web view and loads the intent's "url" extra once in onCreate, using the web view's
 * default settings.
 */
package com.drarovex.manager;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

/** Loads the page named by the "url" extra. */
public class WebActivity extends AppCompatActivity {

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
	}

	private void initializeLogic() {
		// The extra is read once. Later intents delivered to this activity are not loaded.
		webview1.loadUrl(getIntent().getStringExtra("url"));
	}
}
