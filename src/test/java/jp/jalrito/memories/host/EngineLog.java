package jp.jalrito.memories.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowLooper;

/**
 * Reads what the engine stand-in (libtos) was told: it appends one line a call to the file named
 * by TOS_LOG.
 */
public final class EngineLog {

	private static Path file() {
		return Paths.get(System.getenv("TOS_LOG"));
	}

	/** The log's length now; calls after this are read with since(mark). */
	public static long mark() {
		try {
			return Files.exists(file()) ? Files.size(file()) : 0;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String since(long mark) {
		try {
			if (!Files.exists(file())) return "";
			byte[] all = Files.readAllBytes(file());
			return new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits up to 10 s, running the main looper, until the engine has been told the text. */
	public static String await(long mark, String text) {
		long end = System.currentTimeMillis() + 10000;
		String log;
		while (!(log = since(mark)).contains(text)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("engine was not told " + text + "; it was told:\n" + log);
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return log;
	}
}
