/*
 * Stand-in for the PartyTrack ad-tracking SDK (an ad service, not rebuilt): events are only
 * logged. Called members only.
 */
package it.partytrack.sdk;

import android.util.Log;

public final class Track {

	public static void event(int eventId) {
		Log.i("Track", "event " + eventId);
	}

	public static void payment(String itemName, float price, String currency, int count) {
		Log.i("Track", "payment " + itemName + " " + price + " " + currency + " x" + count);
	}
}
