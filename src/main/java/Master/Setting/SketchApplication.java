/*
 * Sets process-wide state as the application starts: a static context for code that has none of
 * its own, a CrashHandler as the default handler for every thread, and the logger thread.
 */
package Master.Setting;

import android.app.Application;
import android.content.Context;

import unnamed.AppLogger;
import unnamed.CrashHandler;

public class SketchApplication extends Application {

    /**
     * Set in onCreate, so getContext returns null before the application has started.
     */
    private static Context mApplicationContext;
    private static boolean loggerStarted;
    public Thread.UncaughtExceptionHandler defaultUEH;

    public static Context getContext() {
        return mApplicationContext;
    }

    @Override
    public void onCreate() {
        mApplicationContext = getApplicationContext();
        // Read before the next line replaces it, so defaultUEH keeps the handler that was in place
        // before CrashHandler.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        super.onCreate();
        // The logger thread can be started once per process.
        if (!loggerStarted) {
            loggerStarted = true;
            AppLogger.startLogger();
        }
    }
}
