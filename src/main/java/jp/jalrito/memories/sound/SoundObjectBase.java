/*
 * Abstract playback slot driven by SoundManager. Its public empty, user_pause and base_volume
 * fields are read and written directly by the manager, and the non-abstract methods return zero or
 * do nothing, so a subclass overrides only the video features it supports.
 */
package jp.jalrito.memories.sound;

public abstract class SoundObjectBase {

	/**
	 * Layout modes for a video; SoundManager selects one by ordinal.
	 */
	public static enum Movie_Resize_Type {
		None,
		VideoSize,
		FullScreen,
		FitWidth,
		FitHeight,
		FitAuto,
		Manual
	}

	public int					id = 0;
	/**
	 * True while the slot holds nothing; SoundManager uses it to pick free slots and to skip Play.
	 */
	public boolean				empty = true;
	public String				file_name = null;
	/**
	 * Set by SoundManager.onAppPause to mark slots to restart on resume.
	 */
	public boolean				user_pause = false;
	/**
	 * Volume before master scaling, as last set through SoundManager.SetVolume.
	 */
	public float				base_volume = 1.0f;
	
	/**
	 * Set by the subclass on Play and read when playback ends to choose between replaying and
	 * stopping.
	 */
	protected boolean loop_play = false;

	public void CreateBuffer(int wave_max,boolean b88k4bit,int save_size) {
	}

	public int GetLength() {
		return 0;
	}
	
	public abstract int GetPosition();

	public int GetVideoHeight() {
		return 0;
	}

	public int GetVideoWidth() {
		return 0;
	}

	public abstract boolean LoadFile(String str,boolean video);
	public abstract boolean LoadFile_URL(String str,boolean video);
	public abstract void Pause();
	public abstract void Play(boolean loop);
	public abstract void Resume();
	public abstract void Seek(float pos);

	public void SetAutoResizeType(Movie_Resize_Type type) {
	}

	public void SetEnableAutoResize(boolean enable) {
	}

	public void SetVideoLayout(int x,int y,int w,int h) {
	}
	
	public abstract void SetVolume(float volume);
	public abstract void Stop();
	public abstract void Term();
	public abstract boolean isPlay();
}
