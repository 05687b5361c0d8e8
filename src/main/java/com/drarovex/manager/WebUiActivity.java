package com.drarovex.manager;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/** Loads a module's web page, whose path is the "patch" extra, as a file: URL. */
public class WebUiActivity extends AppCompatActivity {

	private WebView webview1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		webview1 = findViewById(R.id.webview1);
		webview1.getSettings().setAllowFileAccess(true);
		webview1.loadUrl("file://" + getIntent().getStringExtra("patch"));
	}
}
