/*
 * Measures and clears the app's internal cache directory and, when external storage is mounted,
 * the external cache directory. getTotalCacheSize sums both trees with getFolderSize and formats
 * the total with formatFileSize; clearAllCache removes both through deleteDir.
 */
package com.minotia.Intelligentplant.community.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

	/**
	 * 获取指定文件夹内所有文件大小的和
	 * @param file file
	 * @return size
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		// If the file is not a readable directory, listFiles returns null and the exception is
		// caught, so the total counted up to that point is returned; an unreadable subfolder adds
		// 0.
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				// 如果下面还有文件
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 格式化单位
	 */
	public static String formatFileSize(double size) {
		// Divides by 1024 per unit and rounds half up to two places; 1536 bytes gives 1.5 KB,
		// shown as "1.50KB", and anything under 1024 bytes shows as "0.00KB".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0.00KB";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
		}
		// Sizes of 1024 GB and more fall through to terabytes.
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
	}

	/**
	 * 获取缓存总大小
	 * Context.getExternalCacheDir() --> SDCard/Android/data/你的应用包名/cache/目录
	 */
	public static String getTotalCacheSize(Context context) {
		File filesDir = context.getCacheDir();
		long fileSize = getFolderSize(filesDir);
		// External cache is added only when storage is mounted; otherwise the total covers the
		// internal cache alone.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File externalCacheDir = context.getExternalCacheDir();
			fileSize += getFolderSize(externalCacheDir);
		}
		return formatFileSize(fileSize);
	}
	/**
	 * 清除所有缓存
	 */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File externalCacheDir = context.getExternalCacheDir();
			if (externalCacheDir != null) {
				deleteDir(externalCacheDir);
			}
		}

	}

	/**
	 * Deletes children depth first, because File.delete removes only empty directories; the first
	 * failed deletion stops the walk and returns false, leaving the rest in place.
	 */
	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

}
