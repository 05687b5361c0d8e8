package Master.Setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

import unnamed.StringDecoder;

// Tiện ích xem thông tin, mở, chia sẻ và gỡ các ứng dụng đã cài theo package name.
public class AppOpener_2 {
    private Context context;
    private static final int REQUEST_CODE_PERMISSION = 123;

    public AppOpener_2(Context context) {
        this.context = context;
    }
    
    // Mở app bên thứ 3 bằng package name
    public void openApp(String packageName) {
        PackageManager pm = context.getPackageManager();

        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            
        	Toast.makeText(context, StringDecoder.decode(""), Toast.LENGTH_LONG).show();
            
            // Không có launch intent: thử mở trang của app
            Intent playStoreIntent = new Intent(StringDecoder.decode(""),
                    Uri.parse(StringDecoder.decode("") + packageName));

            if (playStoreIntent.resolveActivity(pm) != null) {
                context.startActivity(playStoreIntent);
            } else {
                // Nếu không mở được, thử địa chỉ dự phòng
                Intent browserIntent = new Intent(StringDecoder.decode(""),
                        Uri.parse(StringDecoder.decode("") + packageName));
                if (browserIntent.resolveActivity(pm) != null) {
                    context.startActivity(browserIntent);
                }
            }
        }
    }

    // Yêu cầu quyền nếu chưa được cấp
    public void requestPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(context, StringDecoder.decode(""))
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{StringDecoder.decode("")},
                    REQUEST_CODE_PERMISSION);
        }
    }

    // Kiểm tra xem ứng dụng có được cài đặt không
    public boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    // Mở trang cài đặt của ứng dụng
    public void openAppSettings(String packageName) {
        try {
            Intent intent = new Intent(StringDecoder.decode(""));
            Uri uri = Uri.parse(StringDecoder.decode("") + packageName);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
        }
    }
    
    // Gỡ cài đặt app
    public void uninstallApp(String packageName) {
        try {
            Intent intent = new Intent(StringDecoder.decode(""));
            Uri uri = Uri.parse(StringDecoder.decode("") + packageName);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
        }
    }

    // Lấy chi tiết đầy đủ của ứng dụng
    public String getAppDetails(String packageName) {
        String status = "";

        if (isAppInstalled(packageName)) {
            StringBuilder info = new StringBuilder();
            info.append(StringDecoder.decode("")).append(getAppName(packageName)).append("\n");
            info.append(StringDecoder.decode("")).append(packageName).append("\n");
            info.append(StringDecoder.decode("")).append(getVersionName(packageName)).append("\n");
            info.append(StringDecoder.decode("")).append(getVersionCode(packageName)).append("\n");
            info.append(StringDecoder.decode("")).append(getInstalledTime(packageName)).append("\n");
            info.append(StringDecoder.decode("")).append(getLastUpdatedTime(packageName)).append("\n");
            info.append(StringDecoder.decode("")).append(getAppSdkVersions(packageName)).append("\n");
            info.append(StringDecoder.decode("")).append(getAppSize(packageName)).append(StringDecoder.decode(""));
            info.append(StringDecoder.decode("")).append(getAppCertificateSHA1(packageName)).append("\n");
            info.append(StringDecoder.decode("")).append(getAppActivities(packageName)).append("\n");
            info.append(StringDecoder.decode("")).append(getAppPermissions(packageName)).append("\n");

            status = info.toString();
        } else {
            status = StringDecoder.decode("");
        }

        return status;
    }
    
    public String getAppCertificateSHA1(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(""));
            md.update(signatures[0].toByteArray());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(StringDecoder.decode(""), b));
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return StringDecoder.decode("");
        }
    }


    
    // Xem các activity khai báo trong app
    public String getAppActivities(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                StringBuilder activities = new StringBuilder();
                for (int i = 0; i < info.activities.length; i++) {
                    activities.append(info.activities[i].name).append("\n");
                }
                return StringDecoder.decode("") + info.activities.length + "\n" + activities.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            return StringDecoder.decode("");
        }
        return StringDecoder.decode("");
    }

    // Xem các quyền app yêu cầu
    public String getAppPermissions(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            if (permissions != null) {
                StringBuilder permStr = new StringBuilder();
                for (String perm : permissions) {
                    permStr.append(perm).append("\n");
                }
                return permStr.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            return StringDecoder.decode("");
        }
        return StringDecoder.decode("");
    }

    // Xem phiên bản SDK tối thiểu và mục tiêu của app
    public String getAppSdkVersions(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            int minSdk = appInfo.minSdkVersion;
            int targetSdk = appInfo.targetSdkVersion;
            return StringDecoder.decode("") + minSdk + StringDecoder.decode("") + targetSdk;
        } catch (PackageManager.NameNotFoundException e) {
            return StringDecoder.decode("");
        }
    }

    // Đường dẫn file APK gốc của app
    public String getAppInstallPath(String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.sourceDir; // đường dẫn APK cài đặt
        } catch (PackageManager.NameNotFoundException e) {
            return StringDecoder.decode("");
        }
    }

    // Tên hiển thị của app
    public String getAppName(String packageName) {
        PackageManager pm = context.getPackageManager();
        String appName = "";
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            appName = pm.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            appName = StringDecoder.decode("");
        }
        return appName;
    }
    
    public String getVersionName(String packageName) {
        PackageManager pm = context.getPackageManager();
        String version = "";
        try {
            version = pm.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = StringDecoder.decode("");
        }
        return version;
    }

    public long getVersionCode(String packageName) {
        PackageManager pm = context.getPackageManager();
        long versionCode = 1;
        try {
        	PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            versionCode = pInfo.getLongVersionCode();

        } catch (PackageManager.NameNotFoundException e) {
            versionCode = -1;
        }
        return versionCode;
    }

    public String getInstalledTime(String packageName) {
        PackageManager pm = context.getPackageManager();
        String time = "";
        try {
            long ts = pm.getPackageInfo(packageName, 0).firstInstallTime;
            time = DateFormat.format(StringDecoder.decode(""), new Date(ts)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            time = StringDecoder.decode("");
        }
        return time;
    }

    public String getLastUpdatedTime(String packageName) {
        PackageManager pm = context.getPackageManager();
        String time = "";
        try {
            long ts = pm.getPackageInfo(packageName, 0).lastUpdateTime;
            time = DateFormat.format(StringDecoder.decode(""), new Date(ts)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            time = StringDecoder.decode("");
        }
        return time;
    }

   
    
    public String getAppSize(String packageName) {
        PackageManager pm = context.getPackageManager();
        String sizeFormatted = "";

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            File apkFile = new File(appInfo.sourceDir);
            long sizeBytes = apkFile.length();
            sizeFormatted = formatSize(sizeBytes);
        } catch (PackageManager.NameNotFoundException e) {
            sizeFormatted = StringDecoder.decode("");
        }

        return sizeFormatted;
    }

    // Function to format the size into a human-readable format
    private String formatSize(long bytes) {
        DecimalFormat df = new DecimalFormat(StringDecoder.decode(""));
        if (bytes < 1024) {
            return bytes + StringDecoder.decode("");
        } else if (bytes < 1024 * 1024) {
            return df.format(bytes / 1024.0) + StringDecoder.decode("");
        } else if (bytes < 1024 * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + StringDecoder.decode("");
        } else {
            return df.format(bytes / (1024.0 * 1024 * 1024)) + StringDecoder.decode("");
        }
    }
    
    
    /**
     * 🔁 Tính CRC32 của một file APK
     */
    private long calculateCRC32(File apkFile) {
        try {
            FileInputStream fis = new FileInputStream(apkFile);
            CRC32 crc = new CRC32();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                crc.update(buffer, 0, len);
            }
            fis.close();
            return crc.getValue(); // CRC32 dạng long
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 🧾 Lấy CRC32 của app đã cài dựa vào package name
     */    
    public long getCRC32(String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            File apkFile = new File(appInfo.sourceDir);
            return calculateCRC32(apkFile);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    

    /**
     * 🔃 Tính mã băm của file APK theo thuật toán truyền vào, trả về chuỗi hex.
     */


    private String calculateHash(File apkFile, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            FileInputStream fis = new FileInputStream(apkFile);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }

            fis.close();
            byte[] bytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
            	sb.append(String.format(StringDecoder.decode(""), b));
            }

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getMD5(String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            File apkFile = new File(appInfo.sourceDir);
            return calculateHash(apkFile, StringDecoder.decode(""));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getSHA256(String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            File apkFile = new File(appInfo.sourceDir);
            return calculateHash(apkFile, StringDecoder.decode(""));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    
    public void showAppDetails(String packageName) {
        String details = getAppDetails(packageName);
    	Log.i(StringDecoder.decode(""), details);

        Toast.makeText(context, details, Toast.LENGTH_LONG).show();
    }
    
    public void exportApp(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            File apkFile = new File(appInfo.sourceDir);

            Intent shareIntent = new Intent(StringDecoder.decode(""));
            shareIntent.setType(StringDecoder.decode(""));
            // A content URI from the app's FileProvider, since a file URI handed to another app is refused.
            shareIntent.putExtra(StringDecoder.decode(""), FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Mở dialog chia sẻ
            context.startActivity(Intent.createChooser(shareIntent, StringDecoder.decode("")));
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
        }
    }

    public String getAllApps() {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        StringBuilder sb = new StringBuilder();

        for (ApplicationInfo app : apps) {
            String name = pm.getApplicationLabel(app).toString();
            String pkg = app.packageName;
            sb.append(name).append(StringDecoder.decode("")).append(pkg).append(StringDecoder.decode(""));
        }
        return sb.toString();
    }
    
    public String getAppInfoFromPath(String path) {
        File file = new File(path);
        if (!file.exists()) return StringDecoder.decode("");

        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = pm.getPackageArchiveInfo(path, 0);
        if (pInfo != null) {
            ApplicationInfo appInfo = pInfo.applicationInfo;
            return (String) pm.getApplicationLabel(appInfo) + StringDecoder.decode("") + pInfo.versionName;
        }

        return StringDecoder.decode("");
    }

    public int getTotalInstalledApps() {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        return apps.size();
    }

    public int getSystemAppsCount() {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        int count = 0;
        for (ApplicationInfo app : apps) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                count++;
            }
        }
        return count;
    }
}
