package com.ky.gamesdk.plugin.center.internal

import com.google.gson.annotations.SerializedName

/**
 * 用户信息接口的扩展
 */
internal data class UserProfileExtra(
    @SerializedName("first_edit_pwd") var isFirstAlterPwd: Boolean = false,
    @SerializedName("amount") var balance: String,
    @SerializedName("service_weixin") var wxServiceName: String,
    @SerializedName("service_photo") var wxServiceAvatar: String? = null,
    @SerializedName("gift_red_flag") var getAllGiftsState: Int,
)
