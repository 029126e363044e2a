package jp.jalrito.memories.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import jp.jalrito.memories.DebugLog;
import jp.jalrito.memories.MainActivity;

/**
 * Downloads one file per start and reports through DOWNLOAD_PROGRESS_ACTION broadcasts, which
 * DownloadProgressBroadcastReceiver hands to native code. The last broadcast has
 * completePercent 100; a failure sends completePercent -1, which native code answers with
 * HTTPConnectActivity.OnDownloadError.
 */
public class DownloadService extends Service {

	/**
	 * Set by OnDownloadError once native code has handled a failed download; running downloads
	 * stop when they see it, and each new download clears it.
	 */
	public static volatile boolean m_CompErrorFlag = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		m_CompErrorFlag = false;
		new Thread(new Runnable() {
			public void run() {
				download(intent);
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(Intent intent) {
		String url = intent.getStringExtra("url");
		String outputPath = intent.getStringExtra("OutputPath");
		int sendID = intent.getIntExtra("sendID", 0);
		int timeOut = intent.getIntExtra("timeOut", 20000);
		String header = intent.getStringExtra("requestHeader");
		if (outputPath == null) {
			// Without a save path the file goes to the Caches folder under its own name.
			outputPath = MainActivity.LocalData_Path + MainActivity.CACHES_PATH + "/"
					+ url.substring(url.lastIndexOf('/') + 1);
		}
		File file = new File(outputPath);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection instanceof HttpsURLConnection && HTTPConnectActivity.m_MySSLContext != null) {
				((HttpsURLConnection) connection).setSSLSocketFactory(HTTPConnectActivity.m_MySSLContext.getSocketFactory());
			}
			connection.setConnectTimeout(timeOut);
			connection.setReadTimeout(timeOut);
			if (header != null && header.length() > 0) {
				String[] pairs = header.split("#,#");
				for (int i = 0; i + 1 < pairs.length; i += 2) {
					connection.setRequestProperty(pairs[i], pairs[i + 1]);
				}
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			int fileSize = connection.getContentLength();
			int totalByte = 0;
			int lastPercent = -1;
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					if (m_CompErrorFlag) {
						throw new IOException("stopped by OnDownloadError");
					}
					out.write(buffer, 0, read);
					totalByte += read;
					// Progress is sent when the percentage moves, and only while the size is known
					// and the file is not whole yet; the last broadcast below says it is complete.
					if (fileSize > 0 && totalByte < fileSize) {
						int percent = (int) (totalByte * 100L / fileSize);
						if (percent != lastPercent) {
							lastPercent = percent;
							sendProgress(percent, totalByte, sendID, fileSize, read);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			sendProgress(100, totalByte, sendID, totalByte, 0);
		} catch (IOException e) {
			DebugLog.e("DownloadService", url + ": " + e);
			file.delete();
			sendProgress(-1, -1, sendID, 0, -1);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void sendProgress(int completePercent, int totalByte, int sendID, int fileSize, int read) {
		Intent progress = new Intent("DOWNLOAD_PROGRESS_ACTION");
		progress.putExtra("completePercent", completePercent);
		progress.putExtra("totalByte", totalByte);
		progress.putExtra("sendID", sendID);
		progress.putExtra("fileSize", fileSize);
		progress.putExtra("read", read);
		sendBroadcast(progress);
	}
}
