/*
 * Exercises SoundActivity's engine-facing calls on Robolectric's ShadowMediaPlayer: loading and
 * transport controls, slot ids and volumes, movie layout on a SurfaceView, the movie's end
 * reaching the engine, and the group's pause and resume. launch makes every source report a 3000
 * ms length with 640x480 video and keeps the shadow of the newest MediaPlayer in player, so each
 * assertion looks at the player behind the latest load. Many calls take effect through the main
 * looper, so tests idle it before checking state, and calls from a separate thread are joined
 * before the looper runs their posted work.
 */
package jp.jalrito.memories.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import jp.jalrito.memories.ActivityGroupActivity;
import jp.jalrito.memories.MainActivity;
import jp.jalrito.memories.host.EngineLog;
import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** J12: sound and movies through SoundActivity, SoundManager and MediaPlayerManager. */
@RunWith(HostRunner.class)
public class SoundTest {

	private ActivityController<ActivityGroupActivity> group;
	private SoundActivity sound;
	/**
	 * Replaced each time a MediaPlayer is created, so it always points at the latest one.
	 */
	private ShadowMediaPlayer player;

	/** The host's part: Robolectric's MediaPlayer plays what it is told about, 3 s of 640x480. */
	@Before
	public void launch() {
		// Duration 3000 ms and no preparation delay, for any data source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 480);
			player = shadow;
		});
		group = Host.launch();
		sound = Host.child(group.get(), "TOS_SoundActivity");
	}

	/**
	 * Three bytes under LocalDocuments_Path/sound are enough, since the media info provider
	 * answers for every source.
	 */
	private String file(String name) throws Exception {
		File f = new File(MainActivity.LocalDocuments_Path + "/sound", name);
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		return f.getPath();
	}

	private static void idle() {
		// Runs main-looper tasks due within the next 10 ms.
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
	}

	@Test
	public void engineLoadsAndPlaysASound() throws Exception {
		// LoadFile returns the slot it used, 0 here.
		assertEquals(0, sound.LoadFile(0, file("bgm.ogg"), false));
		sound.Play(0, false);
		idle();
		assertTrue(player.isReallyPlaying());
		assertTrue(sound.isPlay(0));
		assertEquals(3000, sound.GetLength(0));
		sound.Pause(0);
		assertFalse(player.isReallyPlaying());
		// Seek takes seconds: 1.5f reads back as 1500 ms.
		sound.Seek(0, 1.5f);
		idle();
		assertEquals(1500, sound.GetPosition(0));
		sound.Resume(0);
		assertTrue(player.isReallyPlaying());
		sound.Stop(0);
		assertFalse(sound.isPlay(0));
		sound.Release(0);
		// Release takes the player to END.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void missingFilesComeFromTheAssetsAndUrlsStream() throws Exception {
		// No file is written for this path, yet the player ends up prepared.
		sound.LoadFile(0, MainActivity.LocalDocuments_Path + "/sound/bgm/title.ogg", false);
		assertTrue(player.isPrepared());
		sound.LoadFile_URL(0, "http://media.example/voice.ogg", false);
		assertEquals("http://media.example/voice.ogg", player.getSourceUri().toString());
		sound.Play(0, true);
		idle();
		assertTrue(player.isReallyPlaying());
		// Past its 3 s a looping sound goes on, also when the engine's thread plays it before it is loaded.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(player.isReallyPlaying());
		// Loads and plays off the main thread; join makes sure both calls have returned before the
		// looper runs what they posted.
		Thread engine = new Thread(() -> {
			sound.LoadFile(0, MainActivity.LocalDocuments_Path + "/sound/bgm/title.ogg", false);
			sound.Play(0, true);
		});
		engine.start();
		engine.join();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(player.isReallyPlaying());
	}

	@Test
	public void slotsAndVolumes() throws Exception {
		// One MediaPlayer slot: a negative id takes it while free, an id past the pool gets -1.
		assertEquals(0, sound.LoadFile(-1, file("a.ogg"), false));
		// Slot 0 is taken now, so another negative id also gets -1.
		assertEquals(-1, sound.LoadFile(-1, file("b.ogg"), false));
		assertEquals(-1, sound.LoadFile(1, file("b.ogg"), false));
		assertEquals(-1, sound.LoadFile_URL(1, "http://media.example/b.ogg", false));

		sound.SetMasterVolume(0.8f);
		sound.SetVolume(0, 0.5f);
		// GetVolume returns the slot's own value; the player gets it times the master, 0.5 × 0.8 =
		// 0.4.
		assertEquals(0.5f, sound.GetVolume(0), 0f);
		assertEquals(0.8f, sound.GetMasterVolume(), 0f);
		assertEquals(0.4f, player.getLeftVolume(), 0.0001f);
		// Outside 0..1 after scaling the player keeps its volume.
		sound.SetMasterVolume(2f);
		// 2 × 0.75 = 1.5 lies outside 0..1, so the player keeps 0.4; GetVolume of slot 5, past the
		// pool, reads 0.
		sound.SetVolume(-1, 0.75f);
		assertEquals(0.4f, player.getRightVolume(), 0.0001f);
		assertEquals(0f, sound.GetVolume(5), 0f);

		sound.Play(0, false);
		idle();
		// With id -1 this is true while slot 0 plays.
		assertTrue(sound.isPlay(-1));
		sound.Pause(-1);
		assertFalse(sound.isPlay(-1));
		// Released all at once, the slots take files again.
		sound.Release(-1);
		assertEquals(0, sound.LoadFile(-1, file("b.ogg"), false));
	}

	@Test
	public void movieIsLaidOutAsAskedAndItsEndReachesTheEngine() throws Exception {
		long mark = EngineLog.mark();
		sound.LoadFile(0, file("op.mp4"), true);
		idle();
		ViewGroup content = sound.findViewById(android.R.id.content);
		// The movie surface is the last view added to the content frame.
		SurfaceView surface = (SurfaceView) content.getChildAt(content.getChildCount() - 1);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		sound.Play(0, false);
		// Reports a 320x470 surface, the size the layouts below are measured against.
		holder.emitSurfaceChanged(0, 320, 470);
		idle();
		assertTrue(player.isReallyPlaying());
		assertEquals(640, sound.GetVideoWidth(0));
		assertEquals(480, sound.GetVideoHeight(0));
		// The display is 320x470 and the video 640x480.
		int[][] expected = { {}, { 0, 0, 640, 480 }, { 0, 0, 320, 470 }, { 0, 115, 320, 355 }, { -153, 0, 473, 470 },
				{ 0, 115, 320, 355 } };
		for (int type = 1; type <= 5; type++) {
			sound.SetAutoResizeType(0, type);
			// Each type takes effect on the next surface change.
			holder.emitSurfaceChanged(0, 320, 470);
			assertEquals("type " + type, expected[type][0] + "," + expected[type][1] + "," + expected[type][2] + "," + expected[type][3],
					surface.getLeft() + "," + surface.getTop() + "," + surface.getRight() + "," + surface.getBottom());
		}
		// x, y, width, height: right 10+100 = 110, bottom 20+50 = 70.
		sound.SetVideoLayout(0, 10, 20, 100, 50);
		holder.emitSurfaceChanged(0, 320, 470);
		assertEquals(10 + "," + 20 + "," + 110 + "," + 70, surface.getLeft() + "," + surface.getTop() + "," + surface.getRight() + "," + surface.getBottom());
		sound.SetAutoResizeType(0, 2);
		// With auto resize off, type 2 no longer moves the surface from the manual layout.
		sound.SetEnableAutoResize(0, false);
		holder.emitSurfaceChanged(0, 320, 470);
		assertEquals(10, surface.getLeft());

		// Completion ends the movie: the engine is told, the surface hidden and the slot no longer
		// playing.
		player.invokeCompletionListener();
		idle();
		EngineLog.await(mark, "SoundActivity.PlayMovieEnd()");
		assertEquals(View.INVISIBLE, surface.getVisibility());
		assertFalse(sound.isPlay(0));

		// A tap on a playing movie ends it the same way.
		sound.Play(0, false);
		holder.emitSurfaceChanged(0, 320, 470);
		// Made visible by hand so the later INVISIBLE check shows the tap hid it.
		surface.setVisibility(View.VISIBLE);
		long tap = EngineLog.mark();
		surface.performClick();
		idle();
		EngineLog.await(tap, "SoundActivity.PlayMovieEnd()");
		assertEquals(View.INVISIBLE, surface.getVisibility());

		// A file the engine's thread loads in its place hides the movie shown.
		sound.Play(0, false);
		holder.emitSurfaceChanged(0, 320, 470);
		surface.setVisibility(View.VISIBLE);
		String next = file("next.ogg");
		// Loads a sound into the movie's slot from another thread; join, then idle to run what it
		// posted.
		Thread engine = new Thread(() -> sound.LoadFile(0, next, false));
		engine.start();
		engine.join();
		idle();
		assertEquals(View.INVISIBLE, surface.getVisibility());
	}

	@Test
	public void appPauseStopsOnlyWhatPlaysAndResumeRestartsIt() throws Exception {
		sound.LoadFile(0, file("se.ogg"), false);
		sound.Play(0, false);
		idle();
		// Pausing the group pauses the playing sound, and resuming plays it again.
		group.pause();
		assertFalse(player.isReallyPlaying());
		group.resume();
		assertTrue(player.isReallyPlaying());

		sound.Stop(0);
		// A stopped sound stays stopped across pause and resume.
		group.pause();
		group.resume();
		assertFalse(player.isReallyPlaying());
	}
}
