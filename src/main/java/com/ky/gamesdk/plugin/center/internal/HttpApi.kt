/*
 * Holds the app id and the lazily created HTTP service shared by this package.
 */
package com.ky.gamesdk.plugin.center.internal

import com.ky.gamesdk.internal.api.createHttpService
import com.ky.gamesdk.plugin.base.PluginHostCompat

internal val APP_ID = PluginHostCompat.appId

/**
 * The service is built on first access, and later reads reuse that same instance.
 */
internal val httpApi: HttpService by lazy { createHttpService(HttpService::class.java) }
