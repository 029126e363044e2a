/*
 * Hosts the sound system as an Activity. On creation it gives the window a transparent format,
 * records itself as the static instance, builds a SoundManager and registers its Java object with
 * native code. Most public methods forward an id-addressed call straight to the SoundManager. The
 * static pause and resume let code without an activity reference pass app lifecycle events on, and
 * MovieEnd reports the end of a video to native code.
 */
package jp.jalrito.memories.sound;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;

public class SoundActivity extends Activity
{
    //=============================================================================
    // 変数
    // ローカル変数
    private static SoundActivity   m_Instance = null;            //サウンドアクティビティ

    private SoundManager            m_SndManager;                   //サウンドマネージャ
    /**
     * Passed to SoundManager.Create together with buffer_num; both are read only in onCreate, so
     * changing them later has no effect.
     */
    private boolean                 m_bUseMediaPlayer = true;       //Mediaplayerを使うかフラグ
    private int                     buffer_num = 1;                 //MediaPlayer同時バッファ数

    //=============================================================================
    // ネイティブ用関数
    private native void PlayMovieEnd();                                                //動画再生終了を通知
    private native void setTouch(int nX, int nY, int type);
    /**
     * Called last in onCreate, after the manager exists, so native calls back into this object
     * find m_SndManager set.
     */
    private native void SetSoundActivityJavaObject();

    //=============================================================================
    // 振る舞い関数
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        getWindow().setFormat(PixelFormat.TRANSPARENT);

        // Must be set before pause and resume can reach this activity's manager.
        m_Instance = this;

        m_SndManager = new SoundManager();
        m_SndManager.Create(this, buffer_num, m_bUseMediaPlayer);

        SetSoundActivityJavaObject();
    }

    // アプリ一時停止時の処理
    public static void pause()
    {
        if (m_Instance != null) {
            m_Instance.m_SndManager.onAppPause();
        }
    }

    // アプリ再開時の処理
    public static void resume()
    {
        if (m_Instance != null) {
            m_Instance.m_SndManager.onAppResume();
        }
    }

    //=============================================================================
    // 端末依存関数
    public int     GetLength(int id)                            //サウンド長さ
    {
        return m_SndManager.GetLength(id);
    }

    public float   GetMasterVolume()                            //マスター音量取得
    {
        return m_SndManager.GetMasterVolume();
    }

    public int     GetPosition(int id)                          //再生位置
    {
        return m_SndManager.GetPosition(id);
    }

    public int     GetVideoHeight(int id)
    {
        return m_SndManager.GetVideoHeight(id);
    }

    public int     GetVideoWidth(int id)
    {
        return m_SndManager.GetVideoWidth(id);
    }

    public float   GetVolume(int id)                            //音量取得
    {
        return m_SndManager.GetVolume(id);
    }

    public int     LoadFile(int id, String Path, boolean bVideo)                                       //ファイルからロード
    {
        return m_SndManager.LoadFile(id, Path, bVideo);
    }

    public int     LoadFile_URL(int id, String Path, boolean bVideo)
    {
        return m_SndManager.LoadFile_URL(id, Path, bVideo);
    }

    /**
     * The id is not used; native code is told only that a movie ended. MediaPlayerManager calls
     * this on completion and on a tap.
     */
    public void MovieEnd(int id)                                                  //動画再生終了時の処理
    {
        PlayMovieEnd();
    }

    public void    Pause(int id)                                             //サウンドの一時停止
    {
        m_SndManager.Pause(id);
    }

    public void    Play(int id, boolean bloop)                                        //サウンドの再生
    {
        m_SndManager.Play(id, bloop);
    }

    public void    Release(int id)                                           //サウンドオブジェクトの削除
    {
        m_SndManager.Release(id);
    }

    public void    Resume(int id)                                              //一時停止から再生
    {
        m_SndManager.Resume(id);
    }

    public void    Seek(int id, float pos)                                            //サウンド位置を移動
    {
        m_SndManager.Seek(id, pos);
    }

    public void    SetAutoResizeType(int id, int type)                             //サーフェースのリサイズタイプを設定
    {
        m_SndManager.SetAutoResizeType(id, type);
    }

    public void    SetEnableAutoResize(int id, boolean flag)                                    //サーフェースの自動リサイズのON/OFF
    {
        m_SndManager.SetEnableAutoResize(id, flag);
    }

    public void    SetMasterVolume(float volume)            //マスターボリューム変更
    {
        m_SndManager.SetMasterVolume(volume);
    }

    public void    SetVideoLayout(int id, int x, int y, int width, int height)                  //サーフェースの表示位置を直接設定
    {
        m_SndManager.SetVideoLayout(id, x, y, width, height);
    }

    public void    SetVolume(int id, float volume)            //SEボリューム変更
    {
        m_SndManager.SetVolume(id, volume);
    }

    public void    Stop(int id)                                            //サウンドの停止
    {
        m_SndManager.Stop(id);
    }

    public boolean isPlay(int id)
    {
        return m_SndManager.isPlay(id);
    }

    /**
     * The manager is terminated after the framework's destroy handling.
     */
    @Override
    protected void onDestroy()                                     //サウンド再生解放
    {
        super.onDestroy();

        m_SndManager.Term();
    }
}
