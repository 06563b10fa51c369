/*
 * Declares the Retrofit endpoints of the user-centre API. Every method is a POST to a relative
 * path and returns a Call wrapped in ApiResponse, so callers check its code before using data. All
 * but uploadAvatar send form-url-encoded fields. Parameters with defaults, such as the appId that
 * falls back to APP_ID, can be left out by Kotlin callers. Methods typed ApiResponse<Void> report
 * only success or failure through code and message.
 */
package com.ky.gamesdk.plugin.center.internal

import com.ky.gamesdk.internal.api.ApiResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface HttpService {
    @POST("Auth/sendmsg_a2318")
    @FormUrlEncoded
    fun smsCode(@Field("mobile") mobile: String, @Field("type") type: String): Call<ApiResponse<Void>>

    @POST("Personal/personalCenter_2318")
    @FormUrlEncoded
    fun getUserProfileExtra(@Field("appId") appId: Int = APP_ID): Call<ApiResponse<UserProfileExtra?>>

    @POST("Personal/certify")
    @FormUrlEncoded
    fun authentication(
        @Field("name") name: String,
        @Field("card") id: String
    ): Call<ApiResponse<Realname>>

    @POST("Personal/chargeListInApp")
    @FormUrlEncoded
    fun bill(@Field("page") page: Int): Call<ApiResponse<List<PayRecord>>>

    /**
     * With only page given, the request sends type=0 and pagesize=10.
     */
    @POST("Personal/message")
    @FormUrlEncoded
    fun messages(
        @Field("type") type: Int = 0,
        @Field("page") page: Int,
        @Field("pagesize") pageSize: Int = 10
    ): Call<ApiResponse<List<Message>>>

    @POST("Personal/read_message")
    @FormUrlEncoded
    fun readMessage(@Field("id") messageId: String): Call<ApiResponse<Message>>

    @POST("Personal/welfare")
    @FormUrlEncoded
    fun loadGifts(@Field("appId") appId: Int = APP_ID): Call<ApiResponse<GiftsWrap>>

    @POST("Personal/my_libao")
    @FormUrlEncoded
    fun loadMyGifts(@Field("appId") appId: Int = APP_ID): Call<ApiResponse<List<Gift>>>

    /**
     * The returned GiftCode may carry a null code.
     */
    @POST("Personal/get_one_card")
    @FormUrlEncoded
    fun takeGift(@Field("gift_pack_id") giftId: String): Call<ApiResponse<GiftCode>>

    @POST("Personal/bindMobile")
    @FormUrlEncoded
    fun bindMobile(
        @Field("mobile") mobile: String,
        @Field("encrypt") smsCode: String
    ): Call<ApiResponse<Void>>

    @POST("Personal/changeMobile")
    @FormUrlEncoded
    fun alterMobile(
        @Field("mobile") mobile: String,
        @Field("newmobile") newMobile: String,
        @Field("encrypt") smsCode: String
    ): Call<ApiResponse<Void>>

    @POST("Personal/editBirthday")
    @FormUrlEncoded
    fun setBirthday(@Field("birthday") birthday: String): Call<ApiResponse<Void>>

    @POST("Personal/new_nickname")
    @FormUrlEncoded
    fun alterNickname(@Field("nickname") nickname: String): Call<ApiResponse<Void>>

    /**
     * The multipart body is sent as is, so the caller builds the image parts; no form encoding
     * applies.
     */
    @POST("Personal/up_header_photo")
    fun uploadAvatar(@Body body: MultipartBody): Call<ApiResponse<NewAvatar>>

    /**
     * This method and the next two all post to modifyPassword. They differ only in the fields
     * sent: the new password alone, the new password with the old one, or the new password with
     * mobile and yzm.
     */
    @POST("Personal/modifyPassword")
    @FormUrlEncoded
    fun firstAlterPwd(@Field("newpwd") newPwd: String): Call<ApiResponse<Void>>

    @POST("Personal/modifyPassword")
    @FormUrlEncoded
    fun alterPwdOfOldPwd(
        @Field("password") pwd: String,
        @Field("newpwd") newPwd: String
    ): Call<ApiResponse<Void>>

    @POST("Personal/modifyPassword")
    @FormUrlEncoded
    fun alterPwdOfMobile(
        @Field("mobile") mobile: String,
        @Field("newpwd") password: String,
        @Field("yzm") smsCode: String
    ): Call<ApiResponse<Void>>

    /**
     * The response type is a star projection, so callers can read code and message but not typed
     * data.
     */
    @POST("Personal/wxcodeforaward")
    @FormUrlEncoded
    fun exchangeKey(@Field("name") key: String): Call<ApiResponse<*>>
}
