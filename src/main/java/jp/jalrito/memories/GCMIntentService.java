/*
 * Handles GCM callbacks. Errors and registration changes are only logged. Each message's "title",
 * "subtitle" and "ticker" extras become a notification that opens SplashActivity.
 */
package jp.jalrito.memories;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lormefen.wanqianhuiyi.R;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {


	private static final String TAG = "GCMIntentService";
	/**
	 * One fixed id, so each new message replaces the previous notification.
	 */
	private static final int notifId = 123456789;

	public GCMIntentService() {
		super("SENDER_ID");
	}

	@Override
	protected void onError(final Context context, final String errorId) {
		DebugLog.e(TAG, "onError errorId:"+errorId);
	}

	@Override
	protected void onMessage(final Context context, Intent message) {
		final Bundle extras = message.getExtras();
		// Messages without extras show nothing.
		if (extras == null) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent launchIntent = new Intent(this, SplashActivity.class);
		// SINGLE_TOP reuses a SplashActivity already on top instead of stacking another.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(extras.getString("title"))
			.setContentText(extras.getString("subtitle"))
			.setTicker(extras.getString("ticker"))
			.setDefaults(Notification.DEFAULT_ALL)
			.setContentIntent(pendingIntent).setAutoCancel(true);

		notificationManager.notify(notifId, builder.build());
	}

	@Override
	protected void onRegistered(final Context context, final String registrationId) {
		DebugLog.i(TAG, "onRegisted registrationId:"+registrationId);
	}

	@Override
	protected void onUnregistered(final Context context, final String registrationId) {
		DebugLog.i(TAG, "onUnregistered registrationId:"+registrationId);
	}

}
