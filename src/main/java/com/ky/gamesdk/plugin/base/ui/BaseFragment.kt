package com.ky.gamesdk.plugin.base.ui

import android.support.v4.app.Fragment
import retrofit2.Call

/**
 * Cancels the calls it supervises when its view is destroyed, so their callbacks never touch a
 * view that is gone.
 */
open class BaseFragment : Fragment() {

    private val supervisedCalls = mutableListOf<Call<*>>()

    fun <T> superviseCall(call: Call<T>): Call<T> {
        supervisedCalls.add(call)
        return call
    }

    @JvmName("superviseThisCall")
    fun <T> Call<T>.superviseCall(): Call<T> = superviseCall(this)

    /**
     * Tied to the view rather than the fragment, so a fragment kept on the back stack also has its
     * calls cancelled.
     */
    override fun onDestroyView() {
        supervisedCalls.forEach { it.cancel() }
        supervisedCalls.clear()
        super.onDestroyView()
    }
}
