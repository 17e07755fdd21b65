/*
 * Reads and writes text files at the root of external storage and measures folder trees. The two
 * file methods act only when external storage is mounted and log, rather than throw, on I/O
 * errors. getFolderSize sums bytes through the recursive getFolderBytes and reports whole
 * mebibytes, and getUriForFile just delegates to Yodo1BaseUtils.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.drateno.sdk.base.android.Yodo1BaseUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class YFileUtils {
	/**
	 * Debug模式标记文件
	 */
	public static final String DRATENO_DEBUG_FILE = ".yodo1ads";
	/**
	 * 配置文件
	 */
	public static final String YODO1FILE = ".drateno";

	/**
	 * 把字符串写入SD卡文件
	 * 
	 * @param msg
	 * @param fileName
	 */
	public static void writeFilesToSDCard(String msg, String fileName) {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			File file = new File(sdCardDir, fileName);
			// Opens in append mode, so repeated calls add to the file; the text is encoded with
			// the platform default charset.
			try (FileOutputStream fos = new FileOutputStream(file, true)) {
				fos.write(msg.getBytes());
			} catch (FileNotFoundException e) {
				YLog.d("drateno 缺少SD卡权限  写入文件失败");
			} catch (IOException e) {
				YLog.d("drateno 缺少SD卡权限  写入文件失败");
			}
		}
	}

	/**
	 * 读取SD卡配置文件
	 * 
	 * @param fileName
	 */
	public static String readFilesFromSDCard(String fileName) {
		// Stays null when storage is not mounted or the file cannot be opened or read.
		String result = null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			File file = new File(sdCardDir, fileName);
			try (FileInputStream fis = new FileInputStream(file)) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n = 0;
				while ((n = fis.read(buffer)) != -1) {
					baos.write(buffer, 0, n);
				}
				result = baos.toString();
				baos.close();
			} catch (FileNotFoundException e) {
				YLog.d("drateno 缺少SD卡权限  读取文件失败");
			} catch (IOException e) {
				YLog.d("drateno 缺少SD卡权限  读取文件失败");
			}

		}
		return result;
	}

	public static long getFolderSize(File folder) {
		long megabytes = 0;
		try {
			long foldersize = getFolderBytes(folder);
			YLog.d("drateno 获取文件大小 ： " + foldersize);
			// Integer division truncates to whole mebibytes, e.g. 3,500,000 bytes gives 3; any
			// exception from the walk leaves the result at 0.
			megabytes = (foldersize / (1024 * 1024));
		} catch (Exception e) {
		}
		return megabytes;
	}

	private static long getFolderBytes(File folder) {
		long foldersize = 0;
		// listFiles returns null for a path that is not a readable directory, which ends the walk
		// in an exception that getFolderSize catches.
		File[] filelist = folder.listFiles();
		for (int i = 0; i < filelist.length; i++) {
			if (filelist[i].isDirectory()) {
				foldersize += getFolderBytes(filelist[i]);
			} else {
				foldersize += filelist[i].length();
			}
		}
		return foldersize;
	}

	public static Uri getUriForFile(Context context, String yodo1FileProvider,
			File file) {
		return Yodo1BaseUtils.getUriForFile(context, yodo1FileProvider, file);
	}
}
