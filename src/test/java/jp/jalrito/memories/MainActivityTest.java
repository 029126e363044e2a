/*
 * Checks what MainActivity's onCreate sets up: storage paths stored in static fields, folders and
 * files copied from assets, flags kept through PutSystemIntData and PullSystemIntData, engine
 * calls recorded in EngineLog, and a GLSurfaceView as the content. Whether data goes to the
 * external card or to internal storage depends on free space at the first start, and the choice is
 * then kept by flags. Resources recorded as copied are not copied again.
 */
package jp.jalrito.memories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.jalrito.memories.host.EngineLog;
import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** J3: MainActivity.onCreate. */
@RunWith(HostRunner.class)
public class MainActivityTest {

	@Test
	public void createMakesFoldersCopiesAssetsAndTellsTheEngine() {
		long mark = EngineLog.mark();
		MainActivity main = Host.child(Host.launchGroup(), "TOS_MainActivity");
		String data = main.getFilesDir().getPath();
		String docs = data + "/Documents";
		// With no mounted card, the internal files dir is used, and Documents sits inside it.
		assertEquals(data, MainActivity.LocalData_Path);
		assertEquals(docs, MainActivity.LocalDocuments_Path);
		for (String dir : new String[] { docs + "/db", docs + "/apk_db", docs + "/sound/se", data + "/tmp", data + "/Caches",
				data + "/_Data", data + "/_ExtraData" }) {
			assertTrue(dir, new File(dir).isDirectory());
		}
		for (String file : new String[] { docs + "/apk_db/const.sqlite", docs + "/apk_db/database.sqlite",
				docs + "/sound/se/menu.acb", docs + "/sound/se/battle.acb", docs + "/db/const.sqlite",
				data + "/_Data/asset_version.txt", data + "/_Data/voice_version.txt" }) {
			assertTrue(file, new File(file).isFile());
		}
		// Both flags are set after the first run: every resource has been copied, and internal
		// storage was chosen.
		assertEquals(1, main.PullSystemIntData("isAllRes"));
		assertEquals(1, main.PullSystemIntData("isNotSDPath"));
		// await returns the log from the mark onward, which is then checked for SetDeviceData.
		String log = EngineLog.await(mark, "MainActivity.SetFileDir(\"" + data + "\", \"" + docs + "\"");
		// No ANDROID_ID here: the engine gets "", as for the other identifiers.
		assertTrue(log, log.contains("MainActivity.SetDeviceData(\"" + android.os.Build.DEVICE + "\", \"" + android.os.Build.VERSION.RELEASE + "\", \"\", "));
		// The first child of the content view is the GL surface.
		assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof GLSurfaceView);
		// Play services are not available here, which is recoverable: the activity stays.
		assertFalse(main.isFinishing());
	}

	private static MainActivity create() {
		return Robolectric.buildActivity(MainActivity.class).create().get();
	}

	private static void sdCard(long freeMegabytes) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Converts megabytes to 4096-byte blocks; for example, 501 MB is 501 × 256 = 128256
		// blocks.
		long blocks = freeMegabytes * 1024 * 1024 / 4096;
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) blocks, (int) blocks, (int) blocks);
	}

	@Test
	public void storageChoiceFollowsFreeSpaceOnceAndThenSticks() {
		String sd = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath();
		String internal = RuntimeEnvironment.getApplication().getFilesDir().getPath();

		// 501 MB free picks the card, while 500 MB at a later fresh choice picks internal storage,
		// so the threshold lies above 500 MB.
		sdCard(501);
		MainActivity main = create();
		assertEquals(sd, MainActivity.LocalData_Path);
		assertEquals(1, main.PullSystemIntData("isSDPath"));
		// Chosen once, the card is kept even when it fills up.
		sdCard(10);
		// With the card flag set, a new create ignores that only 10 MB are left.
		create();
		assertEquals(sd, MainActivity.LocalData_Path);

		// Clearing isSDPath lets the next create choose again.
		main.PutSystemIntData("isSDPath", 0);
		sdCard(500);
		main = create();
		assertEquals(internal, MainActivity.LocalData_Path);
		assertEquals(1, main.PullSystemIntData("isNotSDPath"));
		// Internal storage, once chosen, stays even with room on the card.
		sdCard(4096);
		create();
		assertEquals(internal, MainActivity.LocalData_Path);
	}

	@Test
	public void soundBanksAndAllResourcesAreCopiedOnlyOnce() throws Exception {
		MainActivity main = create();
		File menu = new File(MainActivity.LocalDocuments_Path + "/sound/se/menu.acb");
		File db = new File(MainActivity.LocalDocuments_Path + "/db/const.sqlite");
		// One sound bank is overwritten and one copied database deleted; a second copy pass would
		// undo both changes.
		Files.write(menu.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		assertTrue(db.delete());
		create();
		assertEquals("kept", new String(Files.readAllBytes(menu.toPath()), StandardCharsets.UTF_8));
		// The deleted database is not restored while isAllRes stays 1.
		assertFalse(db.exists());
		// The apk_db copy is still present.
		assertTrue(new File(MainActivity.LocalDocuments_Path + "/apk_db/const.sqlite").exists());
		assertEquals(1, main.PullSystemIntData("isAllRes"));
	}
}
