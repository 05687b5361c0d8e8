package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads this app's log line by line from the device's logcat program and hands each line to
 * AppLogger.sendLog. Where that program is missing, the thread ends.
 */
class LoggerThread extends Thread {

    @Override
    public void run() {
        // Set before the process starts and never reset here, even after the thread ends.
        AppLogger.isRunning = true;
        try {
            // --pid limits the log to this process. Errors from logcat are merged in and arrive as
            // lines too.
            Process process = new ProcessBuilder("logcat", "--pid=" + android.os.Process.myPid()).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                AppLogger.sendLog(line);
            }
        } catch (IOException e) {
            // No logcat program: the thread ends.
        }
    }
}
