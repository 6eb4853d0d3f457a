/*
 * Static helpers that convert between streams, bitmaps, bytes and primitive values, format byte
 * sizes and dates, and convert between dp and pixels by screen density. None of them keeps state;
 * each call builds its own buffers and formatters.
 */
package cn.quaberel.comic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Common {

	// 将InputStream 转换为byte[]
	public static byte[] inputStream2Byte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Reads in 1024-byte chunks until read returns -1 at the end of the stream; both streams
		// are closed after the loop.
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		out.close();
		in.close();
		return out.toByteArray();
	}

	// 将boolean类型值转换为Integer类型
	public static Integer booleanToInteger(boolean b) {
		return b ? new Integer(1) : new Integer(0);
	}

	// 将Integer类型值转换为boolean类型
	public static boolean integerToBoolean(Integer i) {
		return i.intValue() == 0 ? false : true;
	}

	// bitmap转byte
	public static byte[] bitmap2byte(Bitmap mBitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 80, so any transparency in the bitmap is lost.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

	// Drawable转Bitmap
	public static Bitmap drawable2Bitmap(Drawable drawable) {
		// The cast throws ClassCastException for any drawable that is not a BitmapDrawable.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		return bd.getBitmap();
	}

	//byte转Bitmap
	public static Bitmap Bytes2Bitmap(byte[] b) {
		// An empty array gives null rather than a decode attempt.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	// byte[] 转int
	public static int bytesToInt(byte[] data, int offset) {
		int num = 0;
		// Reads four bytes big-endian starting at offset, so offset+3 must be inside the array:
		// bytes 0x00 0x00 0x01 0x02 give 258.
		for (int i = offset; i < offset + 4; i++) {
			num <<= 8;
			num |= (data[i] & 0xff);
		}
		return num;
	}

	// 长度转换
	public static String formatLength(long bytes) {
		// 设置小数位数; the point is always ".", whatever the device's locale, so parseDouble reads it
		DecimalFormat df = new DecimalFormat("##.0", DecimalFormatSymbols.getInstance(Locale.US));
		double size;
		// The remainder is kept: 1536 bytes gives 1.5KB, and 512 bytes 0.5KB.
		size = bytes/1024.0;
		// Above 1024 KB the size switches to MB: 3,145,728 bytes is 3072 KB, shown as 3.0MB;
		// exactly 1,048,576 bytes stays "1024.0KB".
		if (size > 1024) {
			size = size / 1024;
			// The "##.0" pattern formats 0.5 as ".5", and parseDouble turns that back into 0.5
			// before printing.
			return String.valueOf(Double.parseDouble(df.format(size))) + "MB";
		} else {
			return String.valueOf(Double.parseDouble(df.format(size))) + "KB";
		}
	}

	// float转int（根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds: 10dp at density 1.5 is 15.5, which truncates to 15.
		return (int) (dipValue * scale + 0.5f);
	}

	// float转int（根据手机的分辨率从 px(像素) 的单位 转成为 dp
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	//json的日期时间格式转换
	public static String JsonToDateTime(String jsonDate) {
		// Only the lowercase "/date(" and ")/" markers are removed, so "/date(1000)/" yields 1000
		// ms; any other text left in the string makes parseLong throw NumberFormatException.
		String str = jsonDate.replace("/date(", "").replace(")/", "");
		long millis = Long.parseLong(str, 10);
		return formatDate(new Date(millis),2);
	}
	
	/**
	 * 将Date类型转换成日期字符串
	 * 
	 * @param theDate
	 *            Date类型的值
	 * @param parmDateFormat
	 *            0:"yyyy年MM月dd日 HH:mm:ss";
	 *            1:"yyyy-MM-dd";
	 *            2:"MM-dd HH:mm";
	 *            3:"HH:mm:ss";
	 *            4:"yyyy年MM月dd日";
	 *            others:"yyyy-MM-dd HH:mm:ss".
	 * @return String 转换后的日期字符串
	 */
	public static String formatDate(Date theDate, int parmDateFormat) {
		SimpleDateFormat formater;
		// A new formatter is built on each call, using the default locale and time zone.
		switch (parmDateFormat) {
		case 0:
			formater = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			break;
		case 1:
			formater = new SimpleDateFormat("yyyy-MM-dd");
			break;
		case 2:
			formater = new SimpleDateFormat("MM-dd HH:mm");
			break;
		case 3:
			formater = new SimpleDateFormat("HH:mm:ss");
			break;
		case 4:
			formater = new SimpleDateFormat("yyyy年MM月dd日");
			break;
		default:
			formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			break;
		}
		return formater.format(theDate);
	}
}
