/*
 * Reports the free bytes on the internal data partition and on external storage, and formats a
 * byte count through Common.formatLength.
 */
package cn.quaberel.comic.util;

import android.os.Environment;
import android.os.StatFs;

//存储空间
public class MemoryStatus {

	// 手机存储可用字节数
	public static long getAvailableInternalMemorySize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	// SD卡可用字节数, 无SD卡为0
	public static long getAvailableExternalMemorySize() {
		// External storage that is unmounted or absent reports 0.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return 0;
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	// 大小文字
	public static String fileSize(long size) {
		return Common.formatLength(size);
	}
}
