/*
 * Models a game entry whose fields Gson fills from the JSON keys named in @SerializedName.
 * Equality is narrowed to the package name plus the download URL.
 */
package com.ky.gamesdk.plugin.center.internal

import com.google.gson.annotations.SerializedName

data class Game(
    @SerializedName("game") var name: String,
    @SerializedName("init_package") var packageName: String,
    @SerializedName("pic") var icon: String,
    @SerializedName("instru") var intro: String,
    @SerializedName("downurl") var url: String,
    @SerializedName("download_count") var downloadCount: Int = 0,
    @SerializedName("size") var size: String
) {
    /**
     * Two games count as equal when packageName and url match, even if name, icon, size or
     * downloadCount differ. For example, two entries with the same package and URL but counts 5
     * and 9 are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Game

        if (packageName != other.packageName) return false
        if (url != other.url) return false

        return true
    }

    /**
     * Hashes only the two fields that equals compares, which keeps equal games in the same hash
     * bucket.
     */
    override fun hashCode(): Int {
        var result = packageName.hashCode()
        result = 31 * result + url.hashCode()
        return result
    }
}
