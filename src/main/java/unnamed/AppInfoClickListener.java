package unnamed;

import Master.Setting.AppOpener_2;
import Master.Setting.MainActivity;

import android.view.View;

public class AppInfoClickListener implements View.OnClickListener {
    final MainActivity activity;

    public AppInfoClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        AppOpener_2 mAppOpener = new AppOpener_2(activity);

        activity.appName.setText(mAppOpener.getAppName(activity.getApplicationContext().getPackageName()));
        activity.appSize.setText(mAppOpener.getAppSize(activity.getApplicationContext().getPackageName()));
        activity.appVersionCode.setText(String.valueOf(mAppOpener.getVersionCode(activity.getApplicationContext().getPackageName())));
    }

}
