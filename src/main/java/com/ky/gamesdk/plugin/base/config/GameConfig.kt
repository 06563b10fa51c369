@file:JvmName("GameConfigs")

package com.ky.gamesdk.plugin.base.config

import android.graphics.Color
import com.ky.gamesdk.plugin.base.PluginCache

/**
 * The game's configuration from the platform, handed in by the host after sign-in.
 */
object GameConfigLoader {
    var gameConfig: GameConfig? = null
}

class GameConfig(
    val serviceConfig: ServiceConfig? = null,
    val authGiftConfig: AuthGiftConfig? = null
)

/**
 * The contact service entry shows only when enabled is 1.
 */
class ServiceConfig(val enabled: Int, val serviceTitle: String, val serviceNumber: String)

/**
 * hasAuthGift: the game gives a gift for binding a mobile or real-name authentication.
 */
class AuthGiftConfig(val hasAuthGift: Boolean)

/**
 * False while no config has been handed in, or when it has no gift setting.
 */
fun hasBindMobileOrRealnameAuthGift(): Boolean = GameConfigLoader.gameConfig?.authGiftConfig?.hasAuthGift == true

private val DONE_COLOR = Color.parseColor("#999999")

/**
 * Throws when no user is signed in. So do the state texts and colours below.
 */
private val cellPhoneBound: Boolean get() = !PluginCache.userProfile.mobile.isNullOrEmpty()

val cellPhoneBindStateText: String
    get() = when {
        // A bound mobile wins over the gift offer. The gift text shows only while the mobile is
        // unbound.
        cellPhoneBound -> "已绑定"
        hasBindMobileOrRealnameAuthGift() -> "绑定领礼包"
        else -> "未绑定"
    }

/**
 * Grey once the step is done, red while it is still open.
 */
val cellPhoneBindStateTextColor: Int get() = if (cellPhoneBound) DONE_COLOR else Color.RED

val realnameAuthStateText: String
    get() = when {
        PluginCache.userProfile.isRealnameAuth -> "已认证"
        hasBindMobileOrRealnameAuthGift() -> "认证领礼包"
        else -> "未认证"
    }

val realnameAuthStateTextColor: Int get() = if (PluginCache.userProfile.isRealnameAuth) DONE_COLOR else Color.RED

val submitRealnameAuthButtonText: String get() = if (hasBindMobileOrRealnameAuthGift()) "提交领取礼包" else "提交"
