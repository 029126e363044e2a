/*
 * Plays a video in a VideoView added over the activity's content, creating a new view on each
 * load. Loading records the path or URI and posts view creation to the UI thread; play_flag
 * records whether playback is wanted and prepear_flag whether the media is ready, so a Play that
 * comes early is carried out by the prepared callback. When playback ends without looping, or the
 * view is touched, the slot stops and terminates itself, removing the view on the UI thread and
 * marking the slot empty. Layout follows the resize mode, computed from the display size and the
 * video size known after preparation. Volume calls have no effect.
 */
package jp.jalrito.memories.sound;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.io.FileInputStream;
import java.io.IOException;

import jp.jalrito.memories.DebugLog;
import jp.jalrito.memories.MainActivity;
import jp.jalrito.memories.ViewData;

public class VideoViewManager extends SoundObjectBase {
	
	/**
	 * Holds the video size, filled in when prepared, and the ViewData used to place the view.
	 */
	protected class MyVideoView extends VideoView {
		
		public int video_width;
		public int video_height;
		
		public ViewData myData;

		public MyVideoView(Context context) {
			super(context);
		}
		
		@Override
		protected void onSizeChanged(int w,int h, int oldw, int oldh){
			super.onSizeChanged(w,h,oldw,oldh);
		}
	}

	private boolean movie;
	/**
	 * When false, AutoResize leaves the layout alone.
	 */
	private boolean view_auto_resize = true;
	
	private Movie_Resize_Type	type = Movie_Resize_Type.FitAuto;

	private Activity parent_context;
	
	/**
	 * Position used by VideoSize and Manual layout; width and height only by Manual.
	 */
	private int pos_x,pos_y,width,height;
	
	private MyVideoView videoView = null;
	/**
	 * True while playback is wanted; cleared by Pause and Stop.
	 */
	private boolean play_flag = false;
	/**
	 * Set once the player reports prepared; reset on each load.
	 */
	private boolean prepear_flag = false;
	
	private String file_path;
	private Uri file_uri;

	public VideoViewManager(Activity context) {
		
		videoView = null;
		empty = true;
		parent_context = context;
		play_flag = false;
		prepear_flag = false;
	}
	
	/**
	 * Picks a rectangle from the resize mode; None leaves the layout. Example for FitWidth with a
	 * 1080x1920 display and a 1920x1080 video: scale 1080/1920 = 0.5625, height 607, top
	 * (1920-607)*0.5 = 656, giving (0, 656, 1080, 607).
	 */
	protected void AutoResize() {
		
		if ( (videoView != null) && (view_auto_resize == true) ) {
						
			Display display = ((WindowManager) parent_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			switch(type) {
			// Keeps pos_x and pos_y but uses the video's own size.
			case VideoSize:
				videoView.myData.SetLayout(pos_x,pos_y,videoView.video_width,videoView.video_height);
				break;
			case FullScreen:				
				display = ((WindowManager) parent_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				videoView.myData.SetLayout(0,0,display.getWidth(),display.getHeight());
				break;
			case FitWidth:
				float bs = display.getWidth() / (float)videoView.video_width;
				int bh = (int)( videoView.video_height * bs );
				int by = (int)( ( display.getHeight() - bh ) * 0.5f );
				videoView.myData.SetLayout(0,by,display.getWidth(),bh);
				break;
			case FitHeight:
				float hs = display.getHeight() / (float)videoView.video_height;
				int hw = (int)( videoView.video_width * hs );
				int hx = (int)( ( display.getWidth() - hw ) * 0.5f );
				videoView.myData.SetLayout(hx,0,hw,display.getHeight());
				break;
			// Uses the smaller scale so the whole video fits: in the example above 0.5625 is below
			// 1920/1080 = 1.78, so the width branch runs.
			case FitAuto:
				float ws = display.getWidth() / (float)videoView.video_width;
				float hhs = display.getHeight() / (float)videoView.video_height;
				if (ws < hhs) {
					bs = display.getWidth() / (float)videoView.video_width;
					bh = (int)( videoView.video_height * bs );
					by = (int)( ( display.getHeight() - bh ) * 0.5f );
					videoView.myData.SetLayout(0,by,display.getWidth(),bh);
				}
				else {
					hhs = display.getHeight() / (float)videoView.video_height;
					hw = (int)( videoView.video_width * hhs );
					hx = (int)( ( display.getWidth() - hw ) * 0.5f );
					videoView.myData.SetLayout(hx,0,hw,display.getHeight());
				}
				break;
			case Manual:
				videoView.myData.SetLayout(pos_x,pos_y,width,height);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Zero until the UI-thread runnable has created the view.
	 */
	public int GetLength() {
		
		if (videoView == null) {
			return 0;
		}
		else {
			return videoView.getDuration();
		}
	}

	public int GetPosition() {
		
		if (videoView == null) {
			return 0;
		}
		else {
			return videoView.getCurrentPosition();
		}
	}
	
	/**
	 * Zero until the prepared callback has stored the size.
	 */
	public int GetVideoHeight() {
		
		if (videoView == null) {
			return 0;
		}
		else {
			return videoView.video_height;
		}
	}

	public int GetVideoWidth() {
		
		if (videoView == null) {
			return 0;
		}
		else {
			return videoView.video_width;
		}
	}
	
	protected void InitVideoView() {
		
		// The view is created on the UI thread, so videoView stays null until this runnable runs.
		// Callers check for null. Its layout goes through myData.
		parent_context.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						videoView = new MyVideoView(parent_context);
						videoView.setVisibility(View.INVISIBLE);
						videoView.myData = new ViewData();
						videoView.myData.mView = videoView;
						videoView.setOnPreparedListener(
								new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										// The size is stored before AutoResize so the fit modes
										// can use it, and playback starts here only if Play was
										// already called.
										videoView.video_width = mp.getVideoWidth();
										videoView.video_height = mp.getVideoHeight();
										AutoResize();
										prepear_flag = true;
										if (play_flag == true) {
											videoView.start();
										}
									}
								}
							);
						videoView.setOnCompletionListener(
								new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										// PlayFinish does nothing for a looping slot.
										PlayFinish();
										// A looping video starts again from its start.
										if (loop_play == true) {
											videoView.start();
										}
									}
								}
							);
						videoView.setOnTouchListener(
							new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									// A touch ends a non-looping video the same way completion
									// does; returning false leaves the event to other handlers.
									PlayFinish();
									return false;
								}
							}
						);
						
