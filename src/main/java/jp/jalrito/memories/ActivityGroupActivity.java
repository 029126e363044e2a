/*
 * Runs the app as an ActivityGroup that starts every child activity through one
 * LocalActivityManager and publishes itself as the static m_Instance. onCreate stacks the decor
 * views of the main, sub view, sound and outline activities in one FrameLayout, and starts the
 * others with no view. It then sets up plugins, an analytics session, a version check task and the
 * black-check service binding. Lifecycle calls go on to the children's static pause/resume methods
 * and to PluginWrapper. Back-key releases and touches go to native code.
 */
package jp.jalrito.memories;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elravik.framework.PluginWrapper;
import com.cyledor.util.VersionHandler;
import com.cyledor.util.VersionTask;
import com.jalvatia.hailstone.HSAppInfo;
import com.jalvatia.hailstone.HSInstance;

import jp.jalrito.memories.blackcheck.BlackCheckManager;
import jp.jalrito.memories.network.HTTPConnectActivity;
import jp.jalrito.memories.purchase.PurchaseActivity;
import jp.jalrito.memories.purchase.UtilPurchaseActivity;
import jp.jalrito.memories.sound.SoundActivity;

import org.telmefen.plugin.ThirdWrapper;

public class ActivityGroupActivity extends ActivityGroup {
	protected static View m_SubView;
	/**
	 * Set in onCreate and cleared in appFinish and onDestroy, so it is null outside that window.
	 */
	public static ActivityGroupActivity m_Instance = null;
	public String appid = "<version app id>";
	public String channelId = "";
	public BlackCheckManager mBlackCheckManager = null;
	/**
	 * Holds the result of binderBlackCheckService so that appFinish unbinds only a binding that
	 * succeeded.
	 */
	public boolean isBlackServiceBinder = false;

	/**
	 * Ends the whole app. After finish() the process is killed at once, so later lifecycle
	 * callbacks such as onDestroy may not get to run; that is why the instance is cleared and the
	 * service unbound first.
	 */
	public void appFinish() {
		m_Instance = null;
		if (isBlackServiceBinder) {
			mBlackCheckManager.unbinderBlackCheckService();
			isBlackServiceBinder = false;
		}
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		DebugLog.v("KeyEvent +=", "event");
		// The back key is always consumed (true is returned for both down and up), so the system
		// never handles it. Only the release reaches native code, through SetMainTouchOn.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			String state = "";
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				state = "Key Down";
				break;

			case KeyEvent.ACTION_UP:
				state = "Key Up";
				SetMainTouchOn();
				break;
			}
			DebugLog.v("KeyEvent", state + ": KeyCode="
					+ event.getKeyCode());
			return true;

		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Plugins see the result before the group's default handling.
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		DebugLog.LogInit(this);

		// Set before the children start, and passed later to PluginWrapper.init.
		m_Instance = this;

		// アクティビティマネージャー取得
		LocalActivityManager am = getLocalActivityManager();

		// レイアウトたち
		FrameLayout activityLayout;

