/*
 * Hands each Android lifecycle event to a subclass hook and gives subclasses two outputs: a debug
 * log under one tag and messages to a single Unity game object. Create, start and resume run the
 * superclass step first and then the hook. Pause, stop and destroy run the hook first and the
 * superclass step after, so the subclass releases its resources while the activity is still in its
 * earlier state.
 */
package com.Lanvenia.ToyWar;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

// Unity's activity, handing the lifecycle on to the *_impl methods.
public abstract class CommonActivity extends UnityPlayerActivity
{
	private static final String TAG = "ToyWar";
	// The Unity game object whose scripts receive the messages.
	private static final String UnityGameObject = "AndroidManager";

	protected abstract void onCreate_impl();
	protected abstract void onStart_impl();
	protected abstract void onResume_impl();
	protected abstract void onPause_impl();
	protected abstract void onStop_impl();
	protected abstract void onDestroy_impl();

	@Override
	protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); onCreate_impl(); }
	@Override
	protected void onStart() { super.onStart(); onStart_impl(); }
	@Override
	protected void onResume() { super.onResume(); onResume_impl(); }
	@Override
	protected void onPause() { onPause_impl(); super.onPause(); }
	@Override
	protected void onStop() { onStop_impl(); super.onStop(); }
	@Override
	protected void onDestroy() { onDestroy_impl(); super.onDestroy(); }

	public void Logger(String message) { Log.d(TAG, message); }

	/**
	 * Delivers through UnityPlayer to the AndroidManager object, where Unity calls the script
	 * method named by method with message as its one string argument.
	 */
	protected void SendMessage(String method, String message)
	{
		UnityPlayer.UnitySendMessage(UnityGameObject, method, message);
	}
}
