package com.ky.gamesdk.plugin.center.internal

import com.google.gson.annotations.SerializedName

/**
 * A message to the user. date is in seconds; content is HTML.
 */
data class Message(
    @SerializedName("id") var id: String,
    @SerializedName("title") var title: String?,
    @SerializedName("intro") var intro: String?,
    @SerializedName("content") var content: String,
    @SerializedName("addtime") var date: Int = 0,
    @SerializedName("is_read") var isRead: Boolean = false,
)
