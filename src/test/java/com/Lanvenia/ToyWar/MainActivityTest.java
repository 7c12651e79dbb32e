/*
 * Drives MainActivity under Robolectric against the stubbed billing, games, ad and Unity classes,
 * and checks only what comes out: activities started for a result, dialogs, the stub records, and
 * log lines. Unity messages are read back from the log, where the UnityPlayer stub writes them
 * under the tag "Unity" as "AndroidManager.method: message". The stubs keep their state in static
 * fields that outlive a test, which is why reset runs before each one.
 */
package com.Lanvenia.ToyWar;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.jirbo.adcolony.AdColony;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * The leaderboard id that MainActivity submits scores to and sends as the leaderboard screen's
	 * extra; the tests only compare against it.
	 */
	private static final String BOARD = "CgkIgqLy8Y4PEAIQBw";

	/**
	 * Each test starts signed in, unpaid, with no unlocked achievements and no scores; a test that
	 * wants a signed-out player sets signedIn before launch, because connect reads it at that
	 * moment.
	 */
	@Before
	public void reset()
	{
		GoogleApiClient.signedIn = true;
		IabHelper.paid = false;
		Games.Achievements.unlocked.clear();
		Games.Leaderboards.scores.clear();
	}

	/**
	 * setup() takes the activity through create, start and resume, so the connect and AdColony
	 * calls made on those steps have already happened.
	 */
	private static ActivityController<MainActivity> launch() { return Robolectric.buildActivity(MainActivity.class).setup(); }

	/**
	 * Idles the main looper first so posted work runs before the check. Each call takes one
	 * started activity off Robolectric's list and gives null when none is left.
	 */
	private static IntentForResult next(MainActivity activity)
	{
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * Keeps the messages under tag that begin with prefix, with the prefix cut off. For example
	 * "AndroidManager.UnityConsumeFinished: gem_100:p1" with prefix
	 * "AndroidManager.UnityConsumeFinished: " gives "gem_100:p1".
	 */
	private static List<String> log(String tag, String prefix)
	{
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem it : ShadowLog.getLogsForTag(tag)) { if (it.msg.startsWith(prefix)) out.add(it.msg.substring(prefix.length())); }
		return out;
	}

	private static List<String> unity(String method) { return log("Unity", "AndroidManager." + method + ": "); }

	private static MainActivity initialized()
	{
		MainActivity activity = launch().get();
		activity.Initialize("key", false);
		return activity;
	}

	/**
	 * The purchase screen must come with request code 10001. receiveResult passes resultCode back
	 * through the activity's onActivityResult to the billing stub, which decides the outcome from
	 * it and from IabHelper.paid.
	 */
	private static void buy(MainActivity activity, String sku, String payload, int resultCode)
	{
		activity.UnityLaunchPurchase(sku, payload);
		IntentForResult screen = next(activity);
		assertEquals(10001, screen.requestCode);
		shadowOf(activity).receiveResult(screen.intent, resultCode, null);
	}

	/**
	 * While signed out, launching starts the sign-in screen with request code 9001. AdColony holds
	 * the activity from resume until pause. After stop and destroy, one inventory query is
	 * expected to log the error exactly once.
	 */
	@Test
	public void launchConnectsAndFollowsTheLifecycle()
	{
		GoogleApiClient.signedIn = false;
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		assertEquals(9001, next(activity).requestCode);
		assertSame(activity, AdColony.activity);
		controller.pause();
		assertNull(AdColony.activity);
		activity.Initialize("key", false);
		next(activity);
		controller.stop().destroy();
		activity.UnityQueryInventory("gem_100");
		next(activity);
		assertEquals(1, log("ToyWar", "UnityQueryInventory is error").size());
	}

	/**
	 * The score can only reach the stub's record if the client is connected, because the stub's
	 * submitScore throws otherwise, so it proves that RESULT_OK led to a connection.
	 */
	@Test
	public void signInResultOkLogsIn()
	{
		GoogleApiClient.signedIn = false;
		MainActivity activity = launch().get();
		IntentForResult signIn = next(activity);
		GoogleApiClient.signedIn = true;
		shadowOf(activity).receiveResult(signIn.intent, RESULT_OK, null);
		activity.ReportLeaderboard(5);
		assertEquals(asList(5L), Games.Leaderboards.scores.get(BOARD));
	}

	/**
	 * A cancelled sign-in shows the alert. The stop and start after it bring no second sign-in
	 * screen and no unlock. Only onConnectionSuspended, now with signedIn true, connects again so
	 * that an unlock goes through.
	 */
	@Test
	public void cancelledSignInShowsTheErrorOnceUntilSuspensionReconnects()
	{
		GoogleApiClient.signedIn = false;
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		shadowOf(activity).receiveResult(next(activity).intent, RESULT_CANCELED, null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Failed to sign in."));
		controller.stop().start();
		activity.ReportAchievement_LV(10, 0);
		activity.OnShowLeaderboard();
		assertNull(next(activity));
		assertTrue(Games.Achievements.unlocked.isEmpty());
		GoogleApiClient.signedIn = true;
		activity.onConnectionSuspended(1);
		activity.ReportAchievement_LV(10, 0);
		assertEquals(1, Games.Achievements.unlocked.size());
	}

	/**
	 * The query made before Initialize only logs an error. The one made after it is the only one
	 * that reaches Unity.
	 */
	@Test
	public void initializeComesFirstAndKeepsCallOrder()
	{
		MainActivity activity = launch().get();
		activity.UnityQueryInventory("gem_100");
		activity.Initialize("key", true);
		activity.UnityQueryInventory("gem_100");
		next(activity);
		assertEquals(1, log("ToyWar", "UnityQueryInventory is error").size());
		assertEquals(1, unity("UnitySkuListFinished").size());
	}

	/**
	 * "gem_100;gem_500" splits into two SKUs, and each gets its own message carrying that SKU's
	 * details JSON. The empty query adds no message, so two is the total.
	 */
	@Test
	public void queryInventorySendsOneMessagePerSku()
	{
		MainActivity activity = initialized();
		activity.UnityQueryInventory("gem_100;gem_500");
		activity.UnityQueryInventory("");
		next(activity);
		assertEquals(asList("{\"productId\":\"gem_100\",\"type\":\"inapp\"}", "{\"productId\":\"gem_500\",\"type\":\"inapp\"}"),
			unity("UnitySkuListFinished"));
	}

	/**
	 * The message holds a running number, the SKU, the payload, the item type, the signature
	 * (empty from the stub) and the purchase JSON, joined by ':'.
	 */
	@Test
	public void paidPurchaseReachesUnity()
	{
		MainActivity activity = initialized();
		IabHelper.paid = true;
		buy(activity, "gem_100", "p1", RESULT_OK);
		String sent = unity("UnityPurchaseFinished").get(0);
		assertTrue(sent, sent.startsWith("1:gem_100:p1:inapp::{\"productId\":\"gem_100\",\"developerPayload\":\"p1\",\"purchaseToken\":"));
	}

	/**
	 * The first buy is accepted but unpaid, and the second is paid but cancelled; neither may
	 * produce a purchase message.
	 */
	@Test
	public void cancelledOrUnpaidPurchaseSendsNothing()
	{
		MainActivity activity = initialized();
		buy(activity, "gem_100", "p1", RESULT_OK);
		IabHelper.paid = true;
		buy(activity, "gem_100", "p1", RESULT_CANCELED);
		assertTrue(unity("UnityPurchaseFinished").isEmpty());
	}

	/**
	 * Worked case: the gem_100 buy is numbered 1 and the gem_500 buy 2. Consuming 1 sends
	 * "gem_100:p1" once. Repeating 1, and 9, which was never given out, send nothing more. The
	 * next query sends the still-held gem_500 again as 3.
	 */
	@Test
	public void consumeOnceAndUnconsumedComeBack()
	{
		MainActivity activity = initialized();
		IabHelper.paid = true;
		buy(activity, "gem_100", "p1", RESULT_OK);
		buy(activity, "gem_500", "p2", RESULT_OK);
		activity.UnityConsumeFinished(1);
		activity.UnityConsumeFinished(1);
		activity.UnityConsumeFinished(9);
		activity.UnityQueryInventory("");
		next(activity);
		assertEquals(asList("gem_100:p1"), unity("UnityConsumeFinished"));
		List<String> sent = unity("UnityPurchaseFinished");
		assertEquals(3, sent.size());
		assertTrue(sent.get(2).startsWith("3:gem_500:p2:"));
	}

	/**
	 * Level 30 unlocks exactly one achievement; level 35 unlocks none.
	 */
	@Test
	public void levelAchievementsUnlockOnlyForTheirLevels()
	{
		MainActivity activity = launch().get();
		activity.ReportAchievement_LV(30, 0);
		activity.ReportAchievement_LV(35, 0);
		assertEquals(asList("CgkIgqLy8Y4PEAIQAw"), new ArrayList<String>(Games.Achievements.unlocked));
	}

	@Test
	public void showAchievementStartsTheScreen()
	{
		MainActivity activity = launch().get();
		activity.OnShowAchievement();
		assertEquals(1, next(activity).requestCode);
	}

	/**
	 * After stop the client is disconnected, so the second score must neither be recorded nor
	 * raise the stub's exception into the test.
	 */
	@Test
	public void reportLeaderboardSubmitsTheScore()
	{
		ActivityController<MainActivity> controller = launch();
		controller.get().ReportLeaderboard(1200);
		controller.stop().get().ReportLeaderboard(5);
		assertEquals(asList(1200L), Games.Leaderboards.scores.get(BOARD));
	}

	/**
	 * A cancelled leaderboard screen is still logged, with RESULT_CANCELED showing as 0.
	 */
	@Test
	public void showLeaderboardStartsTheScreenAndLogsItsResult()
	{
		MainActivity activity = launch().get();
		activity.OnShowLeaderboard();
		IntentForResult screen = next(activity);
		assertEquals(5001, screen.requestCode);
		assertEquals(BOARD, screen.intent.getStringExtra("leaderboardId"));
		shadowOf(activity).receiveResult(screen.intent, RESULT_CANCELED, null);
		assertEquals(asList("0"), log("ToyWar", "GoogleGotoLeaderboards resultCode is : "));
	}
}
