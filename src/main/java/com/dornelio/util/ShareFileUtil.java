/*
 * Copies an asset image to a JPEG named after the package inside a folder on external storage, and
 * marks that folder with a .nomedia file. getShareFileFromAsset returns the copy's path and reuses
 * an existing copy when it matches, which gives ShareUtil a file path it can attach to a share.
 */
package com.dornelio.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareFileUtil {

	/**
	 * An empty file with this name tells media scanners to skip the folder.
	 */
	private static final String FILE_NOMEDIA = ".nomedia";
	private static final String FILE_FOLDER = "trickyApps/promptImgs/";

	private static void prepareDirectory() throws IOException {
		File sdCardDirectory = new File(Environment.getExternalStorageDirectory(), FILE_FOLDER);
		prepareNoMediaDirectory(sdCardDirectory);
	}

	/**
	 * Makes sure the path is a directory: a plain file already there is deleted and replaced. The
	 * result of mkdirs is not checked, so createNewFile throws IOException if the directory is
	 * still missing.
	 */
	public static void prepareNoMediaDirectory(File directory)
			throws IOException {
		if (!directory.exists()) {
			directory.mkdirs();
		} else {
			if (directory.isFile()) {
				directory.delete();
				directory.mkdirs();
			}
		}

		File file = new File(directory, FILE_NOMEDIA);
		if (!file.exists()) {
			file.createNewFile();
		}
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Set on the first call in the process; after that, any existing copy is returned without
	 * comparing sizes.
	 */
	private static boolean _isChecked = false;

	public static String getShareFileFromAsset(Context context, String fileInAsset) {
		try {
			final File tempf = new File(Environment.getExternalStorageDirectory(), FILE_FOLDER + context.getPackageName() + ".jpg");
			if (_isChecked && tempf.exists()) {
				return tempf.getAbsolutePath();
			}
			// Always read again if not exist
			_isChecked = true;
			InputStream is = context.getResources().getAssets().open(fileInAsset);
			if (tempf.exists()) {
				// Compares sizes through available(). For example, 20,000 bytes in the asset and
				// 20,000 in the copy reuses the copy; any difference deletes it so it is copied
				// again.
				int sourceSize = is.available();
				InputStream tempStream = new FileInputStream(tempf);
				int desSize = tempStream.available();
				closeQuietly(tempStream);
				if (sourceSize == desSize) {
					closeQuietly(is);
					return tempf.getAbsolutePath();
				}
				tempf.delete();
			}
			if (tempf.exists() == false) {
				prepareDirectory();
				// A 4096-byte read buffer, with 8192-byte buffers on both streams.
				byte[] buffer = new byte[1024 << 2];// 4 kb
				BufferedInputStream bin = new BufferedInputStream(is,
						buffer.length << 1);
				BufferedOutputStream bout = new BufferedOutputStream(
						new FileOutputStream(tempf), buffer.length << 1);
				int readed = 0;
				while ((readed = bin.read(buffer)) != -1) {
					bout.write(buffer, 0, readed);
				}
				bout.flush();
				closeQuietly(bin);
				closeQuietly(bout);
			}
			return tempf.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
