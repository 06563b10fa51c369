package com.ky.gamesdk.util

import android.content.Context
import android.content.SharedPreferences
import com.ky.gamesdk.plugin.base.PluginHostCompat

/**
 * The SDK's own settings, kept in the host app's shared preferences.
 */
object Preferences {

    /**
     * The file is looked up on every access through PluginHostCompat.context. That context must
     * therefore be set before the first read or write.
     */
    private val prefs: SharedPreferences
        get() = PluginHostCompat.context.getSharedPreferences("gamesdk_preferences", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    /**
     * apply writes to disk in the background. Reads in the same process see the new value at once.
     */
    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
