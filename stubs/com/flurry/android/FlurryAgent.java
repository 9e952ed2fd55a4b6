// Stand-in for the Flurry analytics service, which cannot be reached here: it only logs the session.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	/**
	 * The key is ignored here; Flurry's own agent uses it to identify the app whose session it
	 * reports.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i("FlurryAgent", "session start: " + context);
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "session end: " + context);
	}
}
