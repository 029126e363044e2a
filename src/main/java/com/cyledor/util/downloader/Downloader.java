/*
 * Splits one HTTP download across several threads by byte range and persists each range's progress
 * in SQLite so a later run resumes. getDownloaderInfors must run before download, since it fills
 * the infos list that download iterates; on a first run it sizes the local file from the server's
 * content length and stores the ranges. Each DownloadThread requests its remaining range with a
 * Range header, writes at the matching file offset and updates its row after every block. The
 * static state field is shared by all instances and their threads.
 */
package com.cyledor.util.downloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Resumable download of one url to one file with threadCount threads, each fetching its own byte
 * range. What each range has saved is kept in the named SQLite database, so a download started
 * again goes on where it stopped. Every saved block is reported to the handler as a message with
 * what 1 and the block's byte count in arg1.
 */
public class Downloader {

	public static final int INIT = 1;
	public static final int DOWNLOADING = 2;
	public static final int PAUSE = 3;

	/** Set to PAUSE to stop the running threads after their current block. */
	public static volatile int state = INIT;

	private String urlstr;
	private String localfile;
	private int threadcount;
	private Handler mHandler;
	private int fileSize;
	/**
	 * Each entry is {threadId, startPos, endPos, completeSize}, the same column order Dao reads
	 * and writes.
	 */
	private List<int[]> infos;
	private Dao dao;

	public Downloader(String urlstr, String localfile, int threadcount, Context context, String dbName, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		this.dao = new Dao(context, dbName);
	}

	/**
	 * On a first download this asks the server for the size, makes the file that size and records
	 * the threads' ranges; afterwards it reads what the database holds.
	 */
	public LoadInfo getDownloaderInfors() {
		infos = dao.getInfos(urlstr);
		if (infos.isEmpty()) {
			init();
			// Example: fileSize 10 with 3 threads gives range 3 and ranges 0-2, 3-5 and 6-9, so
			// the last thread takes the remainder of the integer division.
			int range = fileSize / threadcount;
			for (int i = 0; i < threadcount; i++) {
				int end = (i == threadcount - 1) ? fileSize - 1 : (i + 1) * range - 1;
				infos.add(new int[] { i, i * range, end, 0 });
			}
			dao.saveInfos(urlstr, infos);
			return new LoadInfo(fileSize, 0);
		}
		int size = 0;
		int complete = 0;
		for (int[] info : infos) {
			complete += info[3];
			// The total is rebuilt from the stored inclusive ranges, end - start + 1 per row, so
			// resuming makes no server call.
			size += info[2] - info[1] + 1;
		}
		fileSize = size;
		return new LoadInfo(fileSize, complete);
	}

	private void init() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urlstr).openConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			fileSize = connection.getContentLength();
			connection.disconnect();
			File file = new File(localfile);
			if (!file.exists()) {
				file.createNewFile();
			}
			// "rwd" writes each change to the file content to the device before the call returns.
			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
			// Preallocating the full length lets the threads seek to and write their ranges in any
			// order.
			accessFile.setLength(fileSize);
			accessFile.close();
		} catch (IOException e) {
			Log.e("Downloader", "init " + urlstr, e);
		}
	}

	public void download() {
		// No threads start if getDownloaderInfors has not filled infos or a download is already
		// marked running.
		if (infos == null || state == DOWNLOADING) {
			return;
		}
		state = DOWNLOADING;
		for (int[] info : infos) {
			new DownloadThread(info[0], info[1], info[2], info[3]).start();
		}
	}

	/** Forgets the ranges recorded for the url. */
	public void delete(String urlstr) {
		dao.delete(urlstr);
	}

	private class DownloadThread extends Thread {
		private int threadId;
		private int startPos;
		private int endPos;
		private int compeleteSize;

		DownloadThread(int threadId, int startPos, int endPos, int compeleteSize) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
		}

		@Override
		public void run() {
			// A range whose saved bytes already pass endPos is finished and makes no request; e.g.
			// start 3, end 5, complete 3 gives 6 > 5.
			if (startPos + compeleteSize > endPos) {
				return;
			}
			HttpURLConnection connection = null;
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			try {
				connection = (HttpURLConnection) new URL(urlstr).openConnection();
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				// HTTP byte ranges are inclusive at both ends, matching endPos, and this one
				// begins just after what this thread saved before.
				connection.setRequestProperty("Range", "bytes=" + (startPos + compeleteSize) + "-" + endPos);
				randomAccessFile = new RandomAccessFile(localfile, "rwd");
				randomAccessFile.seek(startPos + compeleteSize);
				is = connection.getInputStream();
				byte[] buffer = new byte[4096];
				int length;
				while ((length = is.read(buffer)) != -1) {
					randomAccessFile.write(buffer, 0, length);
					compeleteSize += length;
					// The row is updated only after the write, so a stop between the two leaves at
					// most one block uncounted, and that block is fetched again on resume.
					dao.updataInfos(threadId, compeleteSize, urlstr);
					Message message = mHandler.obtainMessage(1);
					message.arg1 = length;
					mHandler.sendMessage(message);
					// Pause is checked only between blocks, so each thread first saves and reports
					// its current read.
					if (state == PAUSE) {
						return;
					}
				}
			} catch (IOException e) {
				Log.e("Downloader", "thread " + threadId + " " + urlstr, e);
			} finally {
				try {
					if (is != null) is.close();
					if (randomAccessFile != null) randomAccessFile.close();
				} catch (IOException e) {
					Log.e("Downloader", "close", e);
				}
				if (connection != null) connection.disconnect();
			}
		}
	}

	/** The download_info table of the named database. */
	private static class Dao extends SQLiteOpenHelper {

		Dao(Context context, String name) {
			super(context, name, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, "
					+ "start_pos integer, end_pos integer, compelete_size integer, url char)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * Ordering by thread_id returns the rows in the order saveInfos inserted them.
		 */
		synchronized List<int[]> getInfos(String urlstr) {
			List<int[]> list = new ArrayList<int[]>();
			Cursor cursor = getReadableDatabase().rawQuery(
					"select thread_id, start_pos, end_pos, compelete_size from download_info where url=? order by thread_id",
					new String[] { urlstr });
			while (cursor.moveToNext()) {
				list.add(new int[] { cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3) });
			}
			cursor.close();
			return list;
		}

		synchronized void saveInfos(String urlstr, List<int[]> infos) {
			SQLiteDatabase db = getWritableDatabase();
			for (int[] info : infos) {
				ContentValues values = new ContentValues();
				values.put("thread_id", info[0]);
				values.put("start_pos", info[1]);
				values.put("end_pos", info[2]);
				values.put("compelete_size", info[3]);
				values.put("url", urlstr);
				db.insert("download_info", null, values);
			}
		}

		/**
		 * Rows are matched on both thread id and url, so downloads of different urls in one
		 * database keep separate progress.
		 */
		synchronized void updataInfos(int threadId, int compeleteSize, String urlstr) {
			ContentValues values = new ContentValues();
			values.put("compelete_size", compeleteSize);
			getWritableDatabase().update("download_info", values, "thread_id=? and url=?",
					new String[] { String.valueOf(threadId), urlstr });
		}

		synchronized void delete(String urlstr) {
			getWritableDatabase().delete("download_info", "url=?", new String[] { urlstr });
		}
	}
}
