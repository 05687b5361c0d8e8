/*
 * Runs shell commands typed into a multi-line box and streams their output into a selectable text
 * view. The run button screens the input before anything is executed. Each non-comment line is
 * matched against a list of patterns for destructive commands, and one match blocks the whole
 * input. Input that passes is handed to ShizukuShell on a background thread. Its exit and per-line
 * callbacks post back to the main looper. The progress bar's visibility also serves as the "busy"
 * flag: it is shown when a run starts, and the exit callback and every error path hide it again.
 */
package com.drarovex.manager;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Random;

public class CmdActivity extends AppCompatActivity {
	
	
	private LinearLayout linear7;
	private LinearLayout linear8;
	private LinearLayout linear9;
	
	private EditText edittext1;
	
	private TextView textview3;
	private TextView textview2;
	private TextView textview4;
	private TextView textviewShellExit;
	/**
	 * Apart from its visual role, VISIBLE here means a command is running, and the run button
	 * refuses new input while it is.
	 */
	private ProgressBar progressbar1;
	private SharedPreferences prefs;
	private Toolbar toolbar;
	private AlertDialog Custom;
	
	private ScrollView vscroll2;
    private LinearLayout linear4;
    private LinearLayout input;
    private LinearLayout output;
    private TextView textview1;
	private String fontName = "";
	private String typeace = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initialize, whose findViewById calls need the inflated
		// layout; initialize must come before initializeLogic, which styles those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmd);
		initialize(savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	/**
	 * Looks up the views and wires the two click handlers: one clears the input and output, the
	 * other screens and runs the command.
	 */
	private void initialize(Bundle savedInstanceState) {

		
		toolbar = findViewById(R.id.toolbar);
		vscroll2 = findViewById(R.id.vscroll2);
		progressbar1 = findViewById(R.id.progressbar1);
		linear4 = findViewById(R.id.linear4);
		input = findViewById(R.id.input);
		output = findViewById(R.id.output);
		textview1 = findViewById(R.id.textview1);
		linear7 = findViewById(R.id.linear7);
		linear8 = findViewById(R.id.linear8);
		edittext1 = findViewById(R.id.edittext1);
		textview3 = findViewById(R.id.textview3);
		linear9 = findViewById(R.id.linear9);
		textview2 = findViewById(R.id.textview2);
		textview4 = findViewById(R.id.textview4);
		textviewShellExit = findViewById(R.id.textviewShellExit);
		prefs =            getSharedPreferences("s", MODE_PRIVATE);
		
		// Resets the output to "---" and empties the input without checking whether a run is still
		// in progress.
		textview3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				textviewShellExit.setText("---");
				edittext1.setText("");
		
				
			}
		});
		
		
		textview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Ignores taps while a run is active or when the input is blank after trimming, so
				// no second shell starts over the first.
				if (progressbar1.getVisibility() == View.VISIBLE || edittext1.getText().toString().trim().isEmpty()) {
					return;
				}

				String cmd = edittext1.getText().toString().trim();
				
				cmd.toLowerCase().replaceAll("\\s+", " ").trim();

				// Screening works per line, and the multi-line input type lets the user enter
				// several lines. Each line is trimmed and lowercased, so "RM -RF /" is matched the
				// same as "rm -rf /".
				String[] lines = cmd.split("\n");
				for (String line : lines) {
					String l = line.trim().toLowerCase();

					// Lines starting with # and blank lines are never screened, since they are
					// treated as shell comments or nothing.
					if (l.startsWith("#") || l.isEmpty()) continue;

					// ── Block destructive commands ──

					if (
						// Rule 1: Catch any variant of "rm -rf" or "rm -fr" aiming at dangerous roots
						l.matches(".*\\brm\\s+.*-[a-z]*r[a-z]*f[a-z]*\\s+(/|/\\*|/system|/vendor|/boot|/recovery|/data/system|/data/data|/cache|/apex|/product|/system_ext|/odm).*") ||
						l.matches(".*\\brm\\s+.*-[a-z]*f[a-z]*r[a-z]*\\s+(/|/\\*|/system|/vendor|/boot|/recovery|/data/system|/data/data|/cache|/apex|/product|/system_ext|/odm).*") ||

						// Rule 2: Raw disk reading/writing
						l.matches(".*\\bdd\\b.*if=/dev/(block|mmcblk|sda|sdb|nvme).*") ||
						l.matches(".*\\bdd\\b.*of=/dev/(block|mmcblk|sda|sdb|nvme|mtd).*") && !l.contains("of=/dev/null") ||

						// Rule 3: Partition breakers
						l.matches(".*\\b(mkfs|mke2fs|mkfs\\.ext[234]|mkfs\\.f2fs|mkfs\\.fat|mkfs\\.vfat|mkfs\\.ntfs)\\b.*") ||
						l.matches(".*\\b(fdisk|gdisk|parted|sgdisk|sfdisk)\\b.*") ||
						l.matches(".*\\bmount\\b.*-o.*(remount|rw).*/(system|vendor|boot|recovery|apex|product|system_ext|odm).*") ||

						// Rule 4: Firmware & Hardware flashing
						l.matches(".*\\b(flash_image|erase_image|nandwrite)\\b.*") ||
						l.matches(".*\\bfastboot\\b.*(flash|erase|format|oem unlock).*") ||
						l.matches(".*\\brecovery\\b.*--wipe_data.*") ||

						// Rule 5: System lockdown & Permissions
						l.matches(".*\\bchmod\\b.*(777|666)\\s+/(system|vendor|boot|init|apex).*") ||
						l.matches(".*\\bchown\\b.*(root|system):(root|system)\\s+/(system|vendor|boot).*") ||
						l.matches(".*\\bsetenforce\\b\\s+0.*") ||

						// Rule 6: Kernel module loading/unloading
						l.matches(".*\\b(insmod|modprobe|rmmod)\\b.*\\.ko.*") ||

						// Rule 7: Overwriting system files by redirecting text output to partitions
						l.matches(".*>\\s*/dev/(block|mmcblk|sda|mtd).*") && !l.contains("/dev/null") ||

						// Rule 8: Move/Copy overwrite for critical files
						l.matches(".*\\bmv\\b.*/(system|vendor|boot|init\\.rc|fstab).*") ||
						l.matches(".*\\bcp\\b.*/(system|vendor|boot|init\\.rc|fstab).*") ||

						// Rule 9: Repairing or modifying filesystems
						l.matches(".*\\b(tune2fs|resize2fs|e2fsck)\\b.*-f.*") ||

						// Rule 10: Boot manipulation
						l.matches(".*\\b(reboot|poweroff|halt)\\b.*(bootloader|recovery|download|edl|fastboot).*") ||

						// Rule 11: Wiping block devices
						l.matches(".*\\bblkdiscard\\b.*") ||
						l.matches(".*\\b(vdc|sm)\\b.*(partition|format).*") ||

						// Rule 12: Image block writers
						l.matches(".*\\bmake_ext4fs\\b.*")
					) {
						// Reached when any rule matches any single line; the return happens before
						// anything starts, so no line of that input runs. Because && binds tighter
						// than ||, each "/dev/null" exception only narrows the rule it is written
						// beside. For example, "dd if=/dev/zero of=/dev/null" passes: if=/dev/zero
						// is not in the if= list, and the of= rule is cancelled by the exception.
						// By contrast, "rm -rf /system/app" is caught by the first rm pattern
						// through "-rf" followed by "/system".
						edittext1.setError("Command blocked for system protection");
						return;
					}
				}

				// The keyboard is hidden only when a view has focus, because the window token
				// comes from that view.
				InputMethodManager imm = (InputMethodManager) CmdActivity.this.getSystemService(INPUT_METHOD_SERVICE);
				View focusedView = CmdActivity.this.getCurrentFocus();
				if (focusedView != null) {
					imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
				}

				// Marks the run as active before the thread starts, so a quick second tap is
				// already rejected by the busy check.
				progressbar1.setVisibility(View.VISIBLE);
				textviewShellExit.setVisibility(View.VISIBLE);
				textviewShellExit.setText("");
				
				textviewShellExit.setText("[DRAROVEX] ⬥ Init | Active | Shell...\n");

				// The shell runs off the main thread so the UI stays responsive while it waits.
				// Its callbacks arrive on that worker thread, so every view update is posted to
				// the main looper.
				new Thread(() -> {
					try {
						// Runs the text that passed the checks above, not the field as it is now.
						ShizukuShell shell = new ShizukuShell(
							cmd,

							code -> {
								// On exit the progress bar is hidden, which clears the busy flag,
								// and a closing line is appended; the exit code itself is not
								// shown.
								new Handler(Looper.getMainLooper()).post(() -> {
									try {
										progressbar1.setVisibility(View.GONE);

										textviewShellExit.append(
											"\n[DRAROVEX] ⬥ Done | Closed | Lifecycle OK"
										);

									} catch (Exception e) {
									}
								});
							},

							line -> {
								new Handler(Looper.getMainLooper()).post(() -> {
									try {
										// Null and whitespace-only output lines are dropped, so
										// the output holds only lines with text, each followed by
										// its own newline.
										if (line != null && !line.trim().isEmpty()) {
											textviewShellExit.append(line + "\n");
										}
									} catch (Exception e) {
									}
								});
							}
						);
						
						shell.exec();

					} catch (SecurityException permError) {
						// Each failure path also hides the progress bar. Without that, the busy
						// check would block every later run. The reason is shown in the output.
						new Handler(Looper.getMainLooper()).post(() -> {
							progressbar1.setVisibility(View.GONE);
							textviewShellExit.append("\n[DRAROVEX] ⬥ Error | " + permError.getMessage());
						});

					} catch (IllegalStateException shizukuError) {
						new Handler(Looper.getMainLooper()).post(() -> {
							progressbar1.setVisibility(View.GONE);
							textviewShellExit.append("\n[DRAROVEX] ⬥ Error | " + shizukuError.getMessage());
						});

					} catch (Exception e) {
						new Handler(Looper.getMainLooper()).post(() -> {
							progressbar1.setVisibility(View.GONE);
							textviewShellExit.append("\n[DRAROVEX] ⬥ Error | " + e.getMessage());
						});
					}
				}).start();
			}
		});
	}
	
	private void initializeLogic() {
		// The Up button is enabled so the toolbar has a navigation icon, which the tint call below
		// depends on; tapping it finishes the activity in onOptionsItemSelected.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		// Tint the Toolbar back button BLACK
		toolbar.getNavigationIcon().setTint(Color.BLACK);
		// Tint the Toolbar Title text BLACK
		toolbar.setTitleTextColor(Color.BLACK);
		
		setTitle("Shell Command Center");
		
		
		
		// Starts hidden so the busy check lets the first run through.
		progressbar1.setVisibility(View.GONE);
		
		// Force a bright, visible blue for the Indeterminate Progress Bar
		progressbar1.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#FF448AFF")));

		
		textviewShellExit.setTypeface(android.graphics.Typeface.MONOSPACE);
		
		edittext1.setTypeface(android.graphics.Typeface.MONOSPACE);
		edittext1.setSingleLine(false);
		textviewShellExit.setTextIsSelectable(true);
		
		
		// Multi-line text with no suggestions: Enter inserts a newline instead of submitting, and
		// the keyboard does not alter command text.
		edittext1.setInputType(android.text.InputType.TYPE_CLASS_TEXT | 
                       android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE | 
                       android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | 
                       android.text.InputType.TYPE_TEXT_VARIATION_NORMAL);

// Limit the input to 6 visible lines
		edittext1.setMaxLines(6);
		// Config layout objects design
		input.setBackground(new android.graphics.drawable.GradientDrawable() {
    // The anonymous subclass only adds a builder-style method that sets corner radius (in pixels)
    // and fill color and returns itself, so the drawable can be built inline; both panels get 20
    // px corners on an opaque light gray.
    public android.graphics.drawable.GradientDrawable getIns(int _radius, int _color) {
        setCornerRadius(_radius);
        setColor(_color);
        return this;
    }
}.getIns(20, 0xFFE3E7EB));
		
		output.setBackground(new android.graphics.drawable.GradientDrawable() {
    public android.graphics.drawable.GradientDrawable getIns(int _radius, int _color) {
        setCornerRadius(_radius);
        setColor(_color);
        return this;
    }
}.getIns(20, 0xFFE3E7EB));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem _item) {
		int _itemId = _item.getItemId();
		String _itemTitle = (String) _item.getTitle();
		
		// Home closes this screen; the item still goes to the superclass afterwards.
		if (_item.getItemId() == android.R.id.home) {
			finish();
		}
		
		return super.onOptionsItemSelected(_item);
	}
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Coordinates are relative to the window, not the screen; index 0 is x and index 1 is y.
	 */
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	/**
	 * Both bounds are inclusive: min 3 and max 5 gives nextInt(3) in 0..2, plus 3, so 3..5. max
	 * must be at least min, or nextInt receives a non-positive bound and throws.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	/**
	 * Collects only positions whose checked flag is true, converting each key to a double; the
	 * order follows the sparse array's keys.
	 */
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx)) {
				_result.add((double)_arr.keyAt(_iIdx));
			}
		}
		return _result;
	}
	
	/**
	 * Converts dp to pixels with the current display metrics; for example, 16 dp at density 2.0
	 * gives 32.0.
	 */
	@Deprecated
	public float getDip(int _input) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
