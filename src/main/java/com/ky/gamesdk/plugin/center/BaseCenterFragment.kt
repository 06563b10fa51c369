package com.ky.gamesdk.plugin.center

import com.ky.gamesdk.plugin.base.ktx.requireActivity
import com.ky.gamesdk.plugin.base.ui.BaseFragment

/**
 * A screen of the user center, hosted by an activity that implements UserCenterHost.
 */
abstract class BaseCenterFragment : BaseFragment() {

    /**
     * Throws ClassCastException when the activity is not a UserCenterHost, and
     * IllegalStateException when the fragment is detached.
     */
    val hostImpl: UserCenterHost
        get() = requireActivity() as UserCenterHost
}
