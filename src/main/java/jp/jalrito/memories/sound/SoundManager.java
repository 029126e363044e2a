/*
 * Keeps a fixed pool of playback slots, all of one kind chosen at Create, and routes each call to
 * the slot named by its index. Most controls and setters treat a negative index as every slot,
 * LoadFile treats it as the first empty slot, and the getters and Play accept only indices from
 * zero to the pool size minus one. Create must run first; until then the pool is null and each
 * index-checked call does nothing or returns a default. The master volume is kept here and
 * multiplied into a slot's volume when SetVolume runs. onAppPause and onAppResume pair up through
 * each slot's user_pause flag.
 */
package jp.jalrito.memories.sound;

import android.app.Activity;

public class SoundManager {

	/**
	 * Set by the first Create call so the pool is built only once.
	 */
	private boolean 					m_bInit = false;
	private boolean						m_bUseMediaPlayer = true;
	/**
	 * The index in this array is the id used by the public methods. Null until Create and again
	 * after Term.
	 */
	private SoundObjectBase[]			m_SoundPlayer = null;
	/**
	 * Scale applied on top of each slot's base volume; changing it does not reach a slot until the
	 * next SetVolume for it.
	 */
	private float						m_MasterVolume = 1.0f;

	/**
	 * Only the first call has effect; later calls keep the existing pool. useMediaPlayer selects
	 * MediaPlayerManager slots when true and VideoViewManager slots when false.
	 */
	public void Create( Activity parent_context, int soundMax, boolean useMediaPlayer) {
		
		if (m_bInit == false) {
			m_bInit = true;
			m_bUseMediaPlayer = useMediaPlayer;
			
			if (m_bUseMediaPlayer == true) {
				m_SoundPlayer = new MediaPlayerManager[soundMax];
				for (int i=0;i<m_SoundPlayer.length;i++) {
					m_SoundPlayer[i] = new MediaPlayerManager( parent_context );
				}
			}
			else {
				m_SoundPlayer = new VideoViewManager[soundMax];
				for (int i=0;i<m_SoundPlayer.length;i++) {
					m_SoundPlayer[i] = new VideoViewManager( parent_context );
				}
			}
		}
	}
	
