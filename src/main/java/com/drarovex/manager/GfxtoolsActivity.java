/*
 * Turns the renderer check boxes and two sliders into two shell commands for the package in
 * "packageGame". It stores them with "rmvGFX" as the undo and then finishes without running
 * anything. The four boxes act as one choice group, and the label of the checked box becomes
 * render.
 */
package com.drarovex.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.slider.Slider;
import com.google.firebase.FirebaseApp;

/**
 * GFX for one game (pref "packageGame"): shows its configuration before ("configBefore"); Apply
 * stores the "GFX" and "GFXcmd" commands, Revert stores "rmvGFX", and GameActivity runs them on resume.
 */
public class GfxtoolsActivity extends AppCompatActivity {

	private TextView textPackage;
	private TextView textConfig;
	private CheckBox opengl;
	private CheckBox skiagl;
	private CheckBox vulkan;
	private CheckBox angle;
	private Slider res;
	private Slider fps;
	private SharedPreferences s;
	/**
	 * Empty until a box is checked. After that it holds the checked box's label text.
	 */
	private String render = "";
	private String pkg = "";

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.gfxtools);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		textPackage = findViewById(R.id.text_package);
		textConfig = findViewById(R.id.text_config);
		opengl = findViewById(R.id.opengl);
		skiagl = findViewById(R.id.skiagl);
		vulkan = findViewById(R.id.vulkan);
		angle = findViewById(R.id.angle);
		res = findViewById(R.id.res);
		fps = findViewById(R.id.fps);
		s = getSharedPreferences("s", Activity.MODE_PRIVATE);
		final CheckBox[] renderers = {opengl, skiagl, vulkan, angle};
		for (CheckBox renderer : renderers) {
			renderer.setOnCheckedChangeListener((button, checked) -> {
				if (checked) {
					render = button.getText().toString();
					for (CheckBox other : renderers) {
						// Unchecking the others fires their listeners with checked false, which
						// return at once, so the calls do not loop. Unchecking the chosen box by
						// hand leaves render unchanged.
						if (other != button) other.setChecked(false);
					}
				}
			});
		}
		findViewById(R.id.apply).setOnClickListener(v -> {
			// Slider values are used as array indexes after truncation to int, so res must stay
			// within 0–4 and fps within 0–5. For example, 2 and 2 give "0.7" and "60".
			String resolutionScale = new String[]{"0.3", "0.5", "0.7", "0.9", "1.0"}[(int) res.getValue()];
			String frameRate = new String[]{"30", "40", "60", "90", "120", "144"}[(int) fps.getValue()];
			// With label R and those values, this gives
			// "mode=2,R=1,downscaleFactor=0.7,fps=60:mode=3,R=0,downscaleFactor=0.7,fps=60": two
			// mode blocks joined by a colon.
			String gameOverlay = String.format("mode=2,%s=1,downscaleFactor=%s,fps=%s:mode=3,%s=0,downscaleFactor=%s,fps=%s",
					render, resolutionScale, frameRate, render, resolutionScale, frameRate);
			// commit writes synchronously, so both keys are stored before finish returns control
			// to the previous screen.
			s.edit().putString("GFX", "device_config put game_overlay " + pkg + " " + gameOverlay)
					.putString("GFXcmd", "cmd game set --mode performance --downscale " + resolutionScale + " --fps " + frameRate + " " + pkg)
					.commit();
			finish();
		});
		findViewById(R.id.revert).setOnClickListener(v -> {
			s.edit().putString("rmvGFX", "device_config delete game_overlay " + pkg).commit();
			finish();
		});
	}

	private void initializeLogic() {
		// The click lambdas read pkg when clicked, so setting it after initialize is enough.
		pkg = s.getString("packageGame", "");
		textPackage.setText(pkg);
		textConfig.setText(s.getString("configBefore", ""));
	}
}
