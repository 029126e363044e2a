/*
 * Share and contact helpers that open other apps through ACTION_VIEW or ACTION_SENDTO intents. The
 * constructor calls the native SetPostJavaObject, so the native library must already be loaded
 * when an instance is built. callFacebook, callLine and callTwitter use isAppInstalled to check
 * for the app's package. If it is present they open its URL scheme, otherwise a web page, but
 * callLine does nothing when LINE is absent. get64Str encodes text for these query strings.
 */
package jp.jalrito.memories;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PostActivity extends Activity {

	private native void SetPostJavaObject();

	public PostActivity(){
		SetPostJavaObject();
	}

	public void callFacebook( String str ) {

		boolean flag = isAppInstalled("com.facebook.katana");
		if( flag ){
			Intent i = new Intent( Intent.ACTION_VIEW );
			i.setData(Uri.parse( "facebook://facebook.com/inbox" ));
			startActivity( i );
		}
		else{
			Uri uri = Uri.parse( "https://ja-jp.facebook.com/" );
			Intent i = new Intent( Intent.ACTION_VIEW, uri );
			startActivity( i );
		}
	}

	// URL-encodes the text as UTF-8; returns null for null input or on failure
	public static String get64Str( String str ){
		String Tmpstr = null;
		try {
			// Example: "a b&c" becomes "a+b%26c".
			Tmpstr = (null==str) ? null : URLEncoder.encode( str , "UTF-8" );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Tmpstr;
	}

	public void callLine( String str ) {

		boolean flag = isAppInstalled( "jp.naver.line.android" );
		if( flag ){

			String url = "line://msg/text/?" + get64Str( str );

	        DebugLog.d( "Bridge",url );

			Intent i = new Intent( Intent.ACTION_VIEW );
			i.setData( Uri.parse( url ) );
			startActivity( i );
		}
	}

	public void callMailer( String address, String subject, String content ) {

		DebugLog.d( "Bridge",address );
		DebugLog.d( "Bridge",subject );
		DebugLog.d( "Bridge",content );

		Uri uri = Uri.parse( "mailto:" + address );
		Intent mailto = new Intent( Intent.ACTION_SENDTO, uri );

		mailto.putExtra( Intent.EXTRA_SUBJECT, subject );
		mailto.putExtra( Intent.EXTRA_TEXT, content );

		// NEW_TASK makes the mail app start in its own task.
		mailto.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( mailto );
	}

	public void callTwitter( String str ) {

		boolean flag = isAppInstalled( "com.twitter.android" );

		if( flag ){

			String url = "twitter://post?message=" + get64Str( str );

			Intent i = new Intent( Intent.ACTION_VIEW );
			i.setData( Uri.parse( url ) );
			startActivity( i );
		}
		else {

	        Uri uri = Uri.parse( "http://twitter.com/intent/tweet?text=" + get64Str( str ) );

			Intent i = new Intent( Intent.ACTION_VIEW, uri );
			startActivity( i );
		}
	}

	/**
	 * Takes a package name and tests presence by requesting its package info;
	 * NameNotFoundException means it is not installed.
	 */
	boolean isAppInstalled( String uri ) {

		PackageManager pm = getPackageManager();
		boolean installed = false;

		try {

			pm.getPackageInfo( uri,PackageManager.GET_ACTIVITIES );

			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}

		return installed;
	}
}
