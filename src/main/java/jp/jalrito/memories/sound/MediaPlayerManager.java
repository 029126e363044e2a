/*
 * Wraps one Android MediaPlayer as a sound or video slot. It loads from a file path, falling back
 * to the app's assets, or from a URI, and for video it lays a SurfaceView over the activity, sized
 * by the chosen resize mode. Each load first tears down the old player with Term, then posts a
 * task to the UI thread that builds a fresh player with its listeners, sets the source and, for
 * video, builds the surface. Caller threads, player callbacks and surface callbacks share the
 * flags play_flag (playback wanted), prepear_flag (player prepared), view_init_flag (surface
 * ready) and surface_lost (surface destroyed). A start happens only once the player is prepared
 * and, for video, the surface is ready, so whichever of these comes last does the start.
 */
package jp.jalrito.memories.sound;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.IOException;

import jp.jalrito.memories.AssetLoader;
import jp.jalrito.memories.DebugLog;
import jp.jalrito.memories.MainActivity;

public class MediaPlayerManager extends SoundObjectBase
{
    /**
     * Keeps the activity, which is used for UI-thread posting, assets, system services and hosting
     * the view; the slot starts empty with no player.
     */
    public MediaPlayerManager(Activity Context)
    {
        super();

        mp = null;
        empty = true;
        parent_context = Context;

        play_flag = false;
        prepear_flag = false;
        view_init_flag = false;
    }

