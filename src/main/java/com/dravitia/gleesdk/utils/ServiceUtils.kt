/*
 * Tells whether the running app is debuggable by testing FLAG_DEBUGGABLE in its application flags.
 */
package com.dravitia.gleesdk.utils

import android.content.Context
import android.content.pm.ApplicationInfo

object ServiceUtils {
    fun isApkInDebug(context: Context): Boolean {
        return (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
}
