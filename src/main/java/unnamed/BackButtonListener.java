package unnamed;

import Master.Setting.MainActivity;

import android.view.View;

public class BackButtonListener implements View.OnClickListener {
    final MainActivity activity;

    public BackButtonListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