		// フレームレイアウト作ってアクティビティ用領域確保
		activityLayout = new FrameLayout(this);
		addContentView(activityLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// メインビューのアクティビティ追加
		// The main view goes in first and sits lowest; the sub view, sound and outline views stack
		// above it in that order.
		activityLayout.addView(am.startActivity("TOS_MainActivity", new Intent(this,
				MainActivity.class)).getDecorView()); // アクティビティからViewを取り出して追加

		// サブビューのアクティビティ追加
		activityLayout.addView(am.startActivity("TOS_SubViewActivity", new Intent(
				this, SubViewActivity.class)).getDecorView()); // アクティビティからViewを取り出して追加

		// 通信用アクティビティ起動（ビューは追加しない）
		am.startActivity("TOS_HTTPConnectActivity",
				new Intent(this, HTTPConnectActivity.class));

		// サウンドのアクティビティ追加
		activityLayout.addView(am.startActivity("TOS_SoundActivity", new Intent(
				this, SoundActivity.class)).getDecorView()); // アクティビティからViewを取り出して追加

		// Purchase, post and util-purchase activities only need to exist in the manager, so their
		// windows are not added to the layout.
		am.startActivity("TOS_PurchaseActivity", new Intent(
				this, PurchaseActivity.class));

		am.startActivity("TOS_PostActivity", new Intent(this,
				PostActivity.class));

		activityLayout.addView(am.startActivity("TOS_OutLineActivity", new Intent(
				this, OutlineViewActivity.class)).getDecorView());

		am.startActivity("TOS_UtilPurchaseActivity", new Intent(
				this, UtilPurchaseActivity.class));
		// Called after all children are started, so native code gets the object once the group is
		// fully built.
		SetActivityJavaObject();

		mBlackCheckManager = new BlackCheckManager(this);

		PluginWrapper.init(m_Instance);
		ThirdWrapper.nativeInitPlugins();		
		
		// The channel id from the plugin layer is used in the analytics app info; startSession
		// follows only after initialization.
		HSInstance.initialized(new HSAppInfo(m_Instance, "<hailstone app id>", // 应用ID
				"<hailstone app key>", // 应用key
				ThirdWrapper.nativeGetChannelId(), // 渠道ID
				""));

		System.out.println("BI统计==>appid: <hailstone app id>" +
				" || 获取到的渠道id为："+ThirdWrapper.nativeGetChannelId());
		HSInstance.startSession();

		VersionHandler handler = new VersionHandler(this);

		// 调用渠道下载更新版本
		channelId = ThirdWrapper.nativeGetChannelId();
		String pathname = VersionTask.getVersionInstall(this, appid, channelId,
				false);
		VersionTask mVersionTask = new VersionTask(pathname, this, handler);
		mVersionTask.execute();
	
		mBlackCheckManager = new BlackCheckManager(this);
		// The bind result is recorded so appFinish knows whether to unbind.
		isBlackServiceBinder = mBlackCheckManager.binderBlackCheckService();		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_Instance = null;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Main and sound activities plus plugins are paused here; onResume also resumes
		// SubViewActivity.
		MainActivity.pause();
		SoundActivity.pause();        
		PluginWrapper.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.resume();
		SubViewActivity.resume();
		SoundActivity.resume();
		PluginWrapper.onResume();
		
	}

	protected void onStart() {
		super.onStart();
		DebugLog.d("activityGroup onResume被调用");
		// The flag is cleared in onStop only when isAppOnForeground reports the app is in the
		// background. Returning then runs the "pause" function once and marks the app foreground
		// again.
		if (!ThirdWrapper.isAppForeground) {
			ThirdWrapper.excuteFunction("pause");
			ThirdWrapper.isAppForeground = true;
		}
	}

	protected void onStop() {
		super.onStop();
		DebugLog.d("activityGroup onPause被调用");
		if (!ThirdWrapper.isAppOnForeground(this))
			ThirdWrapper.isAppForeground = false;
		PluginWrapper.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent motion) {

		// Trace with ACTION_DOWN=0: 0&5 is 0, so state 2 with the first pointer's coordinates.
		// MOVE=2 gives state 1. UP=1 fails the first test (1&5=1), passes the second, and gives
		// state 3 with -1,-1.
		int action = motion.getAction();
		int mstate;
		if (motion.getPointerCount() > 0
				&& (action & MotionEvent.ACTION_POINTER_DOWN) == 0) {
			mstate = action == 0 ? 2 : 1;
			setTouch(mstate, (int) motion.getX(0), (int) motion.getY(0));
		} else if ((action & MotionEvent.ACTION_UP) != 0) {
			mstate = 3;
			setTouch(mstate, -1, -1);
		} else {
			mstate = 0;
			setTouch(mstate, -1, -1);
		}

		// A fresh press also notifies SubViewActivity.OutAreaTouch, after native code has the
		// touch.
		if (action == MotionEvent.ACTION_DOWN) {
			SubViewActivity.OutAreaTouch();
		}
		return super.onTouchEvent(motion);
	}

	// タッチイベントをセットしてネイティブへ渡す
	private native void setTouch(int state, int x, int y);

	// タッチイベントをオンにするように設定する
	private native void SetMainTouchOn();

	// Javaオブジェクトをネイティブへ渡す
	private native void SetActivityJavaObject();
}
