/*
 * Stand-in for the Flurry analytics SDK (the served SDK has no onStartSession(Context, String)).
 * It sends nothing: it logs sessions and events with android.util.Log under the tag "FlurryAgent".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		// The apiKey is ignored here; the real SDK uses it to identify the app.
		Log.i(TAG, "session start " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "session end " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		Log.i(TAG, "event " + eventId + " " + parameters);
	}
}
