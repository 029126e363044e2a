package jp.jalrito.memories;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Pairs one view with a rectangle and adds it to, lays it out in, or removes it from a
 * FrameLayout.
 */
public class ViewData {
	public int x, y, width, height;
	public int id;
	public View mView;
	public boolean text_view;
	
	public void AddView( Activity activity, FrameLayout frame_layout )
	{
		if( mView != null && frame_layout != null )
		{
			// Wrap-content params only; the actual position comes from the layout call in
			// SetLayout.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			frame_layout.addView( mView, lp );
		}
	}

	public void RemoveView( Activity activity, FrameLayout frame_layout )
	{
		if( mView != null && frame_layout != null )
		{
			frame_layout.removeView( mView );
			// With the reference cleared, later AddView and SetLayout calls do nothing until a new
			// view is set.
			mView = null;
		}
	}	
	
	public void SetLayout( int x, int y, int width, int height )
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		if( mView != null )
			mView.layout( this.x, this.y, this.x+this.width, this.y+this.height );
	}
}
