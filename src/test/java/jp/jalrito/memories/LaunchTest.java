/*
 * Launches SplashActivity as the home screen would and checks the splash sequence. The video is
 * chosen from the screen's shape; when it completes, the image is shown and the video layout is
 * removed. Exactly 2000 ms later ActivityGroupActivity is started and the splash finishes. The
 * second test uses a 360x640 dp screen to get the other video.
 */
package jp.jalrito.memories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.lormefen.wanqianhuiyi.R;

import java.util.concurrent.TimeUnit;

import jp.jalrito.memories.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(HostRunner.class)
public class LaunchTest {

	private static SplashActivity launch() {
		// A MAIN/LAUNCHER intent like the one the home screen sends.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	@Test
	public void splashVideoEndShowsImageThenStartsGroupAfterTwoSeconds() {
		SplashActivity splash = launch();
		ShadowVideoView video = shadowOf((VideoView) splash.findViewById(R.id.video_view));
		// 320x470 is 1.47 high for 1 wide: the first video.
		assertEquals("android.resource://jp.jalrito.memories/2130968577", video.getVideoURIString());
		ImageView image = splash.findViewById(R.id.imageView);
		assertEquals(View.INVISIBLE, image.getVisibility());

		// The video is completed by calling its listener directly.
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, image.getVisibility());
		// The video layout is removed from the view tree.
		assertNull(splash.findViewById(R.id.layout_videoscreen));

		// At 1999 ms nothing has started yet; one more millisecond crosses the 2000 ms delay.
		ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityGroupActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void tallScreenPlaysTheSecondVideo() {
		SplashActivity splash = launch();
		ShadowVideoView video = shadowOf((VideoView) splash.findViewById(R.id.video_view));
		// 360x640 is about 1.78 high for 1 wide, taller than the 1.47 of 320x470, so the second
		// video is picked.
		assertEquals("android.resource://jp.jalrito.memories/2130968578", video.getVideoURIString());
		// The splash is still waiting for its video to end.
		assertFalse(splash.isFinishing());
	}
}
