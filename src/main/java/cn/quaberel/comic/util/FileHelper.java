/*
 * Static helpers for UTF-8 text files and for sizing, deleting and moving directory trees, each
 * working depth-first. moveFilesTo copies first and deletes the source only after the whole copy
 * has succeeded.
 */
package cn.quaberel.comic.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//文件操作
public class FileHelper {

	// 读取文本文件(UTF-8)
	public static String readText(String path) throws IOException {
		return new String(Common.inputStream2Byte(new FileInputStream(path)), "UTF-8");
	}

	// 保存文本文件(UTF-8)
	public static void saveText(File file, String text) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(text.getBytes("UTF-8"));
		} finally {
			fos.close();
		}
	}

	// 文件或目录的总大小
	public static long getLength(File file) {
		// Missing paths and directories that can't be listed count as 0 bytes.
		if (file.isFile())
			return file.length();
		long len = 0;
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				len += getLength(f);
		return len;
	}

	// 删除目录及其内容
	public static void delDir(File dir) {
		// Children go first so the directory is empty when it is deleted; a plain file has no
		// listing and is simply deleted.
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				delDir(f);
		dir.delete();
	}

	// 把目录内容移动到另一目录
	public static boolean moveFilesTo(File srcDir, File destDir) throws IOException {
		if (!copy(srcDir, destDir))
			return false;
		delDir(srcDir);
		return true;
	}

	private static boolean copy(File src, File dest) throws IOException {
		// A missing source counts as copied, so moving an absent directory reports success.
		if (!src.exists())
			return true;
		if (src.isDirectory()) {
			if (!dest.isDirectory() && !dest.mkdirs())
				return false;
			// Stops at the first failed entry, and entries already copied stay in dest.
			for (File f : src.listFiles())
				if (!copy(f, new File(dest, f.getName())))
					return false;
			return true;
		}
		InputStream in = new FileInputStream(src);
		// An existing dest file is overwritten.
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
		} finally {
			in.close();
			out.close();
		}
		return true;
	}
}
