// Stand-in for the Toutiao AppLog SDK's setup builder (the SDK's own obfuscated names, as the code
// calls them): no SDK and no server, each call is written to the log under the tag AppLog.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class e {
	private final StringBuilder calls = new StringBuilder("e");

	public static e a(Context context) {
		return new e();
	}

	public e a(String value) {
		calls.append(".a(").append(value).append(')');
		return this;
	}

	public e b(String value) {
		calls.append(".b(").append(value).append(')');
		return this;
	}

	public e a(int value) {
		calls.append(".a(").append(value).append(')');
		return this;
	}

	public e a() {
		return this;
	}

	@Override
	public String toString() {
		return calls.toString();
	}

	static void log(String call) {
		Log.i("AppLog", call);
	}
}
