package com.ky.gamesdk.plugin.base.ui

import android.support.v4.app.FragmentActivity
import retrofit2.Call

/**
 * Cancels the calls it supervises when it is destroyed, so their callbacks find isCanceled set.
 */
open class BaseActivity : FragmentActivity() {

    private val supervisedCalls = mutableListOf<Call<*>>()

    fun <T> superviseCall(call: Call<T>): Call<T> {
        // Every supervised call stays in the list until onDestroy, where each is cancelled.
        supervisedCalls.add(call)
        return call
    }

    @JvmName("superviseThisCall")
    fun <T> Call<T>.superviseCall(): Call<T> = superviseCall(this)

    override fun onDestroy() {
        supervisedCalls.forEach { it.cancel() }
        supervisedCalls.clear()
        super.onDestroy()
    }
}
