// Stand-in for Unity's player (the engine is not here): each message sent to the game's scripts
// is written to the Android log under the tag "Unity", where the example and the tests read it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
