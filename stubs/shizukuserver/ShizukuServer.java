// Stand-in for the Shizuku app's privileged server (moe.shizuku.privileged.api), which cannot run here.
// It answers the Shizuku client library as that server does, runs each command for real on this
// machine (ProcessBuilder) and records the commands it ran. Compiled for the tests and the start only.
package shizukuserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import moe.shizuku.api.BinderContainer;
import moe.shizuku.server.IRemoteProcess;
import moe.shizuku.server.IShizukuApplication;
import moe.shizuku.server.IShizukuService;
import moe.shizuku.server.IShizukuServiceConnection;

public class ShizukuServer extends IShizukuService.Stub {

    public static final String PACKAGE = "moe.shizuku.privileged.api";

    /** The commands run, in order. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    /** What the user answers to a permission request: Allow, unless a test sets false. */
    public volatile boolean allow = true;
    private volatile boolean granted;
    private IShizukuApplication application;

    /** Makes the Shizuku app appear installed and delivers this server's binder through the app's ShizukuProvider. */
    public static ShizukuServer start(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionName = "13.1.5";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(info);
        ShizukuServer server = new ShizukuServer();
        Bundle extras = new Bundle();
        extras.putParcelable(PACKAGE + ".intent.extra.BINDER", new BinderContainer(server));
        context.getContentResolver().call(Uri.parse("content://" + context.getPackageName() + ".shizuku"), "sendBinder", null, extras);
        return server;
    }

    @Override
    public void attachApplication(IShizukuApplication application, Bundle args) throws RemoteException {
        Bundle reply = new Bundle();
        reply.putInt("shizuku:attach-reply-uid", 2000);
        reply.putInt("shizuku:attach-reply-version", 13);
        reply.putInt("shizuku:attach-reply-patch-version", 0);
        reply.putString("shizuku:attach-reply-secontext", "u:r:shell:s0");
        reply.putBoolean("shizuku:attach-reply-permission-granted", granted);
        reply.putBoolean("shizuku:attach-reply-should-show-request-permission-rationale", false);
        application.bindApplication(reply);
        this.application = application;
    }

    @Override
    public void requestPermission(int requestCode) {
        granted = allow;
        Bundle result = new Bundle();
        result.putBoolean("shizuku:request-permission-reply-allowed", granted);
        result.putBoolean("shizuku:request-permission-reply-is-onetime", false);
        // The answer comes back later on another thread, as from the server's binder thread.
        new Thread(() -> {
            try {
                application.dispatchRequestPermissionResult(requestCode, result);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }).start();
    }

    @Override
    public IRemoteProcess newProcess(String[] cmd, String[] env, String dir) {
        if (!granted) {
            throw new SecurityException("Permission denial: the user has not allowed this app to use Shizuku");
        }
        commands.add(cmd.length == 3 && "-c".equals(cmd[1]) ? cmd[2] : String.join(" ", cmd));
        try {
            File out = File.createTempFile("shizuku", ".out");
            File err = File.createTempFile("shizuku", ".err");
            out.deleteOnExit();
            err.deleteOnExit();
            ProcessBuilder builder = new ProcessBuilder(cmd).redirectInput(new File("/dev/null")).redirectOutput(out).redirectError(err);
            if (dir != null) builder.directory(new File(dir));
            int exitCode = builder.start().waitFor();
            return new RemoteProcess(out, err, exitCode);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A process that has ended; ParcelFileDescriptor pipes are not live under Robolectric, so its output is handed back as files. */
    static class RemoteProcess extends IRemoteProcess.Stub {
        private final File out, err;
        private final int exitCode;

        RemoteProcess(File out, File err, int exitCode) {
            this.out = out;
            this.err = err;
            this.exitCode = exitCode;
        }

        @Override public ParcelFileDescriptor getOutputStream() { return open(new File("/dev/null"), ParcelFileDescriptor.MODE_WRITE_ONLY); }
        @Override public ParcelFileDescriptor getInputStream() { return open(out, ParcelFileDescriptor.MODE_READ_ONLY); }
        @Override public ParcelFileDescriptor getErrorStream() { return open(err, ParcelFileDescriptor.MODE_READ_ONLY); }
        @Override public int waitFor() { return exitCode; }
        @Override public int exitValue() { return exitCode; }
        @Override public void destroy() { }
        @Override public boolean alive() { return false; }
        @Override public boolean waitForTimeout(long timeout, String unit) { return true; }

        private static ParcelFileDescriptor open(File file, int mode) {
            try {
                return ParcelFileDescriptor.open(file, mode);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override public int getVersion() { return 13; }
    @Override public int getUid() { return 2000; }
    @Override public int checkPermission(String permission) { return granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED; }
    @Override public String getSELinuxContext() { return "u:r:shell:s0"; }
    /**
     * Gives the default for every name, unlike Shizuku, which reads the device's property.
     */
    @Override public String getSystemProperty(String name, String defaultValue) { return defaultValue; }
    @Override public void setSystemProperty(String name, String value) { }
    /**
     * User services throw here, though Shizuku supports them.
     */
    @Override public int addUserService(IShizukuServiceConnection connection, Bundle args) { throw new UnsupportedOperationException(); }
    @Override public int removeUserService(IShizukuServiceConnection connection, Bundle args) { throw new UnsupportedOperationException(); }
    @Override public boolean checkSelfPermission() { return granted; }
    @Override public boolean shouldShowRequestPermissionRationale() { return false; }
    @Override public void exit() { }
    @Override public void attachUserService(android.os.IBinder binder, Bundle options) { }
    @Override public void dispatchPackageChanged(android.content.Intent intent) { }
    @Override public boolean isHidden(int uid) { return false; }
    @Override public void dispatchPermissionConfirmationResult(int requestUid, int requestPid, int requestCode, Bundle data) { }
    @Override public int getFlagsForUid(int uid, int mask) { return 0; }
    @Override public void updateFlagsForUid(int uid, int mask, int value) { }
}
