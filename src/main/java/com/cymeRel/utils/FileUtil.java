/*
 * File helpers for name parts, readable sizes, external storage space and mount checks, and
 * writing streams to disk. Writes funnel through writeFile2Dir. writeFile2SD roots the relative
 * path at the external storage path held in SDPATH, and writeFile2PhoneCache roots it at the app
 * cache directory. Both create the directory and file first through createFile and createDir.
 * getFileFromPhoneCache builds the same cache path, so it finds what writeFile2PhoneCache stored.
 */
package com.cymeRel.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

public class FileUtil {
	/**
	 * Read once when the class initializes and reused by every SD-card method.
	 */
	private static final String SDPATH = Environment
			.getExternalStorageDirectory().getPath();
	public static final String SHOW_KB = "KB";
	public static final String SHOW_MB = "MB";
	public static final String SHOW_GB = "GB";

	// 获取文件后缀名
	public static String getFileExt(File file) {
		String suffix = "";
		// A missing file yields an empty string; otherwise the text after the last dot, e.g.
		// photo.tar.gz gives gz and .nomedia gives nomedia.
		if (file.exists()) {
			// 获得文件名
			String fileName = file.getName();
			// 获得文件后缀名
			int suffixP = fileName.lastIndexOf(".");
			// 没有后缀名时返回空串
			suffix = suffixP >= 0 ? fileName.substring(suffixP + 1) : "";
		}
		return suffix;
	}

	// 获得不带后缀名的文件名
	public static String getFileNameNoExt(File file) {
		String name = "";
		// A missing file yields an empty name; otherwise the text before the last dot, e.g.
		// photo.tar.gz gives photo.tar and .nomedia gives an empty string.
		if (file.exists()) {
			// 获得文件名
			String fileName = file.getName();
			// 获得文件后缀名
			int suffixP = fileName.lastIndexOf(".");
			// 没有后缀名时返回完整文件名
			name = suffixP >= 0 ? fileName.substring(0, suffixP) : fileName;
		}
		return name;
	}

	// 获取文件大小 保留scale位小数点
	public static String getFileSize(File file, String sizeSuffix, int scale) {
		long fileSize = file.length();
		// Any suffix other than MB or GB divides by 1024, yet the suffix is appended exactly as
		// passed.
		int unitSize = 1024;
		if (FileUtil.SHOW_MB.equals(sizeSuffix)) {
			unitSize = 1024 * 1024;
		} else if (FileUtil.SHOW_GB.equals(sizeSuffix)) {
			unitSize = 1024 * 1024 * 1024;
		}
		double fileFormatSize = (double) fileSize / unitSize;
		// HALF_UP rounding to scale digits; e.g. 1536000 bytes in MB is 1.46484375, scale 2 gives
		// 1.46MB, and doubleValue drops trailing zeros so 2.50 prints as 2.5.
		BigDecimal bd = (new BigDecimal(fileFormatSize)).setScale(scale,
				BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue() + sizeSuffix;
	}

	// 检测sd中是否有不小于availableSizeKb KB的空间
	public static boolean checkSDIsAvailable(int availableSizeKb) {
		// 获取sdcard的文件系统信息
		StatFs statFs = new StatFs(FileUtil.SDPATH);
		// 获取block的SIZE
		long blockSize = statFs.getBlockSize();
		// 获取BLOCK数量
		long availableBlocks = statFs.getAvailableBlocks();
		// 可使用的KB
		long availableSpace = (availableBlocks * blockSize) / 1024;
		// Block count times block size gives bytes, divided by 1024 and rounded down to whole KB;
		// exactly the requested amount counts as enough.
		if (availableSpace >= availableSizeKb) {
			return true;
		}
		return false;
	}

	// 检测是否有SD卡
	public static boolean checkSDcanUse() {
		// Only MEDIA_MOUNTED counts, so a read-only mount gives false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// 文件是否已经存在
	public static boolean isFileExist(String filePath, String fileName) {
		File file = new File(filePath + File.separator + fileName);
		return file.exists();
	}

	// 创建目录
	public static boolean createDir(String filePath) {
		// 创建目录
		File file = new File(filePath);
		// An existing path returns true even when it is a regular file; mkdirs also creates
		// missing parents.
		return !file.exists() ? file.mkdirs() : true;
	}

	// 创建文件
	public static boolean createFile(String filePath, String fileName) {
		boolean flag = false;
		if (createDir(filePath)) {
			File file = new File(filePath + File.separator + fileName);
			try {
				// createNewFile returns false when the file already exists, so createFile then
				// reports failure; an IOException also leaves false.
				flag = file.createNewFile();
			} catch (IOException e) {

			}
		}
		return flag;
	}

	// 将文件流写入到路径中
	public static boolean writeFile2Dir(InputStream ins, String filePath,
			String fileName, boolean replace) {
		// 下载成功与否
		boolean flag = true;
		FileOutputStream fos = null;
		try {
			int len;
			byte[] buffer = new byte[1024];
			// 如果存在同名文件且不允许替换,直接返回
			if (isFileExist(filePath, fileName)) {
				// An existing file with replace false returns true without reading the stream, so
				// the caller still owns ins and must close it.
				if (!replace) {
					return true;
				}
			} else {
				// 如果创建文件失败,返回
				if (!createFile(filePath, fileName)) {
					return false;
				}
			}
			// Opening FileOutputStream truncates an existing file, which is how replace overwrites
			// it.
			fos = new FileOutputStream(filePath + File.separator + fileName);
			// Copies in 1KB chunks until end of stream; a null ins throws here and is caught below
			// as a failure.
			while ((len = ins.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
		} catch (Exception e) {
			// Any failure returns false and leaves whatever was written so far on disk.
			flag = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {

				}
			}
		}
		return flag;
	}

	// 如果不存在指定相对路径的文件夹,创建之,并将流中的内容写入到文件中
	public static boolean writeFile2SD(InputStream ins,
			String fileRelativePath, String fileName, boolean replace) {
		return writeFile2Dir(ins, SDPATH + File.separator + fileRelativePath,
				fileName, replace);
	}

	public static String getPhoneCacheDirPath(Context context) {
		return context.getCacheDir().getPath();
	}

	public static boolean writeFile2PhoneCache(Context context,
			InputStream ins, String fileRelativePath, String fileName,
			boolean replace) {
		String PHONE_CACHE_DIR = getPhoneCacheDirPath(context);
		return writeFile2Dir(ins, PHONE_CACHE_DIR + File.separator
				+ fileRelativePath, fileName, replace);
	}

	public static File getFileFromPhoneCache(Context context,
			String fileRelativePath, String fileName) {
		String PHONE_CACHE_DIR = getPhoneCacheDirPath(context);
		File file = new File(PHONE_CACHE_DIR + File.separator
				+ fileRelativePath + File.separator + fileName);
		return file;
	}

	// 删除文件，可以是文件或文件夹
	public static void delFile(File delFile) {
		// Children are deleted first so each directory is empty before its own delete; delete
		// results are ignored.
		if (delFile.isDirectory()) {
			File files[] = delFile.listFiles();
			for (File tempFile : files) {
				delFile(tempFile);
			}
		}
		delFile.delete();
	}
}
