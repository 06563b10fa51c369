package com.ky.gamesdk.plugin.center.internal

import com.google.gson.annotations.SerializedName

/**
 * 实名认证
 */
internal data class Realname(
    @SerializedName("age") var age: Int,
)
