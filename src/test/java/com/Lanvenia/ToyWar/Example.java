package com.Lanvenia.ToyWar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Not a test: plays Unity's part once and prints what Unity receives and the log.
// Run with: mvn -q test -Dtest=Example
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void play()
	{
		GoogleApiClient.signedIn = true;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.Initialize("base64PublicKey", true);
		activity.UnityQueryInventory("gem_100;gem_500");
		activity.UnityLaunchPurchase("gem_100", "p1");
		shadowOf(Looper.getMainLooper()).idle();
		// OK on the store's purchase screen; nothing is paid here.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		activity.ReportAchievement_LV(10, 0);
		activity.ReportLeaderboard(1200);
		activity.OnShowAchievement();
		activity.OnShowLeaderboard();
		for (ShadowLog.LogItem it : ShadowLog.getLogs()) {
			if (it.tag.matches("Unity|ToyWar|IabHelper")) System.out.println(it.tag + ": " + it.msg);
		}
	}
}
