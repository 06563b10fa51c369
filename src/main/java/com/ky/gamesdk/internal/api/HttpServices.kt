@file:JvmName("HttpServices")

package com.ky.gamesdk.internal.api

import com.ky.gamesdk.internal.AsyncExecutor
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.PluginHostCompat
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Names the signed-in user in every form request, unless the request names one itself.
 */
private val sessionInterceptor = Interceptor { chain ->
    val request = chain.request()
    val body = request.body()
    val profile = PluginCache.userProfileOrNull
    // Only form bodies can be extended. Other bodies, and any request made while no user is signed
    // in, go out unchanged.
    if (profile == null || body !is FormBody || (0 until body.size()).any { body.name(it) == "userid" }) {
        return@Interceptor chain.proceed(request)
    }
    val form = FormBody.Builder()
    for (i in 0 until body.size()) {
        // Names and values are copied already encoded, so they are not encoded a second time.
        form.addEncoded(body.encodedName(i), body.encodedValue(i))
    }
    form.add("userid", profile.userId).add("sessionid", profile.sessionId)
    // The rebuilt request is always sent as POST with the extended form.
    chain.proceed(request.newBuilder().post(form.build()).build())
}

/**
 * Lazy and shared by every service, so all of them use one connection pool and the same
 * interceptor.
 */
private val client: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(sessionInterceptor)
        .build()
}

/**
 * A Retrofit service on the platform's base URL, which the host sets. Callbacks run on the main
 * thread.
 */
fun <T> createHttpService(cls: Class<T>): T = Retrofit.Builder()
    .baseUrl(PluginHostCompat.baseUrl)
    .client(client)
    .addConverterFactory(GsonConverterFactory.create())
    .callbackExecutor { AsyncExecutor.runOnUiThread { it.run() } }
    .build()
    .create(cls)
