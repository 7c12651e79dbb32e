// Stand-in for the Google Play Games server (the service is not here): remembers unlocked
// achievements and submitted scores; the achievements and leaderboard screens are intents.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Games
{
	/**
	 * Plain strings here, whereas the Play Games library declares API as an Api object and
	 * SCOPE_GAMES as a Scope.
	 */
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static final class Achievements
	{
		public static final Set<String> unlocked = new HashSet<String>();

		public static void unlock(GoogleApiClient client, String id) { if (!client.connected) throw new IllegalStateException(); unlocked.add(id); }
		public static Intent getAchievementsIntent(GoogleApiClient client) { return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"); }
	}

	public static final class Leaderboards
	{
		public static final Map<String, List<Long>> scores = new HashMap<String, List<Long>>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score)
		{
			if (!client.connected) throw new IllegalStateException();
			scores.computeIfAbsent(leaderboardId, k -> new ArrayList<Long>()).add(score);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
		{
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
		}
	}
}
