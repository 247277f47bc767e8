package org.cocos2dx.lib;

/**
 * Answers one script call; the reply goes back to the script as a string.
 */
public interface GleeBridgeCallback {
	/**
	 * The reply is passed as a string even when it holds JSON.
	 */
	void onCallback(String reply);
}
