package jp.jalrito.memories.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.lormefen.wanqianhuiyi.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.jalrito.memories.ActivityGroupActivity;
import jp.jalrito.memories.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command: launches the app in Robolectric as Android would, from the launcher intent
 * through the splash video to ActivityGroupActivity and its children, prints what the window
 * holds, gives it one touch and one back key, and saves the screen as target/launch.png.
 * Run it with: mvn test -Dtest=Launch
 */
@RunWith(HostRunner.class)
public class Launch {

	@Test
	public void launch() throws IOException {
		Host.prepareServices();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		VideoView video = splash.findViewById(R.id.video_view);
		System.out.println("== SplashActivity plays " + shadowOf(video).getVideoURIString());
		// Robolectric decodes no video: the host says it has played to its end.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		System.out.println("== video ended; splash image visible: "
				+ (splash.findViewById(R.id.imageView).getVisibility() == View.VISIBLE));
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("== after 2 s: starts " + next.getComponent().getClassName()
				+ ", splash finishing: " + splash.isFinishing());

		ActivityGroupActivity group = Robolectric.buildActivity(ActivityGroupActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("== window of " + group.getClass().getSimpleName());
		for (String id : new String[] { "TOS_MainActivity", "TOS_SubViewActivity", "TOS_HTTPConnectActivity",
				"TOS_SoundActivity", "TOS_PurchaseActivity", "TOS_PostActivity", "TOS_OutLineActivity",
				"TOS_UtilPurchaseActivity" }) {
			Activity child = group.getLocalActivityManager().getActivity(id);
			System.out.println("  child " + id + " -> " + child.getClass().getName());
		}
		View root = group.getWindow().getDecorView();
		print(root, "  ");

		System.out.println("== one touch and one back key");
		long now = SystemClock.uptimeMillis();
		group.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		group.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();

		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen saved to target/launch.png (" + root.getWidth() + "x" + root.getHeight() + ")");
	}

	private static void print(View view, String indent) {
		String id = view.getId() > 0 ? name(view) : "";
		System.out.println(indent + view.getClass().getName() + id + " [" + view.getLeft() + "," + view.getTop()
				+ " " + view.getWidth() + "x" + view.getHeight() + "]" + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
		}
	}

	private static String name(View view) {
		try {
			return " @" + view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return " #" + view.getId();
		}
	}
}