						videoView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
						videoView.setZOrderOnTop(true);
						videoView.setZOrderMediaOverlay(true);
						// LoadFile_URL clears file_path, so a null path means the URI is used.
						if (file_path == null) {
							videoView.setVideoURI(file_uri);
						}
						else {
							videoView.setVideoPath(file_path);
						}
						parent_context.addContentView(videoView, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT
								)
							);
					}
				}
			);
	}
	
	/**
	 * Only video loads are handled; otherwise false. The path is first opened as a plain file; if
	 * that fails, a path starting with MainActivity.LocalDocuments_Path has that prefix replaced
	 * by "Data" and is looked up in the app's assets, with failures only printed.
	 */
	public boolean LoadFile(String str,boolean video) {
		
		if (video == true) {
			
			DebugLog.v("VideoView","Path:"+str + ":video:"+video);
			prepear_flag = false;
			
			file_path = str;
			boolean bInstall = false;
			try {
				FileInputStream fis = new FileInputStream(str);
				fis.close();
				fis = null;
			} catch (Exception e) {
				bInstall = true;
			   	e.printStackTrace();
			}
			if (bInstall == true) {
				
				String load_file_path = str;
				
				// インストールファイル
				if (str.indexOf(MainActivity.LocalDocuments_Path) == 0) {
					load_file_path = "Data" + str.substring(MainActivity.LocalDocuments_Path.length());
				}
				// インストールファイルリソースが見つかったか
				try {
					DebugLog.v("MeditPlayer","PathChange:"+load_file_path);
					parent_context.getAssets().openFd(load_file_path).close();
					file_path = str;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			this.movie = video;
			if (movie == true) {
	            InitVideoView();
			}

			empty = false;
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Parses the string as a URI and clears file_path so InitVideoView picks the URI.
	 */
	public boolean LoadFile_URL(String str,boolean video) {
		
		if (video == true) {
			
			file_path = null;
			file_uri = Uri.parse(str);
			prepear_flag = false;
			this.movie = video;
			if (movie == true) {
	            InitVideoView();
			}

			empty = false;
			return true;
		}
		else {
			return false;
		}
	}
	
	public void Pause() {
		
		if (play_flag == true) {
			if (videoView != null) {
				videoView.pause();
				play_flag = false;
			}	
		}
	}
	
	/**
	 * Ignored while already playing. When prepared, playback restarts from the beginning after a
	 * fresh layout; otherwise only the flag is set and onPrepared starts it.
	 */
	public void Play(boolean bLoop) {
		
		if (play_flag == false) {
			loop_play = bLoop;
			play_flag = true;
			if (prepear_flag == true) {
				if (videoView != null) {
					AutoResize();
					videoView.seekTo(0);
					videoView.start();
				}
			}
		}
	}
	
	/**
	 * Called on completion and on touch; a looping slot keeps running.
	 */
	protected void PlayFinish() {

		// 再生終了時の処理
		DebugLog.v("Movie","onCompletion");

		if (loop_play == false) {
			Stop();
			// 終了
			Term();
		}
	}
	
	/**
	 * Continues from the current position, unlike Play, which seeks to 0.
	 */
	public void Resume() {
		
		if ((play_flag == false) && (videoView != null)) {
			videoView.start();
			play_flag = true;
		}
	}
	
	public void Seek(float pos) {
		
		if (videoView != null) {
			// pos is in seconds: 2.5 becomes 2500 ms for seekTo.
			videoView.seekTo((int)(1000.0f*pos));
		}
	}
	
	public void SetAutoResizeType(Movie_Resize_Type type) {
		this.type = type;
	}

	public void SetEnableAutoResize(boolean enable) {
		view_auto_resize = enable;
	}

	/**
	 * Switches the mode to Manual so later AutoResize calls keep this rectangle, and lays out the
	 * view now if it exists.
	 */
	public void SetVideoLayout(int x,int y,int w,int h) {

		pos_x = x;
		pos_y = y;
		width = w;
		height = h;
		type = Movie_Resize_Type.Manual;
		if (videoView != null) {
			videoView.layout(pos_x,pos_y,pos_x+width,pos_y+height);
		}
	}
	
	public void SetVolume(float volume) {
	}
	
	public void Stop() {
		
		// Before the view is built, only play_flag is cleared, so it does not start when prepared.
		if (play_flag == true) {
			if (videoView != null) {
				videoView.stopPlayback();
			}
			play_flag = false;
		}
	}
	
	/**
	 * Removing the view runs later on the UI thread, but empty is set at once, so SoundManager can
	 * reuse the slot before the view is gone.
	 */
	public void Term() {

		if (videoView != null) {

			parent_context.runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
						    parent_context.unregisterForContextMenu(videoView);
							((ViewGroup) videoView.getParent()).removeView(videoView);
							videoView = null;
						}
					}
			);
		}
		
		empty = true;
	}
	
	/**
	 * Reports the wanted state, so it is true while a Play waits for preparation.
	 */
	public boolean isPlay() {
		return play_flag;
	}
}
