/*
 * Robolectric tests drive PostActivity's share calls and OutlineViewActivity's layout through the
 * host launcher. The sharing test reads each started intent in turn. Before any package is
 * installed, Facebook and Twitter open web addresses and Line starts nothing. After three packages
 * are registered with the shadow package manager, each call targets its app instead, and the
 * mailer builds a send-to intent. The outline tests check where the frame and logo land on three
 * screen sizes.
 */
package jp.jalrito.memories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** J15 sharing through PostActivity and J16 the outline frame. */
@RunWith(HostRunner.class)
public class PostAndOutlineTest {

	/**
	 * Registers a bare PackageInfo with the shadow package manager, so the activity's
	 * installed-package checks find that package from then on.
	 */
	private static void install(PostActivity post, String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(post.getPackageManager()).installPackage(info);
	}

	/**
	 * Pops the next started intent, so each assertion consumes one; returns null when nothing was
	 * started.
	 */
	private static Intent started(PostActivity post) {
		return shadowOf(post).getNextStartedActivity();
	}

	@Test
	public void sharingOpensTheWebWithoutTheAppsAndTheAppsWhenInstalled() {
		PostActivity post = Host.child(Host.launchGroup(), "TOS_PostActivity");
		post.callFacebook("hi");
		assertEquals("https://ja-jp.facebook.com/", started(post).getDataString());
		post.callTwitter("hi there");
		assertEquals("http://twitter.com/intent/tweet?text=hi+there", started(post).getDataString());
		post.callLine("hi");
		assertNull(started(post));

		install(post, "com.facebook.katana");
		install(post, "com.twitter.android");
		install(post, "jp.naver.line.android");
		post.callFacebook("hi");
		assertEquals("facebook://facebook.com/inbox", started(post).getDataString());
		post.callTwitter("Cleared stage 12 & got 3 stars #raid");
		// getQueryParameter decodes the value, so the ampersand and hash must survive the app
		// intent's encoding for the text to come back whole.
		assertEquals("Cleared stage 12 & got 3 stars #raid", started(post).getData().getQueryParameter("message"));
		post.callLine("a b&c");
		Intent line = started(post);
		assertEquals(Intent.ACTION_VIEW, line.getAction());
		// Form encoding: the space becomes a plus and the ampersand becomes %26.
		assertEquals("line://msg/text/?a+b%26c", line.getDataString());

		post.callMailer("gm@game.example", "Bug", "It broke");
		Intent mail = started(post);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:gm@game.example", mail.getDataString());
		assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("It broke", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue((mail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	private static ViewGroup content(OutlineViewActivity outline) {
		return outline.findViewById(android.R.id.content);
	}

	@Test
	public void outlineFillsTheFrameOnTheLaunchScreen() {
		OutlineViewActivity outline = Host.child(Host.launchGroup(), "TOS_OutLineActivity");
		// 320x470: rate min(0.5, 0.49) = 0.4896; the 640x1200 outline becomes 313x587, centred.
		View frame = content(outline).getChildAt(0);
		assertEquals(1, content(outline).getChildCount());
		// Centring truncates: left (320 - 313) / 2 = 3.5 gives 3, and top (470 - 587) / 2 = -58.5
		// gives -58.
		assertEquals(3, frame.getLeft());
		assertEquals(-58, frame.getTop());
		assertEquals(313, frame.getWidth());
		assertEquals(587, frame.getHeight());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void logoShowsWhenItFitsBelowTheFrame() {
		OutlineViewActivity outline = Robolectric.buildActivity(OutlineViewActivity.class).setup().get();
		// Runs posted work so the logo added after setup is in place before the checks.
		ShadowLooper.idleMainLooper();
		// rate 0.5625; 50 px below the 540 px frame, the 200x40 logo is 112x22 at the outline's
		// bottom right, 10 base units in: x 360 - 210 * 0.5625, y 657 - 22.5.
		assertEquals(2, content(outline).getChildCount());
		View logo = content(outline).getChildAt(1);
		// Pixel values truncate: 241.875 gives 241, 634.5 gives 634, and the 200 x 0.5625 = 112.5
		// by 40 x 0.5625 = 22.5 logo gives 112 by 22.
		assertEquals(241, logo.getLeft());
		assertEquals(634, logo.getTop());
		assertEquals(112, logo.getWidth());
		assertEquals(22, logo.getHeight());
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp")
	public void nothingIsAddedOnA640By960Screen() {
		OutlineViewActivity outline = Robolectric.buildActivity(OutlineViewActivity.class).setup().get();
		// On this screen the activity adds neither frame nor logo.
		assertEquals(0, content(outline).getChildCount());
	}
}
