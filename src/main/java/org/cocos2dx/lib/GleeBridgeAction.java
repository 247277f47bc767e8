package org.cocos2dx.lib;

/**
 * A named action that the game script calls through GleeBridge.
 */
public interface GleeBridgeAction {
	/**
	 * The message is the script's raw text and may be "". The callback may be answered later, from
	 * any thread.
	 */
	void logic(String message, GleeBridgeCallback callback);
}
