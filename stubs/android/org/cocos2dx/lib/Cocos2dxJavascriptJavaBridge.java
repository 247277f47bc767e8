// Stand-in for the Cocos2d-x JavaScript bridge: there is no JS VM, so it logs what the script would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
	public static final String TAG = "evalString";

	public static int evalString(String script) {
		Log.i(TAG, script);
		// Always returns 0 whatever the script, since nothing is evaluated.
		return 0;
	}
}
