package jp.jalrito.memories.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.jalrito.memories.MainActivity;
import jp.jalrito.memories.host.EngineLog;
import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;
import jp.jalrito.memories.host.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** J11: FileDownload_Async through DownloadService and DownloadProgressBroadcastReceiver. */
@RunWith(HostRunner.class)
public class DownloadTest {

	/** Robolectric records startService; starting the service is the host's part. */
	private static void runService(HTTPConnectActivity http) {
		Intent start;
		do start = shadowOf(http).getNextStartedService();
		while (!start.getComponent().getClassName().endsWith("DownloadService"));
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
	}

	@Test
	public void downloadSavesTheFileAndReportsProgressThenCompletion() throws Exception {
		HTTPConnectActivity http = Host.child(Host.launchGroup(), "TOS_HTTPConnectActivity");
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		try (LocalServer server = new LocalServer()) {
			server.answer("/asset.pck", 200, data, 0);
			File target = new File(MainActivity.LocalDocuments_Path, "asset.pck");
			long mark = EngineLog.mark();
			http.FileDownload_Async(server.url("/asset.pck"), target.getPath(), 77, "X-Key#,#v");
			runService(http);
			String log = EngineLog.await(mark, "DownloadProgressBroadcastReceiver.FileReciveComplete(77)");
			// A part first, its percentage of the bytes read so far; how many a read gives is the socket's.
			Matcher part = Pattern.compile("FileReciveProgress\\((\\d+), (\\d+), 10000, 77, \\d+\\)").matcher(log);
			assertTrue(log, part.find() && Integer.parseInt(part.group(1)) < 100
					&& Integer.parseInt(part.group(1)) == Integer.parseInt(part.group(2)) / 100);
			assertTrue(log, log.contains("FileReciveProgress(100, 10000, 10000, 77, 0)"));
			assertArrayEquals(data, Files.readAllBytes(target.toPath()));
			assertEquals("v", server.take().headers.get("x-key"));

			// Without a save path the file goes to the Caches folder.
			http.FileDownload_Async(server.url("/asset.pck"), null, 78, "");
			runService(http);
			EngineLog.await(mark, "FileReciveComplete(78)");
			assertTrue(new File(MainActivity.LocalData_Path + "/Caches/asset.pck").isFile());
		}
	}

	@Test
	public void unreachableUrlEndsInTheErrorTheEngineAnswers() {
		HTTPConnectActivity http = Host.child(Host.launchGroup(), "TOS_HTTPConnectActivity");
		File target = new File(MainActivity.LocalDocuments_Path, "none.bin");
		long mark = EngineLog.mark();
		http.FileDownload_Async("http://127.0.0.1:1/none.bin", target.getPath(), 79, "");
		runService(http);
		EngineLog.await(mark, "FileReciveProgress(-1, -1, 0, 79, -1)");
		assertFalse(EngineLog.since(mark).contains("FileReciveComplete(79)"));
		assertFalse(target.exists());
		http.OnDownloadError();
		assertTrue(DownloadService.m_CompErrorFlag);
	}
}
