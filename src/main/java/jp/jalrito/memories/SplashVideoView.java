/*
 * Keeps at most one video view at a time, laid over an activity's content frame. getInstance
 * inflates the video layout into that frame on its first call and stores the found view in a
 * static field. playVideo then maps two known file names to resource URIs and hands the result,
 * with the display size, to a VideoEngine. finishVideo drops the engine, runs the end callback and
 * calls clearInstance, which detaches the layout so the next getInstance builds a new one.
 * onMeasure reports only the size last passed to setDimensions.
 */
package jp.jalrito.memories;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.lormefen.wanqianhuiyi.R;

public class SplashVideoView extends VideoView {
	/**
	 * Shared by the static methods; it is non-null only between getInstance and clearInstance.
	 */
	private static SplashVideoView instance = null;
	
	private Activity mActivity = null;
	private VideoEngine mVideoEngine = null;
	private int mForceWidth = 0;
	private int mForceHeight = 0;
	
	private VideoEndCallback mVideoEndCallback = null;

	public SplashVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public static void clearInstance() {
		if (instance != null) {
	    	// Relies on the activity stored by Initialize, so this only works for an instance
	    	// created through getInstance.
	    	FrameLayout parentView = (FrameLayout)instance.mActivity.findViewById(android.R.id.content);
	    	View inflaterView = instance.mActivity.findViewById(R.id.layout_videoscreen);

	    	parentView.requestFocus();
	    	parentView.setFocusableInTouchMode(true);
	    	// Removes the whole inflated layout, found by id in the same activity, not just this
	    	// view.
	    	parentView.removeView(inflaterView);
	    	parentView.requestFocus();
	    	parentView.setFocusableInTouchMode(true);
	    	// Clearing the field lets the next getInstance inflate a fresh layout.
	    	instance = null;
		}
	}

	public static SplashVideoView getInstance(Activity activity) {
		if (instance == null) {
	    	LayoutInflater inflater = LayoutInflater.from(activity);
	    	// Inflated with no parent and then added to the content frame, so it sits over what is
	    	// already shown.
	    	View inflaterView = inflater.inflate(R.layout.video_activity, null);
	    	FrameLayout parentView = (FrameLayout)activity.findViewById(android.R.id.content);

	    	parentView.addView(inflaterView);
	    	instance = (SplashVideoView)inflaterView.findViewById(R.id.video_view);
	    	instance.Initialize(activity);
		}
		return instance;
	}

	public static boolean isInstance() {
		return instance != null;
	}

	public void Initialize(Activity activity)
	{
		mActivity = activity;
		// Draws the video surface above the window rather than behind it.
		this.setZOrderOnTop(true);
	}
	
	public void finishVideo()
	{
		mVideoEngine = null;
		
		if (mVideoEndCallback != null) {
			mVideoEndCallback.onCompletion();
		}
		// The callback runs before the layout is detached, so it can still reach this instance.
		clearInstance();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs; until setDimensions is called both forced sizes are
		// 0, so the view measures 0 by 0.
		this.setMeasuredDimension(mForceWidth, mForceHeight);
	}

	public void onPause() {
		if (mVideoEngine != null) {
			mVideoEngine.onPause();
		}
	}
	
	public void onResume() {
		if (mVideoEngine != null) {
			mVideoEngine.onResume();
		}
	}
	
	public void playVideo(String fileName) {
		String FileName = fileName;
		//這裡設定影片的路徑

		if(FileName.equals("cocoi.mp4"))
		{
			// Names other than the two matched here pass through unchanged to VideoEngine.
			FileName = "android.resource://" + this.mActivity.getPackageName() + "/2130968577";
		}

		if(FileName.equals("cocoi5.mp4"))
		{
			FileName = "android.resource://" + this.mActivity.getPackageName() + "/2130968578";
		}

		Log.d("Video Activity File Name", FileName);
		// Sizes come from the whole display in pixels, not from this view.
		Display display = this.mActivity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// Each call makes a new engine; onPause and onResume forward only to the most recent one.
		mVideoEngine = new VideoEngine(mActivity, this, FileName, width, height);
		mVideoEngine.start();
	}

	public void setDimensions(int width, int height) {
		mForceHeight = height;
		mForceWidth = width;
	}
	
	public void setVideoEndCallback(VideoEndCallback callback) {
		mVideoEndCallback = callback;
	}
	
	public interface VideoEndCallback {
		public void onCompletion();
	}
}
