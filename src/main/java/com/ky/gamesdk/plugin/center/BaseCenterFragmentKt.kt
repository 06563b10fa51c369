@file:JvmName("BaseCenterFragmentKt")

package com.ky.gamesdk.plugin.center

/**
 * Exposes userCenterHost under the name hostImpl.
 */
val BaseCenterFragment.hostImpl: UserCenterHost get() = userCenterHost
