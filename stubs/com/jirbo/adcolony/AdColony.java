// Stand-in for AdColony (the ad service is not here): remembers the activity ads would show over
// from resume until pause.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony
{
	public static Activity activity;

	public static void resume(Activity a) { activity = a; }
	public static void pause() { activity = null; }
}
