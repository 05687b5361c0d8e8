/*
 * Inflates the app-info layout, keeps its three text views in public fields, and gives the
 * activity itself to the listeners on the info and back views.
 */
package Master.Setting;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarovex.manager.R;

import unnamed.AppInfoClickListener;
import unnamed.BackButtonListener;

/** The app-info screen: a tap fills the app's name, size and version code. */
public class MainActivity extends AppCompatActivity {

    public TextView appName, appSize, appVersionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_info);
        appName = findViewById(R.id.appName);
        appSize = findViewById(R.id.appSize);
        appVersionCode = findViewById(R.id.appVersionCode);
        // All three views are found first, so the public fields are set before any listener
        // holding this activity can run.
        findViewById(R.id.info).setOnClickListener(new AppInfoClickListener(this));
        findViewById(R.id.back).setOnClickListener(new BackButtonListener(this));
    }
}
