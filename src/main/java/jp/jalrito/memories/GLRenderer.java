/*
 * Drives native rendering from GLSurfaceView. On the first frame it builds the expansion-file path
 * and glyph tools, then calls mainInit. Each frame calls mainRend and sleeps to pace to the fps it
 * returns. GetFontInfo and RendFont measure and rasterize single characters into reused objects
 * created in Init, so they depend on Init having run.
 */
package jp.jalrito.memories;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Environment;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {

	private native void mainInit(int width, int height, String exppath);
	private native float mainRend();
	
	private final static int mainVersion = 1;
	private final static int patchVersion = -1;
	private final static String EXP_PATH = "/Android/obb/";
	private Context mContext = null;
	private boolean mIsInit = false;
	private int mWidth;
	private int mHeight;
	private Bitmap bitmap;
	private Canvas canvas;
	private Paint paint;
	private Typeface font1;
	private Typeface font2;
	private Typeface font3;
	private ByteBuffer FontBuf;
	private char[] text;
	private Rect bounds;
	private int[] FontSizeTemp = new int[1]; //毎フレーム再生成はちょっと無駄なのでここに置いておく

	public GLRenderer( Context context )
	{
		mContext = context;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		
	}
	

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}
	

	public void onDrawFrame(GL10 gl)
	{
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glEnable(GL10.GL_DEPTH_TEST);

		long nowTime = System.nanoTime();

		if( !mIsInit ) {
			Init();
			mIsInit = true;
		}
        // mainRend returns a target fps. frameTime is in microseconds, and the wait is 90% of it
        // minus the time spent, in nanoseconds. Example: 30 fps gives 33333 us, 90% is 30000 us;
        // after 10000 us of work, the wait is 20000000 ns.
        float fps = mainRend();
        float frameTime = (1000000.0f / fps);
        long wait = (long)((0.9f * frameTime - (System.nanoTime() - nowTime)/1000.0f) * 1000.0f);
        if (wait > 0)
        {
	        try
	        {
	        	TimeUnit.NANOSECONDS.sleep(wait);
	        }
	        catch (Exception e)
	        {
	        }
        }
	}

	
	public void Init() {

		//メインOBBのファイル名生成
		String packname = mContext.getPackageName();
	    // Yields <external storage>/Android/obb/<package>/main.1.<package>.obb.
	    String expPath = Environment.getExternalStorageDirectory().getPath()+EXP_PATH+packname;
	    String mainPath = expPath + "/main." + mainVersion + "." +packname+".obb";
		DebugLog.d("Java", "main "+mainPath);

		
		// ALPHA_8 uses one byte per pixel, so 32x32 needs exactly 1024 bytes to match
		// copyPixelsToBuffer.
		int buffer = (32 * 32) * 1;
		bitmap = Bitmap.createBitmap(32, 32,Bitmap.Config.ALPHA_8);
		canvas = new Canvas(bitmap);

		text = new char[1];
		bounds = new Rect();
		paint = new Paint();
		
		FontBuf	= ByteBuffer.allocate(buffer);

		font1 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		font2 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		
		DebugLog.d("Java", "call mainInit()");
		mainInit(mWidth, mHeight, mainPath);
	}

	/**
	 * Returns the glyph's bound width in a shared one-element array that the next call overwrites.
	 */
	public int[] GetFontInfo(int font_index, int font_size, char c)
	{
		switch (font_index)
		{
			case 0:
				paint.setTypeface(font1);
				paint.setTextSize(font_size);
				break;
			case 1:
				paint.setTypeface(font2);
				paint.setTextSize(font_size);
				break;
			default:
				paint.setTypeface(font2);
				paint.setTextSize(font_size);
				break;
		}
		paint.setAntiAlias(true);
		
		text[0] = c;
		paint.getTextBounds(text, 0, 1, bounds);

		FontSizeTemp[0] = bounds.right - bounds.left;
		
		return FontSizeTemp;
	}
	
	public byte[] RendFont(int font_index, int font_size, char c)
	{
		switch (font_index)
		{
			case 0:
				paint.setTypeface(font1);
				paint.setTextSize(font_size);
				break;
			case 1:
				paint.setTypeface(font2);
				paint.setTextSize(font_size);
				break;
			default:
				paint.setTypeface(font2);
				paint.setTextSize(font_size);
				break;
		}
		paint.setAntiAlias(true);
		
		// The baseline is placed one ascent down so the glyph's top lands inside the 32x32 bitmap.
		// Drawing at -bounds.left moves its left edge to x=0; anything past 32 px is clipped.
		float dh = -paint.getFontMetrics().ascent;
		
		text[0] = c;
		paint.getTextBounds(text, 0, 1, bounds);

		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		paint.setColor(0xFFFFFFFF);
		canvas.drawText(text, 0, 1, -bounds.left, dh, paint);
		
		// The returned array is FontBuf's own backing array, so every call overwrites the same
		// bytes.
		FontBuf.rewind();
		bitmap.copyPixelsToBuffer(FontBuf);
		return FontBuf.array();
	}

	
}
