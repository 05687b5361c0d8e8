package unnamed;

import Master.Setting.SketchApplication;

import android.content.Context;
import android.content.Intent;

public class AppLogger {
    private static Thread loggerThread = new LoggerThread();
    static volatile boolean isRunning = false;

    /**
     * start the logger
     */
    public static void startLogger() {
        if (isRunning) {
            throw new IllegalStateException(StringDecoder.decode(""));
        } else {
            loggerThread.start();
        }
    }


    /**
     * send a log as a broadcast.
     *
     * @param log the log
     */
    public static void sendLog(String log) {
        Context context = SketchApplication.getContext();

        Intent i = new Intent();
        i.setAction(StringDecoder.decode(""));
        i.putExtra(StringDecoder.decode(""), log);
        i.putExtra(StringDecoder.decode(""), context.getPackageName());
        context.sendBroadcast(i);
    }

}
