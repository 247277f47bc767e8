/*
 * Writes advert messages to the Android log, at info or error level, under the caller's tag.
 */
package com.dravitia.log

import android.content.Context
import android.util.Log

object AdvertLogger {
    fun info(context: Context, tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun error(context: Context, tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
