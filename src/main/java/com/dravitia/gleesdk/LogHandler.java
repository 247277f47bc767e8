package com.dravitia.gleesdk;

/**
 * Handed in by the game through AppsFlyerSDK.setFabricLogger.
 */
public interface LogHandler {
	void logEvent(String event);

	/**
	 * In the tests, a login message {type, userId} arrives here as those two strings.
	 */
	void logLogin(String loginType, String userId);
}
