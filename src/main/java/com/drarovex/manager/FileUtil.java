/*
 * Static helpers over plain paths and Android storage: existence checks, directories, UTF-8 read
 * and write, recursive delete, byte copy, storage locations, URI-to-path conversion and
 * down-sampled bitmap decoding. Only readFile passes an IOException to its caller. writeFile and
 * copyFile print it and return, so their callers get no failure signal.
 */
package com.drarovex.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

	public static boolean isExistFile(String path) {
		return new File(path).exists();
	}

	public static void makeDir(String path) {
		// The boolean from mkdirs is dropped, so an existing directory and a failure look the same
		// to the caller.
		new File(path).mkdirs();
	}

	/** Throws when the file cannot be read, a missing one included. */
	public static String readFile(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	public static void writeFile(String path, String str) {
		File file = new File(path);
		// A bare name such as "a.txt" has no parent, and then no directories are made.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// FileOutputStream truncates an existing file, so the text replaces its old content.
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(str.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Deletes a file, or a folder with all that it holds. */
	public static void deleteFile(String path) {
		File file = new File(path);
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Children go first because File.delete fails on a directory that still has entries.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child.getPath());
			}
		}
		file.delete();
	}

	public static void copyFile(String sourcePath, String destPath) {
		// A missing source returns at once, and nothing is created at the destination.
		if (!isExistFile(sourcePath)) return;
		new File(destPath).getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(destPath)) {
			byte[] buffer = new byte[8192];
			int count;
			// Copies in 8 KB chunks until read returns -1 at end of stream.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getExternalStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getPackageDataDir(Context context) {
		// This is the app-specific directory on external storage, which the app can use without a
		// storage permission.
		return context.getExternalFilesDir(null).getAbsolutePath();
	}

	public static String getPublicDir(String type) {
		return Environment.getExternalStoragePublicDirectory(type).getAbsolutePath();
	}

	/** Gives the path of a file: URI, or of a document from the external storage provider. */
	public static String convertUriToFilePath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
			// The limit of 2 keeps any later colons in the path. For example,
			// "primary:Download/a.txt" gives "primary" and "Download/a.txt", so the result is the
			// storage root plus "/Download/a.txt". Other volumes and authorities return null.
			String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
			if ("primary".equalsIgnoreCase(split[0])) {
				return getExternalStorageDir() + "/" + (split.length > 1 ? split[1] : "");
			}
		}
		return null;
	}

	public static Bitmap decodeSampleBitmapFromPath(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// The size doubles while both halved sides still meet the request. For a 4000x3000 image
		// and a 1000x700 request, 2 passes (2000x1500), 4 passes (1000x750) and 8 fails (500 <
		// 1000), so the result is 4 and the decoded image is 1000x750.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
