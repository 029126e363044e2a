/*
 * GCM intent service that registers under a fixed sender id and only logs its callbacks: errors,
 * messages, deleted-message notices, registration and unregistration. Incoming messages are not
 * turned into notifications or forwarded here.
 */
package jp.jalrito.memories;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class PushNotification extends GCMBaseIntentService {

	public PushNotification() {
		super( "<GCM sender id>" );
	}

	@Override
	public void onError(Context context, String errorId) {
		DebugLog.i( TAG, "Received error: " + errorId );
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		DebugLog.i( TAG, "Received message" );
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		DebugLog.i( TAG, "Received deleted messages notification" );
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		DebugLog.i( TAG, "Received recoverable error: " + errorId );
		// Defers to the base class, whose return value decides whether GCM retries.
		return super.onRecoverableError( context, errorId );
	}

	private static final String TAG = "GCMIntentService";


	@Override
	protected void onRegistered(Context context, String registrationId) {
		DebugLog.i( TAG, "Device registered: regId = " + registrationId );
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		DebugLog.i( TAG, "Device unregistered" );
		// Only logs; nothing else happens whether or not the device was registered on the server.
		if( !GCMRegistrar.isRegisteredOnServer(context) ) {
			DebugLog.i( TAG, "Ignoring unregister callback" );
		}
	}
}
