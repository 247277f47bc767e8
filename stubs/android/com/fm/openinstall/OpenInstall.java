// Stand-in for the OpenInstall SDK: no SDK and no server, the call is written to the log.
package com.fm.openinstall;

import android.util.Log;

public class OpenInstall {
	public static void b() {
		Log.i("OpenInstall", "OpenInstall.b()");
	}
}
