package com.ky.gamesdk.plugin.center.internal

/**
 * Holds the URL of a newly uploaded avatar; equality and hash depend on url alone.
 */
internal data class NewAvatar(var url: String) {
    override fun equals(other: Any?): Boolean = this === other || other is NewAvatar && url == other.url

    override fun hashCode(): Int = url.hashCode()
}
