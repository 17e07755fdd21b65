package com.drateno.android.sdk.unity;

/**
 * Delivers a message to the Unity engine: method on gameObject with param.
 */
public interface UnityYodo1MessageListener {
	void unitySendMessage(String gameObject, String method, String param);
}
