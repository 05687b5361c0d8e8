package Master.Setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import unnamed.DebugFinishListener;
import unnamed.StringDecoder;

/**
 * Shows the crash text that CrashHandler puts in its intent, in a dialog whose button closes it.
 */
public class DebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String errorMessage = getIntent().getStringExtra(StringDecoder.decode(""));
        // The dialog cannot be cancelled, so back or a tap outside leaves it up; only the Close
        // button ends it.
        new AlertDialog.Builder(this)
                .setTitle("An error occurred")
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton("Close", new DebugFinishListener(this))
                .show();
    }
}
