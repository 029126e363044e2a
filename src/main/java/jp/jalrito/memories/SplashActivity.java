/*
 * Launch screen that plays an intro video chosen by screen shape, then shows an image and after
 * two seconds starts ActivityGroupActivity and finishes. SplashVideoView is a shared instance:
 * onCreate clears it and recreates it with this activity. onPause and onResume are forwarded only
 * while an instance exists.
 */
package jp.jalrito.memories;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Window;
import android.widget.ImageView;

import com.lormefen.wanqianhuiyi.R;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
	    super.onCreate( savedInstanceState );
	    this.requestWindowFeature( Window.FEATURE_NO_TITLE );
	    setContentView( R.layout.splash );

	    SplashVideoView.clearInstance();
	    SplashVideoView.getInstance( this );

	    Display display = getWindowManager().getDefaultDisplay();
	    int width = display.getWidth();
	    int height = display.getHeight();
	    // Height over width: 768x1024 gives 1.33 and the first video, while 1080x1920 gives 1.78
	    // and the second.
	    float rate = height/((float)width);

		// Pick the splash video by screen aspect ratio
		if( rate >= 1.3 && rate < 1.6 ){
		    SplashVideoView.getInstance( this ).playVideo( "cocoi.mp4" );
		}
		else if( rate >= 1.6 && rate <= 1.8 ){
		    SplashVideoView.getInstance( this ).playVideo( "cocoi5.mp4" );
		}
		else{
		    // Ratios outside both ranges, including landscape ones below 1, fall back to the
		    // tall-screen video.
		    SplashVideoView.getInstance( this ).playVideo( "cocoi5.mp4" );
		}

	    final ImageView imgV = (ImageView)findViewById( R.id.imageView );

	    SplashVideoView.getInstance( this ).setVideoEndCallback(new SplashVideoView.VideoEndCallback () {
	    	@Override
	    	public void onCompletion() {
	    		imgV.setVisibility( ImageView.VISIBLE );
	            Handler handler = new Handler();  
	            handler.postDelayed( new Runnable() {
	    			@Override
	    			public void run() {
	    				// Runs 2000 ms after the video ends, and finish removes the splash from
	    				// the back stack.
	    				startActivity( new Intent( SplashActivity.this, ActivityGroupActivity.class ) );
	    		    	finish();
	    			}
	            }, 2000 );
			}
	    });
	}

	@Override
	public void onPause() {
		super.onPause();
		if( SplashVideoView.isInstance() ) {
			SplashVideoView.getInstance( this ).onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if( SplashVideoView.isInstance() ) {
			SplashVideoView.getInstance( this ).onResume();
		}
	}
}
