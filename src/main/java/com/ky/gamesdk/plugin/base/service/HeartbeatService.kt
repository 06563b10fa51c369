package com.ky.gamesdk.plugin.base.service

import android.os.SystemClock
import com.ky.gamesdk.internal.AsyncExecutor
import com.ky.gamesdk.internal.api.ApiResponse
import com.ky.gamesdk.internal.api.createHttpService
import com.ky.gamesdk.plugin.base.PluginCache
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.io.IOException

/**
 * Reports the signed-in user's play time to the platform.
 */
object HeartbeatService {

    private interface HeartbeatApi {
        @POST("Heartbeat/playDuration")
        @FormUrlEncoded
        fun reportPlayDuration(
            @Field("userid") userId: String,
            @Field("sessionid") sessionId: String,
            @Field("duration") seconds: Long
        ): Call<ApiResponse<Void>>
    }

    private val api by lazy { createHttpService(HeartbeatApi::class.java) }

    /**
     * Sends the seconds since sign-in. The user is read now, so a logout right after does not
     * lose the report.
     */
    fun reportPlayDuration() {
        val profile = PluginCache.userProfileOrNull ?: return
        // Whole seconds, rounded down: 90,500 ms since sign-in reports 90.
        val seconds = (SystemClock.elapsedRealtime() - profile.signedInAt) / 1000
        AsyncExecutor.runOnIoThread {
            try {
                // A blocking execute, since this already runs on the pool. The answer is not read.
                api.reportPlayDuration(profile.userId, profile.sessionId, seconds).execute()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
