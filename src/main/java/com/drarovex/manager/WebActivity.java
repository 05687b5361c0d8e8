package com.drarovex.manager;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/** Loads the page named by the "url" extra. */
public class WebActivity extends AppCompatActivity {

	private WebView webview1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		webview1 = findViewById(R.id.webview1);
		webview1.loadUrl(getIntent().getStringExtra("url"));
	}
}