    /**
     * Duration in milliseconds from the player, or 0 while no player exists.
     */
    @Override
    public int     GetLength()                                      //長さ
    {
        if (mp == null) {
            return 0;
        }
        else {
            return mp.getDuration();
        }
    }
    /**
     * Current playback position in milliseconds, or 0 while no player exists.
     */
    @Override
    public int     GetPosition()                                    //再生位置
    {
        if (mp == null) {
            return 0;
        }
        else {
            return mp.getCurrentPosition();
        }
    }
    /**
     * Height in pixels reported by the player, 0 without a player; MediaPlayer also reports 0 for
     * audio or before the size is known.
     */
    @Override
    public int     GetVideoHeight()
    {
        if (mp == null) {
            return 0;
        }
        else {
            return mp.getVideoHeight();
        }
    }
    /**
     * Width in pixels reported by the player, with the same 0 cases as the height.
     */
    @Override
    public int     GetVideoWidth()
    {
        if (mp == null) {
            return 0;
        }
        else {
            return mp.getVideoWidth();
        }
    }
    /**
     * Returns true at once because the load itself runs later on the UI thread; a failed load
     * shows only as a printed stack trace and as empty staying true.
     */
    @Override
    public boolean LoadFile(String Path, boolean bVideo)            //ファイルからロード
    {
        AssetLoader.AssetFlush();

        Term(); //すでにオブジェクトが存在する場合は削除を行う

        // The path and video flag reach the task through the MyRunable fields.
        parent_context.runOnUiThread(new MyRunable(Path, bVideo) {
            @Override
            public void run()
            {
                CreateMediaPlayer();

                DebugLog.v("MeditPlayer", "Path:" + _Path + ":video:" + _bVideo);
                // Cleared so that Play does not start the new player before its onPrepared fires.
                prepear_flag = false;
                //ファイルからロードを試行
                boolean error = false;
                try {
                    // The file path is tried first; the stream may be closed once setDataSource
                    // returns, and prepareAsync makes onPrepared arrive later.
                    FileInputStream fs = new FileInputStream(_Path);
                    mp.setDataSource(fs.getFD());
                    fs.close();
                    mp.prepareAsync();
                } catch (Exception e) {
                    // Any exception, including a missing file, moves on to the asset fallback.
                    error = true;
                }
                //ファイルからの読み込みができなかったときの動作
                if (error) {
                    //引数Pathより"Data"以降のフルパスを得る
                    String asset_path = _Path;
                    // Example: if LocalDocuments_Path were "/d/docs" and the path
                    // "/d/docs/bgm/a.ogg", the substring is "/bgm/a.ogg" and the asset path
                    // becomes "Data/bgm/a.ogg"; a path without that prefix is used unchanged.
                    if (_Path.indexOf(MainActivity.LocalDocuments_Path) == 0) {
                        int length = MainActivity.LocalDocuments_Path.length();
                        String sub = _Path.substring(length);
                        asset_path = "Data" + sub;
                    }
                    try
                    {
                        DebugLog.v("MeditPlayer", "PathChange:" + asset_path);
                        // AssetManager.openFd needs the asset to be stored uncompressed; the
                        // offset and length select it inside the APK.
                        AssetFileDescriptor afd = parent_context.getAssets().openFd(asset_path);
                        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                                         afd.getLength());
                        afd.close();
                        // Here the player is prepared synchronously, so it is ready before the
                        // surface is built below.
                        mp.prepare();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        // If the asset also fails, the new player stays created but has no source,
                        // empty stays true and no surface is made.
                        return;
                    }
                }

                // movie is set only after a source is in place, so the callbacks know whether to
                // wait for the surface.
                movie = _bVideo;
                if (movie == true) {
                    InitVideoView();
                }

                empty = false;
            }
        });
        return true;
    }

    /**
     * Same flow as LoadFile but with a single attempt through a parsed Uri, with the activity as
     * context; there is no asset fallback and no AssetFlush.
     */
    @Override
    public boolean LoadFile_URL(String Path, boolean bVideo)
    {
        prepear_flag = false;

        Term(); //すでにオブジェクトが存在する場合は削除を行う

        parent_context.runOnUiThread(new MyRunable(Path, bVideo) {
            @Override
            public void run()
            {
                CreateMediaPlayer();

                Uri localuri = Uri.parse(_Path);

                //URLからロードを試行
                try {
                    mp.setDataSource(parent_context, localuri);
                    mp.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                movie = _bVideo;

                if (movie == true) {
                    InitVideoView();
                }

                empty = false;
            }
        });

        return true;
    }
    /**
     * Acts only while playback is wanted; it clears play_flag even without a player so that a
     * later Resume is allowed.
     */
    @Override
    public void Pause()                                             //サウンドの一時停止
    {
        if (play_flag) {
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.pause();
                }
            }

            play_flag = false;
        }
    }

    /**
     * Ignored while play_flag is already set, so a restart needs Stop or Pause first. It rewinds
     * to 0 and applies looping; if the player is unprepared or the video surface is not ready, it
     * only records the request and the prepared or surface callbacks do the start.
     */
    @Override
    public void Play(boolean loop_play)                             //サウンドの再生
    {
        if (!play_flag) {
            this.loop_play = loop_play;

            play_flag = true;

            if (mp != null) {
                mp.setLooping(loop_play);
                mp.seekTo(0);
                AutoResize();
                if (prepear_flag) {
                    if (!movie || (movie && view_init_flag)) {
                        mp.start();
                    }
                }
            }
        }
    }

    /**
     * Continues from the current position, unlike Play. While the surface is lost it only sets
     * play_flag, and surfaceCreated then starts the player if it is prepared.
     */
    @Override
    public void Resume()                                            //一時停止から再生
    {
        if (!play_flag) {
            if (mp != null) {
                if (!surface_lost) {
                    if (!mp.isPlaying()) {
                        mp.start();
                    }
                }
            }

            play_flag = true;
        }
    }

    /**
     * Position is in seconds: 1.5 becomes seekTo(1500), and the cast truncates, so 0.0009 becomes
     * 0.
     */
    @Override
    public void Seek(float Position)                                //サウンド位置を移動
    {
        if (mp != null) {
            mp.seekTo((int) (Position * 1000.f));
        }
    }

    @Override
    public void SetAutoResizeType(Movie_Resize_Type Type)           //サーフェースのリサイズタイプを設定
    {
        type = Type;
    }

    @Override
    public void SetEnableAutoResize(boolean bFlag)                  //サーフェースの自動リサイズのOn Off
    {
        view_auto_resize = bFlag;
    }

    /**
     * Switches the mode to Manual so that later AutoResize calls keep this rectangle; (10, 20,
     * 320, 180) lays the view out from 10,20 to 330,200.
     */
    @Override
    public void SetVideoLayout(int x, int y, int width, int height) //サーフェースの表示位置を直接設定
    {
        pos_x  = x;
        pos_y  = y;
        this.width  = width;
        this.height = height;
        type = Movie_Resize_Type.Manual;
        if (surfaceView != null) {
            surfaceView.layout(pos_x, pos_y, pos_x+width, pos_y+height);
        }
    }

    /**
     * Values outside 0 to 1 are ignored, not clamped; the same value goes to both channels.
     */
    @Override
    public void SetVolume(float volume)                             //サウンドのボリューム調整
    {
        if ((volume < 0.f) || (volume > 1.f)) {
            return;
        }

        if (mp != null) {
            mp.setVolume(volume, volume);
        }
    }

    /**
     * Pauses instead of calling MediaPlayer.stop, which would need a new prepare; the player stays
     * prepared, so Play can seek to 0 and start again.
     */
    @Override
    public void Stop()                                              //サウンドの停止
    {
        if (play_flag) {
            if (mp != null) {
                mp.pause();
            }
            play_flag = false;
        }
    }

    /**
     * The player is stopped only if playback was wanted, but it is released in every case; the
     * surface is dismantled on the UI thread.
     */
    @Override
    public void Term()                                              //サウンドオブジェクトを削除
    {
        if (mp != null) {
            if (play_flag) {
                mp.stop();
            }
            mp.release();
        }

        if (surfaceView != null) {
            // surfaceView is cleared later on the UI thread, so it may still be non-null briefly
            // after Term returns. The flags below are reset right away, so the task reads whether
            // the surface was shown as it was now.
            final boolean shown = view_init_flag;
            parent_context.runOnUiThread(new Runnable() { //サーフェース破棄は必ずUIスレッドで

                @Override
                public void run()
                {
                    if (shown) {
                        surfaceView.setVisibility(View.INVISIBLE);
                        parent_context.unregisterForContextMenu(surfaceView);
                    }
                    surfaceView = null;
                }
            });
        }

        // The flags are reset synchronously so that a following load starts from a clean state.
        play_flag = false;
        prepear_flag = false;
        view_init_flag = false;
        empty = true;

        // With mp null, the getters return 0 and the callbacks' mp checks fail.
        mp = null;
    }

    /**
     * Reports the requested state, not MediaPlayer.isPlaying; it stays true while playback is
     * paused by a lost surface.
     */
    @Override
    public boolean isPlay()                                     //サウンドオブジェクトが再生行っているかを判定
    {
        return play_flag;
    }


    /**
     * Does nothing without a surface or with auto resize off. It expects mp to be set and sizes
     * against the default display.
     */
    protected void        AutoResize()
    {
        if (surfaceView == null) {
            return;
        }

        if (!view_auto_resize) {
            return;
        }

        Display display = ((WindowManager) parent_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int left = 0;
        int top  = 0;
        int right;
        int bottom;
        int width;
        int height;
        float scale_x;
        float scale_y;
        float scale;

        switch (type) {
        // Fits the whole video inside the display. Example: a 1920x1080 display and 640x480 video
        // give scale_x 3.0 and scale_y 2.25, so the else branch gives width 1440, left
        // (1920-1440)*0.5=240 and a layout of 240,0,1680,1080.
        case FitAuto:
            scale_x = display.getWidth() / (float) mp.getVideoWidth();
            scale_y = display.getHeight() / (float) mp.getVideoHeight();
            if (scale_x < scale_y) {
                scale = display.getWidth() / (float) mp.getVideoWidth();
                height = (int) (mp.getVideoHeight() * scale);
                top = (int) ((float) (display.getHeight() - height) * 0.5f);
                right = display.getWidth();
                bottom = top + height;
                surfaceView.layout(left, top, right, bottom);
            }
            else {
                scale = display.getHeight() / (float) mp.getVideoHeight();
                width = (int) (mp.getVideoWidth() * scale);
                left = (int) ((float) (display.getWidth() - width) * 0.5f);
                right = left + width;
                bottom = display.getHeight();
                surfaceView.layout(left, top, right, bottom);
            }
            break;
        // Fills the display width and centres vertically; a scaled height taller than the display
        // gives a negative top, so the video extends past the top and bottom edges.
        case FitWidth:
            scale = display.getWidth() / (float) mp.getVideoWidth();
            height = (int) (mp.getVideoHeight() * scale);
            top = (int) ((float) (display.getHeight() - height) * 0.5f);
            right = display.getWidth();
            bottom = top + height;
            surfaceView.layout(left, top, right, bottom);
            break;
        // Fills the display height and centres horizontally, with the same overflow to the sides
        // for wide video.
        case FitHeight:
            scale = display.getHeight() / (float) mp.getVideoHeight();
            width = (int) (mp.getVideoWidth() * scale);
            left = (int) ((float) (display.getWidth() - width) * 0.5f);
            right = left + width;
            bottom = display.getHeight();
            surfaceView.layout(left, top, right, bottom);
            break;
        // Native pixel size, placed at pos_x and pos_y from the last SetVideoLayout, which are 0
        // if it was never called.
        case VideoSize:
            width = mp.getVideoWidth();
            height = mp.getVideoHeight();
            left = pos_x;
            top = pos_y;
            right = left + width;
            bottom = top + height;
            surfaceView.layout(left, top, right, bottom);
            break;
        // Covers the whole display and ignores the aspect ratio.
        case FullScreen:
            Display screen_size = ((WindowManager) parent_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            surfaceView.layout(0, 0, screen_size.getWidth(), screen_size.getHeight());
            break;
        case Manual:
            surfaceView.layout(pos_x, pos_y, pos_x+this.width, pos_y+this.height);
            break;
        default:
            break;
        }
    }

    /**
     * Takes loop_play from the last Play, so a reload keeps the previous looping choice.
     */
    protected void        CreateMediaPlayer()
    {
        mp = new MediaPlayer();

        mp.setLooping(loop_play);

        // Marks the player prepared and playing and attaches the holder if a surface exists. Audio
        // starts at once; video starts here only once the surface is initialised, and otherwise
        // the surface callbacks start it.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer player)
            {
                prepear_flag = true;
                play_flag = true;
                if (play_flag) {
                    if (!movie || (movie && view_init_flag)) {
                        if (surfaceView != null) {
                            if (player != null) {
                                if (myHolder != null) {
                                    player.setDisplay(myHolder);
                                    AutoResize();
                                }
                            }
                        }
                        player.start();
                    }
                }
            }
        });

        // Acts only for non-looping playback. Stop clears play_flag; for video it reports this
        // slot's id to the activity, which must be a SoundActivity, and hides the surface on the
        // UI thread.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {

            @Override
            public void onCompletion(MediaPlayer player)
            {
                if (!loop_play) {
                    Stop();
                    if (movie) {
                        ((SoundActivity) parent_context).MovieEnd(id);
                        parent_context.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                surfaceView.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * view_init_flag stays false until a surface callback fires. The view is created on the UI
     * thread with Z-order on top and media overlay set, a translucent format and push buffers.
     */
    protected void        InitVideoView()
    {
        view_init_flag = false;

        parent_context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                surfaceView = new SurfaceView(parent_context);
                surfaceView.setZOrderOnTop(true);
                surfaceView.setZOrderMediaOverlay(true);
                // Starts as MATCH_PARENT; AutoResize changes the layout once the surface and the
                // video size exist.
                parent_context.addContentView(surfaceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                surfaceView.setSoundEffectsEnabled(false);

                myHolder = surfaceView.getHolder();
                myHolder.setFormat(PixelFormat.TRANSLUCENT);
                myHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                myHolder.addCallback(new SurfaceHolder.Callback()
                {
                    // Reattaches the new holder, resizes, marks the view ready and sets play_flag,
                    // then starts the player if it is prepared and not already playing.
                    @Override
                    public void surfaceChanged(SurfaceHolder holder,
                        int format, int width, int height)
                    {
                        if (mp != null) {
                            mp.setDisplay(holder);
                            myHolder = holder;

                            AutoResize();

                            surfaceView.requestFocus();

                            view_init_flag = true;
                            play_flag = true;
                            // サーフェイスが作り直されたら動画を再開する
                            if (play_flag && prepear_flag &&
                                (mp.isPlaying() == false)) {
                                mp.start();
                            }
                        }
                    }

                    // After a loss, only the display is reattached and a prepared, wanted playback
                    // is started, so the earlier layout stays; the first creation does the full
                    // setup, like surfaceChanged.
                    @Override
                    public void surfaceCreated(SurfaceHolder holder)
                    {
                        if (mp != null) {
                            mp.setDisplay(holder);
                            myHolder = holder;
                            if (surface_lost) {  //サーフェース再生成時はAutoResizeを行わない
                                if (prepear_flag && play_flag) {
                                    mp.start();
                                }
                            }
                            else {
                                AutoResize();

                                surfaceView.requestFocus();

                                view_init_flag = true;
                                play_flag = true;
                                // サーフェイスが作り直されたら動画を再開する
                                if (play_flag && prepear_flag &&
                                    (mp.isPlaying() == false)) {
                                    mp.start();
                                }
                            }
                            // surface_lost is cleared only when a player exists.
                            surface_lost = false;
                        }
                    }

                    // Pauses and detaches the player so it does not render to a destroyed surface;
                    // play_flag is kept so that surfaceCreated can resume.
                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder)
                    {
                        if (mp != null) {
                            if (mp.isPlaying()) {
                                mp.pause();
                            }
                            mp.setDisplay(null);
                        }
                        myHolder = null;
                        surface_lost = true;
                    }
                });

                // A tap on a non-looping video that is playing and ready ends it through the same
                // path as completion.
                surfaceView.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        if (play_flag && view_init_flag) {
                            if (!loop_play) {
                                Stop();
                                if (movie) {
                                    ((SoundActivity) parent_context).MovieEnd(id);
                                    parent_context.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            surfaceView.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Runnable base that carries one float argument for a subclass's run.
     */
    protected abstract class MyParamRunable implements Runnable
    {
        protected float param;

        public MyParamRunable(float param)
        {
            super();
            this.param = param;
        }

    }

    /**
     * Runnable base that carries the load path and video flag into the task posted to the UI
     * thread.
     */
    protected abstract class MyRunable implements Runnable
    {
        protected String _Path;
        protected boolean _bVideo;

        public MyRunable(String Path, boolean bVideo)
        {
            super();
            _Path = Path;
            _bVideo = bVideo;
        }

    }

//  Value
    private Activity         parent_context;
    /**
     * Defaults to on, so AutoResize lays out the surface unless SetEnableAutoResize turns it off.
     */
    private boolean          view_auto_resize = true;                    //ビューのリサイズ
    private Movie_Resize_Type  type = Movie_Resize_Type.FitAuto;            //リサイズ指定
    /**
     * Null before the first load and after Term.
     */
    private MediaPlayer      mp = null;
    /**
     * Null between surfaceDestroyed and the next surfaceCreated.
     */
    private SurfaceHolder    myHolder = null;
    private SurfaceView      surfaceView = null;

    /**
     * Playback wanted; set by Play, Resume and the prepared and surface callbacks, cleared by
     * Pause, Stop and Term.
     */
    private boolean          play_flag = false;
    /**
     * Set only by onPrepared; cleared at each load and by Term.
     */
    private boolean          prepear_flag = false;
    private boolean          view_init_flag = false;
    private boolean          surface_lost = false;
    /**
     * True when the current load is a video; it decides whether a surface is needed before
     * starting.
     */
    private boolean          movie;
    /**
     * The rectangle used by Manual; pos_x and pos_y are also the origin for VideoSize.
     */
    private int              pos_x;
    private int              pos_y;
    private int              width;
    private int              height;
}
