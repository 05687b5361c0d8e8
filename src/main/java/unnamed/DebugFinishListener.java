package unnamed;

import Master.Setting.DebugActivity;

import android.content.DialogInterface;

public class DebugFinishListener implements DialogInterface.OnClickListener {
    final DebugActivity activity;


    public DebugFinishListener(DebugActivity debugActivity) {
        activity = debugActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
