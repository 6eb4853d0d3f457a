/*
 * Downloads a file from a URL on a new thread into the app's private files folder, using the last
 * segment of the URL path as the file name. Progress is sent as Handler messages whose what field
 * is a DOWNSTATUS code, with Bundle keys totalfilelength, downfilelength and filepath, and each
 * message is passed on to the caller's MessageHandler. If a file of the same name already exists
 * and its size equals the server's Content-Length, OVER is reported right away without downloading
 * again. A failure to connect, open the file or read the data sends FAIL with no data.
 */
package cn.quaberel.comic.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadUpdate {

	public static final int DOWNSTATUS_START = 1;
	public static final int DOWNSTATUS_PROGRESS = 2;
	public static final int DOWNSTATUS_OVER = 3;
	public static final int DOWNSTATUS_FAIL = 4;

	private String urlString;
	private URLConnection conn;
	private InputStream inputStream;
	private FileOutputStream fileOutputStream;
	private FileInputStream fileInputStream;

	/**
	 * Taken from Content-Length, which is -1 when the server does not send it.
	 */
	private int totalFileLength;
	/**
	 * Running count of bytes written, sent with each progress message.
	 */
	private int downedFileLength = 0;

	private Context context;

	MessageHandler messageHandler;

	/**
	 * A Handler created without a Looper binds to the thread that builds this object, so
	 * MessageHandler callbacks run on that thread and not on the download thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			messageHandler.handleMessage(msg);
		}

	};

	public DownLoadUpdate(Context context, String urlString, MessageHandler messageHandler) {
		this.context = context;
		this.urlString = urlString;
		this.messageHandler = messageHandler;
	}

	public interface MessageHandler {
		int what = 0;

		public void handleMessage(Message msg);
	}

	/**
	 * Returns at once; each call starts a new thread that runs Down.
	 */
	public void startDown() {

		Thread thread = new Thread() {

			public void run() {
				Down();
			};
		};
		thread.start();

	}

	private void Down() {

		URL url;
		try {
			url = new URL(urlString);
			conn = url.openConnection();
			if (conn.getReadTimeout() == 5) {
				Log.i("---------->", "当前网络有问题");
			}
			inputStream = conn.getInputStream();

		} catch (MalformedURLException e) {
			handler.sendEmptyMessage(DOWNSTATUS_FAIL);
			return;
		} catch (IOException e) {
			handler.sendEmptyMessage(DOWNSTATUS_FAIL);
			return;
		}

		// For example, ".../files/comic.apk" gives "comic.apk"; the file is stored under this name
		// in getFilesDir.
		String fileName = urlString.substring(urlString.lastIndexOf("/") + 1);
		Message msg;
		Bundle bd;
		try {

			byte[] buffer = new byte[4096];

			totalFileLength = conn.getContentLength();

			// 已下载完整的文件直接返回结果
			try {

				fileInputStream = context.openFileInput(fileName);

				// For a local file stream, available() gives the whole file size. If the file is
				// missing, openFileInput throws, the inner catch ignores it, and the download goes
				// ahead.
				if (fileInputStream.available() == totalFileLength) {
					bd = new Bundle();
					bd.putLong("totalfilelength", totalFileLength);
					bd.putString("filepath", context.getFilesDir() + "/" + fileName);
					msg = handler.obtainMessage();
					msg.what = DOWNSTATUS_OVER;
					msg.setData(bd);
					msg.sendToTarget();
					fileInputStream.close();
					inputStream.close();
					return;
				}
				fileInputStream.close();
			} catch (Exception e) {
			}

			// 打开文件输出流
			fileOutputStream = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);

			// openFileOutput above has already emptied any partial file; START then reports the
			// expected total size.
			bd = new Bundle();
			bd.putLong("totalfilelength", totalFileLength);
			msg = handler.obtainMessage();
			msg.what = DOWNSTATUS_START;
			msg.setData(bd);
			msg.sendToTarget();

			int readByte = 0;

			while ((readByte = inputStream.read(buffer)) != -1) {
				// A PROGRESS message is sent for each chunk of at most 4096 bytes.
				downedFileLength += readByte;

				fileOutputStream.write(buffer, 0, readByte);

				bd = new Bundle();
				bd.putLong("totalfilelength", totalFileLength);
				bd.putLong("downfilelength", downedFileLength);
				msg = handler.obtainMessage();
				msg.what = DOWNSTATUS_PROGRESS;
				msg.setData(bd);
				msg.sendToTarget();

			}
			fileOutputStream.close();
			inputStream.close();

			// This OVER message carries only filepath, while the early-return OVER message also
			// carries totalfilelength.
			bd = new Bundle();
			bd.putString("filepath", context
					.getFilesDir()
					+ "/"
					+ fileName);
			msg = handler.obtainMessage();
			msg.what = DOWNSTATUS_OVER;
			msg.setData(bd);
			msg.sendToTarget();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			try { inputStream.close(); } catch (IOException ex) {}
			handler.sendEmptyMessage(DOWNSTATUS_FAIL);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			try { inputStream.close(); if (fileOutputStream != null) fileOutputStream.close(); } catch (IOException ex) {}
			handler.sendEmptyMessage(DOWNSTATUS_FAIL);
			return;
		}
	}

}
