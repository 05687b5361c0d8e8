package unnamed;

import Master.Setting.DebugActivity;
import Master.Setting.SketchApplication;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

public class CrashHandler implements java.lang.Thread.UncaughtExceptionHandler{
    final SketchApplication application;

    public CrashHandler(SketchApplication application) {
        this.application = application;
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Intent intent = new Intent(application.getApplicationContext(), DebugActivity.class);//应用
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);//清除任务栈
        intent.putExtra(StringDecoder.decode(""), android.util.Log.getStackTraceString(ex));//把错误堆栈信息 发送给报错页面

        PendingIntent restartIntent = PendingIntent.getActivity(application.getApplicationContext(), 11111, intent, PendingIntent.FLAG_ONE_SHOT);//退出程序后的继续启动

        AlarmManager mgr = (AlarmManager) application.getSystemService(StringDecoder.decode(""));
        mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, android.os.SystemClock.elapsedRealtime() + 1000L, restartIntent);//重启应用
        AppLogger.sendLog(Log.getStackTraceString(ex));
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);//退出程序

        application.defaultUEH.uncaughtException(thread, ex);
    }
}
