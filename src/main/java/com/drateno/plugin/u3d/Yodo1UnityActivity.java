/*
 * Forwards each Unity activity lifecycle event, activity result, new intent and permission result
 * to the matching static UnityYodo1SDK method. Every override calls the UnityPlayerActivity super
 * method first, so the engine handles the event before the SDK. onCreate registers a listener that
 * passes SDK messages on to UnityPlayer.UnitySendMessage. The SDK therefore cannot message the
 * game until onCreate has run.
 */
package com.drateno.plugin.u3d;

import android.content.Intent;
import android.os.Bundle;

import com.drateno.android.sdk.unity.UnityYodo1MessageListener;
import com.drateno.android.sdk.unity.UnityYodo1SDK;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The Unity game activity: hands its lifecycle to UnityYodo1SDK, whose messages go to the engine
 * through UnityPlayer.UnitySendMessage.
 */
public class Yodo1UnityActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is given at creation. Each message names a game object, a method on it and
		// a string argument.
		UnityYodo1SDK.onCreate(this, new UnityYodo1MessageListener() {
			@Override
			public void unitySendMessage(String gameObject, String method, String param) {
				UnityPlayer.UnitySendMessage(gameObject, method, param);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		UnityYodo1SDK.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		UnityYodo1SDK.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UnityYodo1SDK.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UnityYodo1SDK.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		UnityYodo1SDK.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UnityYodo1SDK.onDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UnityYodo1SDK.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		UnityYodo1SDK.onNewIntent(this, intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results are passed on as well, so the SDK can act on the grant results for
		// this activity.
		UnityYodo1SDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
