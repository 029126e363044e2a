package jp.jalrito.memories;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one splash video in a SplashVideoView at the given size. When the video ends, or cannot
 * be played, the view's finishVideo runs the end callback.
 */
public class VideoEngine {

	private SplashVideoView mView;
	private String mFileName;
	private int mWidth;
	private int mHeight;
	private int mPosition = 0;

	public VideoEngine(Activity activity, SplashVideoView view, String fileName, int width, int height) {
		mView = view;
		mFileName = fileName;
		mWidth = width;
		mHeight = height;
	}

	public void start() {
		mView.setDimensions(mWidth, mHeight);
		mView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mView.finishVideo();
			}
		});
		// A video that cannot be played ends like a finished one, so the launch goes on.
		mView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				DebugLog.e("VideoEngine", "cannot play " + mFileName + ": " + what + "," + extra);
				mView.finishVideo();
				return true;
			}
		});
		// Resource and content names come as URIs; anything else is a file path.
		if (mFileName.contains("://")) {
			mView.setVideoURI(Uri.parse(mFileName));
		} else {
			mView.setVideoPath(mFileName);
		}
		mView.requestLayout();
		mView.start();
	}

	public void onPause() {
		mPosition = mView.getCurrentPosition();
		mView.pause();
	}

	public void onResume() {
		mView.seekTo(mPosition);
		mView.start();
	}
}
