package com.ky.gamesdk.plugin.base

import android.app.Activity
import android.content.Context

/**
 * What the host (the game carrying the SDK) hands the plug-in when it starts it, and the host's
 * side of the calls the plug-in makes back.
 */
object PluginHostCompat {

    /**
     * Must be set by the host before the SDK first reads it, or the read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    var appId: Int = 0

    /**
     * Encipher also reads this, so it must be set before any parameter is encrypted.
     */
    lateinit var appKey: String

    /**
     * Base URL of the platform's account server.
     */
    lateinit var baseUrl: String

    /**
     * The game's main activity, asked for runtime permissions; null when the host gives none.
     */
    var mainActivity: Activity? = null

    /**
     * While this is null, every forwarding call below does nothing.
     */
    var host: Host? = null

    fun toggleFloater() {
        host?.toggleFloater()
    }

    fun updateFloater() {
        host?.updateFloater()
    }

    fun onRealnameAuthSuccess(age: Int, flag: Boolean) {
        host?.onRealnameAuthSuccess(age, flag)
    }

    fun onLogout() {
        host?.onLogout()
    }

    /**
     * Implemented by the host program: the game shows and hides its floating button and its
     * sign-in screen.
     */
    interface Host {

        /**
         * The floater setting was flipped; the new state is in the SDK preferences.
         */
        fun toggleFloater()

        /**
         * Something the floater shows (badges, gifts) has changed.
         */
        fun updateFloater()

        fun onRealnameAuthSuccess(age: Int, flag: Boolean)

        /**
         * The user has logged out; the game shows its sign-in screen.
         */
        fun onLogout()
    }
}

/**
 * Forgets the signed-in user and tells the host.
 */
fun preformLogout() {
    // The user is cleared before the host is told, so the host's onLogout already finds no
    // signed-in user.
    PluginCache.userProfileOrNull = null
    PluginHostCompat.onLogout()
}