	/**
	 * Reports the slot's own length; zero for a null pool or an index outside 0 to length-1.
	 */
	public int GetLength(int id) {
		
		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) && (id >= 0)) {
			return m_SoundPlayer[id].GetLength();
		}
		return 0;
	}
	
	public float GetMasterVolume() {
		return m_MasterVolume;
	}

	public int GetPosition(int id) {

		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) && (id >= 0)) {
			return m_SoundPlayer[id].GetPosition();
		}
		return 0;
	}

	public int GetVideoHeight(int id) {
		
		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) && (id >= 0)) {
			return m_SoundPlayer[id].GetVideoHeight();
		}
		return 0;
	}

	public int GetVideoWidth(int id) {
		
		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) && (id >= 0)) {
			return m_SoundPlayer[id].GetVideoWidth();
		}
		return 0;
	}

	/**
	 * Returns the unscaled volume last given to SetVolume, not the value sent to the slot after
	 * master scaling.
	 */
	public float GetVolume(int id) {
		
		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) && (id >= 0)) {
			return m_SoundPlayer[id].base_volume;
		}
		return 0;
	}
	
	/**
	 * A negative id asks for the first empty slot: with 4 slots where slot 2 is the first empty
	 * one, LoadFile(-1, ...) returns 2. If no slot is empty, the negative id comes back unchanged;
	 * an id at or past the pool size gives -1.
	 */
	public int LoadFile(int id,String file_name,boolean video) {
		
		int new_id = id;

		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) ) {
			
			if (new_id < 0) {
				for (int i=0;i<m_SoundPlayer.length;i++) {
					if (m_SoundPlayer[i].empty == true) {
						new_id = i;
						break;
					}
				}
				if (new_id < 0) {
					return new_id;
				}
			}
		
			// An occupied slot is terminated before the new file goes in, so reusing an id
			// replaces what it held.
			if (m_SoundPlayer[new_id].empty == false) {
				m_SoundPlayer[new_id].Term();
			}
		
			// The slot is marked loaded before its own LoadFile runs, whatever that call returns.
			m_SoundPlayer[new_id].empty = false;
			m_SoundPlayer[new_id].LoadFile(file_name,video);
		}
		else {
			new_id = -1;
		}

		return new_id;
	}

	/**
	 * Same slot choice and replacement as LoadFile, but the slot loads from a URL string.
	 */
	public int LoadFile_URL(int id,String file_name,boolean video) {
		
		int new_id = id;

		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) ) {
			
			if (new_id < 0) {
				for (int i=0;i<m_SoundPlayer.length;i++) {
					if (m_SoundPlayer[i].empty == true) {
						new_id = i;
						break;
					}
				}
				if (new_id < 0) {
					return new_id;
				}
			}
		
			if (m_SoundPlayer[new_id].empty == false) {
				m_SoundPlayer[new_id].Term();
			}
		
			m_SoundPlayer[new_id].empty = false;
			m_SoundPlayer[new_id].LoadFile_URL(file_name,video);
		}
		else {
			new_id = -1;
		}

		return new_id;
	}
	
	public void Pause(int id) {
		
		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) ) {

			// A negative id pauses every slot, loaded or not.
			if (id < 0) {
				for (int i=0;i<m_SoundPlayer.length;i++) {
					m_SoundPlayer[i].Pause();
				}
			}
			else {
				m_SoundPlayer[id].Pause();
			}
		}
	}
	
	/**
	 * Does nothing for an empty slot, so Play after a slot was terminated is ignored until it is
	 * loaded again.
	 */
	public void Play(int id,boolean loop) {
		
		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) && (id >= 0)) {
			if (m_SoundPlayer[id].empty == false) {
				m_SoundPlayer[id].Play(loop);
			}
		}
	}
	
	/**
	 * A negative id terminates every slot, a single id only a loaded one. The objects are kept
	 * for reuse.
	 */
	public void Release(int id) {
		
		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) ) {

			if (id < 0) {
				for (int i=0;i<m_SoundPlayer.length;i++) {
					m_SoundPlayer[i].Term();
				}
			}
			else {
				if (m_SoundPlayer[id].empty == false) {
					m_SoundPlayer[id].Term();
				}
			}
		}
	}
	
	public void Resume(int id) {
		
		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) ) {

			if (id < 0) {
				for (int i=0;i<m_SoundPlayer.length;i++) {
					m_SoundPlayer[i].Resume();
				}
			}
			else {
				m_SoundPlayer[id].Resume();
			}
		}
	}
	
	/**
	 * pos is passed through unchanged; the slot decides its unit.
	 */
	public void Seek(int id,float pos) {
		
		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) ) {

			if (id < 0) {
				for (int i=0;i<m_SoundPlayer.length;i++) {
					m_SoundPlayer[i].Seek(pos);
				}
			}
			else {
				m_SoundPlayer[id].Seek(pos);
			}
		}
	}
	
	public void SetAutoResizeType(int id,int resizeType) {
		
		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) ) {
			
			// resizeType is an ordinal into Movie_Resize_Type: 0 is None and 6 is Manual. Any other
			// value throws ArrayIndexOutOfBoundsException.
			SoundObjectBase.Movie_Resize_Type[] type = SoundObjectBase.Movie_Resize_Type.values();
			
			if (id < 0) {
				for (int i=0;i<m_SoundPlayer.length;i++) {
					m_SoundPlayer[i].SetAutoResizeType(type[resizeType]);
				}
			}
			else {
				m_SoundPlayer[id].SetAutoResizeType(type[resizeType]);
			}
		}
	}
	
	public void SetEnableAutoResize(int id,boolean enable) {
		
		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) ) {
			if (id < 0) {
				for (int i=0;i<m_SoundPlayer.length;i++) {
					m_SoundPlayer[i].SetEnableAutoResize(enable);
				}
			}
			else {
				m_SoundPlayer[id].SetEnableAutoResize(enable);
			}
		}
	}

	/**
	 * Only stores the factor; slots already set keep their volume.
	 */
	public void SetMasterVolume(float volume) {

		m_MasterVolume = volume;
	}

	public void SetVideoLayout(int id,int x,int y,int w,int h) {

		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) ) {

			if (id < 0) {
				for (int i=0;i<m_SoundPlayer.length;i++) {
					m_SoundPlayer[i].SetVideoLayout(x,y,w,h);
				}
			}
			else {
				m_SoundPlayer[id].SetVideoLayout(x,y,w,h);
			}
		}
	}

	/**
	 * Example: master 0.8 and SetVolume(3, 0.5) stores 0.5 as slot 3's base and sends 0.4 to it. A
	 * negative id does the same for every slot.
	 */
	public void SetVolume(int id,float volume) {
		
		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) ) {

			if (id < 0) {
				for (int i=0;i<m_SoundPlayer.length;i++) {
					m_SoundPlayer[i].base_volume = volume;
					m_SoundPlayer[i].SetVolume(volume * m_MasterVolume);
				}
			}
			else {
				m_SoundPlayer[id].base_volume = volume;
				m_SoundPlayer[id].SetVolume(volume * m_MasterVolume);
			}
		}
	}

	public void Stop(int id) {
		
		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) ) {
			if (id < 0) {
				for (int i=0;i<m_SoundPlayer.length;i++) {
					m_SoundPlayer[i].Stop();
				}
			}
			else {
				m_SoundPlayer[id].Stop();
			}
		}
	}
	
	/**
	 * Terminates and drops every slot and the pool itself; afterwards index-checked calls do
	 * nothing, and Create does not rebuild the pool because m_bInit stays true.
	 */
	public void Term() {
		
		for (int i=0;i<m_SoundPlayer.length;i++) {
			m_SoundPlayer[i].Term();
			m_SoundPlayer[i] = null;
		}
		m_SoundPlayer = null;
	}
	
	/**
	 * With a negative id returns true if any slot reports playing; otherwise asks the one slot.
	 */
	public boolean isPlay(int id) {
		
		if ( (m_SoundPlayer != null) && (id < m_SoundPlayer.length) ) {

			if (id < 0) {
				for (int i=0;i<m_SoundPlayer.length;i++) {
					if (m_SoundPlayer[i].isPlay() == true){
						return true;
					}
				}
				return false;
			}
			else {
				return m_SoundPlayer[id].isPlay();
			}
		}
		
		return false;
	}
	
	/**
	 * Pauses only slots that are loaded and playing, and marks them with user_pause so
	 * onAppResume restarts just those.
	 */
	public void onAppPause() {
		
		for (int i=0;i<m_SoundPlayer.length;i++) {
			// Mediaの再生をいったん止めてフラグを保持
			if (m_SoundPlayer[i].empty == false){
				if (m_SoundPlayer[i].isPlay() == true){
					m_SoundPlayer[i].Pause();
					m_SoundPlayer[i].user_pause = true;
				}
			}
		}
	}
	
	/**
	 * Resumes only slots still loaded and marked by onAppPause, then clears the mark so a second
	 * resume does nothing.
	 */
	public void onAppResume() {
		
		for (int i=0;i<m_SoundPlayer.length;i++) {
			if (m_SoundPlayer[i].empty == false){
				if (m_SoundPlayer[i].user_pause == true){
					m_SoundPlayer[i].Resume();
					m_SoundPlayer[i].user_pause = false;
				}
			}
		}
	}
}
