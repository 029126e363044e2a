/*
 * Turns an incoming broadcast into a status-bar notification. The text is the intent's "body"
 * extra and the title comes from ConstText key "javapush.text00". Tapping the notification starts
 * SplashActivity and dismisses it. onReceive clears existing notifications, then posts the new one
 * only when ThirdWrapper.isAppOnForeground reports the app is not in front. isForegroud is a
 * separate check based on the top running task.
 */
package jp.jalrito.memories;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lormefen.wanqianhuiyi.R;

import java.util.List;

import org.telmefen.plugin.ThirdWrapper;

public class NotificationReceiver extends BroadcastReceiver {

	private static final int notifId = 1239;
	/**
	 * True when the top activity of the single most recent running task belongs to this package.
	 */
	public boolean isForegroud(Context mContext) {
    	ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
    	String pkgName = mContext.getPackageName();

    	boolean isForeground = false;
    	if (runningTaskInfo != null) {
    		for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfo) {
    			if (pkgName.equals(taskInfo.topActivity.getPackageName())) {
    				isForeground = true;
    				break;
    			}
    		}
    	}

    	return isForeground;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		String message = intent.getStringExtra( "body" );
		String title = ConstText.get( "javapush.text00" );

	    Intent notifIntent = new Intent( context, SplashActivity.class);
        // Request code 0 with no flags, so repeated broadcasts reuse an equal PendingIntent for
        // the same SplashActivity intent.
        PendingIntent pi = PendingIntent.getActivity( context, 0, notifIntent, 0 );

        NotificationCompat.Builder builder = new NotificationCompat.Builder( context )
        .setSmallIcon( R.drawable.ic_launcher )
        .setContentTitle( title )
        .setContentText( message )
        .setDefaults( Notification.DEFAULT_ALL )
        .setContentIntent( pi )
        .setAutoCancel( true );


    	// Runs before the foreground check, so older notifications are cleared even when the new
    	// one is not posted.
    	manager.cancelAll();
		// Only show the notification while the app is in the background. Its own task stays in the
		// task list when it is backgrounded, so the process's importance tells.
		if(!ThirdWrapper.isAppOnForeground(context)) {
	        manager.notify( notifId, builder.build() );
		}
	}
}
