/*
 * Drives MainActivity's asset calls the way the engine does: AssetOpen binds a path to a numeric
 * handle chosen by the caller, and AssetRead, AssetTell, AssetSeek and AssetClose then act on that
 * handle. Positions and status come back as one-element int arrays and data as byte arrays, with
 * null for a handle that is not open. The tests cover reads and seeks on the 20-byte Data/x.bin,
 * several spellings of the same path, and .pck files served in place of .png files.
 */
package jp.jalrito.memories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;

import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J5: the engine reads bundled assets through MainActivity and AssetLoader. */
@RunWith(HostRunner.class)
public class AssetTest {

	private static String text(byte[] bytes) {
		// The assets hold ASCII text, so each byte maps to one char.
		return new String(bytes, StandardCharsets.US_ASCII);
	}

	@Test
	public void engineOpensReadsSeeksAndClosesAnAsset() {
		MainActivity main = Host.child(Host.launchGroup(), "TOS_MainActivity");
		// Data/x.bin holds "0123456789abcdefghij".
		assertArrayEquals(new int[] { 3 }, main.AssetOpen("host0:app/Data/x.bin", 3));
		assertEquals("0123", text(main.AssetRead(3, 4)));
		// After 4 bytes have been read, the position is 4.
		assertArrayEquals(new int[] { 4 }, main.AssetTell(3));
		// Whence 0 seeks from the start, here to offset 10.
		assertArrayEquals(new int[] { 10 }, main.AssetSeek(3, 10, 0));
		// Past the end the read is shortened.
		assertEquals("abcdefghij", text(main.AssetRead(3, 16)));
		// At the end a read gives an empty array, not null.
		assertEquals(0, main.AssetRead(3, 4).length);
		main.AssetClose(3);
		// A closed handle reads as null.
		assertNull(main.AssetRead(3, 4));
		// IsAssetFile answers 1 or 0 for a bare file name.
		assertArrayEquals(new int[] { 1 }, main.IsAssetFile("x.bin"));
		assertArrayEquals(new int[] { 0 }, main.IsAssetFile("missing.bin"));
		main.DisplyaSleepEnable(true);
		// The display call must not leave a dummy.txt in Documents.
		assertFalse(new File(MainActivity.LocalDocuments_Path + "/dummy.txt").exists());
	}

	@Test
	public void pathsAreNormalisedAndPngIsServedFromPckFirst() {
		MainActivity main = Host.child(Host.launchGroup(), "TOS_MainActivity");
		// The bare name, a leading underscore and the absolute Documents path all reach the same
		// asset and read the same bytes.
		main.AssetOpen("x.bin", 1);
		main.AssetOpen("_x.bin", 2);
		main.AssetOpen(MainActivity.LocalDocuments_Path + "Data/x.bin", 3);
		main.AssetOpen("Data/png/a.png", 4);
		main.AssetOpen("png/b.png", 5);
		for (int id = 1; id <= 3; id++) assertEquals("0123", text(main.AssetRead(id, 4)));
		// Only the trailing ".png" is replaced, not the folder named png.
		assertEquals("pck-data", text(main.AssetRead(4, 8)));
		// png/b.png has no .pck counterpart, so the png itself is read.
		assertEquals("only-png", text(main.AssetRead(5, 8)));
		// A failed open returns -1 and leaves handle 6 unbound.
		assertArrayEquals(new int[] { -1 }, main.AssetOpen("nothing.bin", 6));
		assertNull(main.AssetRead(6, 1));
		// IsAssetFile also accepts the host0:app prefix and the _Data spelling.
		assertArrayEquals(new int[] { 1 }, main.IsAssetFile("host0:app/_Data/png/a.pck"));
	}

	@Test
	public void seekIsClampedToTheAsset() {
		MainActivity main = Host.child(Host.launchGroup(), "TOS_MainActivity");
		main.AssetOpen("x.bin", 1);
		// Whence 2 counts from the 20-byte end: 10 past the end is clamped to 20, and -5 gives 15.
		assertArrayEquals(new int[] { 20 }, main.AssetSeek(1, 10, 2));
		assertArrayEquals(new int[] { 15 }, main.AssetSeek(1, -5, 2));
		// Whence 1 is relative: 15 + 3 = 18, and 18 - 30 is clamped to 0.
		assertArrayEquals(new int[] { 18 }, main.AssetSeek(1, 3, 1));
		assertArrayEquals(new int[] { 0 }, main.AssetSeek(1, -30, 1));
		assertArrayEquals(new int[] { 0 }, main.AssetTell(1));
		// An unknown whence value returns 0.
		assertArrayEquals(new int[] { 0 }, main.AssetSeek(1, 4, 7));
		// Handle 9 was never opened, so seek gives -1 and tell gives 0.
		assertArrayEquals(new int[] { -1 }, main.AssetSeek(9, 0, 0));
		assertArrayEquals(new int[] { 0 }, main.AssetTell(9));
	}
}
