/*
 * Sends debug messages to Android's Log.d under the caller's tag.
 */
package com.ky.gamesdk.util

import android.util.Log

object Logger {

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
