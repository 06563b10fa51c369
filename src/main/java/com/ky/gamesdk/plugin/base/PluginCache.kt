package com.ky.gamesdk.plugin.base

import android.os.SystemClock

/**
 * The signed-in user and the data the SDK keeps for the session.
 */
object PluginCache {

    /**
     * Null while no one is signed in. preformLogout sets it back to null.
     */
    var userProfileOrNull: UserProfile? = null

    /**
     * Throws IllegalStateException when no user is signed in. Use userProfileOrNull where that can
     * happen.
     */
    val userProfile: UserProfile
        get() = checkNotNull(userProfileOrNull) { "no user is signed in" }

    /**
     * True while the account still has the password the platform generated for it.
     */
    var firstAlterPassword: Boolean = false

    private val values = mutableMapOf<String, Any>()

    fun put(key: String, value: Any) {
        values[key] = value
    }
}

/**
 * The signed-in user, as the SDK received it at sign-in.
 */
class UserProfile(
    val userId: String,
    val sessionId: String,
    val username: String,
    var nickname: String? = null,
    var avatar: String? = null,
    var mobile: String? = null,
    var birthday: String? = null,
    var isRealnameAuth: Boolean = false,
    var age: Int = 0,
    var unread: Int = 0,
    var balance: String? = null
) {
    /**
     * Start of the play session, for the play-time report.
     */
    val signedInAt: Long = SystemClock.elapsedRealtime()
}
