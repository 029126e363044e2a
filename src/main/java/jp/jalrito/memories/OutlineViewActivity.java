/*
 * Base activity that, when the screen's aspect ratio differs from 640:960, overlays a frame image
 * sized to the scaled game area. If there is room, it also overlays a logo near the frame's lower
 * right. onCreate stores itself in the static m_Instance, makes the window format transparent and
 * builds the overlay. CreateOutLineView adds views through m_Instance, so it depends on onCreate
 * setting that first. Each overlay is a MyImageView that forces its bounds from its ViewData
 * rectangle.
 */
package jp.jalrito.memories;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lormefen.wanqianhuiyi.R;

public class OutlineViewActivity extends Activity {

	protected static OutlineViewActivity m_Instance;
	protected MyImageView outline = null;
	protected MyImageView outtitle = null;

	/**
	 * ImageView that overrides the parent's layout: on every size change it lays itself out at
	 * myData's x, y, width and height, so myData must be set before the view is added.
	 */
	protected class MyImageView extends ImageView
	{
	    public ViewData myData;

		public MyImageView(Context context )
	    {
	    	super(context);
	    }
	    @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh)
	    {
	        super.onSizeChanged(w, h, oldw, oldh);
	        layout( myData.x, myData.y, myData.x + myData.width, myData.y + myData.height );
	    }
	};

	// Fills the area outside the 640x960 game frame when the screen aspect ratio differs
	protected void CreateOutLineView() {
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Scale factors from the 640x960 design size to the screen; for example, 1080x1920 gives
		// 1.6875 and 2.0.
		float baserateX = width / (float)640;
		float baserateY = height / (float)960;

		if (baserateX != baserateY)
		{
			float rate;
			// The smaller factor is kept so the scaled frame fits inside the screen; in the
			// example rate is 1.6875.
			if( baserateX > baserateY ){
				rate = baserateY;
			}
			else{
				rate = baserateX;
			}


			outline = new MyImageView(m_Instance);
			outline.myData = new ViewData();
			outline.myData.mView = outline;
			outline.setImageResource( R.drawable.com_outside_nologo );
			Bitmap outlineBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.com_outside_nologo);
			int bitmap_width = outlineBmp.getWidth();
			int bitmap_height = outlineBmp.getHeight();

			// Rescales the bitmap to a width of 640 design units while keeping its aspect, so
			// layoutdata_width comes out near 640 after float rounding.
			float attenrate = (float)640 / bitmap_width;
			int layoutdata_width = (int)(bitmap_width * attenrate);
			int layoutdata_height = (int)(bitmap_height * attenrate);

	        {
	        	int layoutdata_center_x = width / 2;
	        	int layoutdata_center_y = height / 2;

	        	int layoutdata_offset_x = layoutdata_width / 2;
	        	int layoutdata_offset_y = layoutdata_height / 2;

	        	// Centers the frame image on screen at its design size times rate.
	        	outline.myData.SetLayout(
	        			(int)(layoutdata_center_x - layoutdata_offset_x * rate),
	        			(int)(layoutdata_center_y - layoutdata_offset_y * rate),
	        			(int)(layoutdata_width * rate),
	        			(int)(layoutdata_height * rate)
	        			);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
				m_Instance.addContentView( outline, lp );
	        }

	        {
				outtitle = new MyImageView(m_Instance);

				outtitle.myData = new ViewData();
				outtitle.myData.mView = outline;
				outtitle.setImageResource( R.drawable.com_outside_logo);

	        	int layoutdata_center_x = width / 2;
	        	int layoutdata_center_y = height / 2;
				int layoutdata_offset_x = layoutdata_width / 2;
	        	int layoutdata_offset_y = layoutdata_height / 2;

				// Bottom-right corner of the scaled frame image, used as the logo's anchor.
				int pltitle_x = (int)(layoutdata_center_x + layoutdata_offset_x * rate);
	        	int pltitle_y = (int)(layoutdata_center_y + layoutdata_offset_y * rate);

				Bitmap logoBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.com_outside_logo);
				int logo_bitmap_width = logoBmp.getWidth();
	        	int logo_bitmap_height = logoBmp.getHeight();

				int logo_layoutwidth = (int)(logo_bitmap_width * attenrate);
	        	int logo_layoutheight = (int)(logo_bitmap_height * attenrate);

				// Height of the band above or below the scaled 960-unit frame; in the 1080x1920
				// example, (1920 - 1620) / 2 = 150 pixels.
				int outlinenoY = (int)((height - 960 * rate) / 2);

				// The logo is only shown if it fits in the margin below the game frame
				if( logo_layoutheight * rate <= outlinenoY ){

	        		// Puts the logo's bottom on the frame image's bottom edge and its right edge
	        		// 10 scaled units left of the frame's right edge.
	        		outtitle.myData.SetLayout(
	        				(int)(pltitle_x - (logo_layoutwidth + 10) * rate),
	        				(int)(pltitle_y - logo_layoutheight * rate),
	        				(int)(logo_layoutwidth * rate),
	        				(int)(logo_layoutheight * rate)
	        				);

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
					m_Instance.addContentView( outtitle, lp );
				}
	        }
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		m_Instance = this;
		getWindow().setFormat( PixelFormat.TRANSPARENT );

		CreateOutLineView();
	}

}
