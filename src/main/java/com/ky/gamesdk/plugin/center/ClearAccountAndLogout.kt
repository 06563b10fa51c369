package com.ky.gamesdk.plugin.center

import com.ky.gamesdk.internal.AsyncExecutor
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.data.AccountRepository
import com.ky.gamesdk.plugin.base.ktx.requireActivity
import com.ky.gamesdk.plugin.base.preformLogout

/**
 * Removes the saved password and all login records of the current user,
 * then closes the host activity and logs out on the UI thread.
 */
internal fun AlterPasswordFragment.clearAccountAndLogout() {
    // Runs off the main thread, as executeCall starts it on AsyncExecutor; the activity calls go
    // back to the UI thread below.
    val instance = AccountRepository.instance
    // Read before logout clears the user. userProfile throws if no one is signed in.
    instance.deleteAccountPassword(PluginCache.userProfile.userId)
    // Deletes the login records of every user on the device, not only this one.
    instance.deleteAllLoginRecords()

    AsyncExecutor.runOnUiThread {
        // The activity is finished before logout so the center screen is not left showing an
        // account that is gone.
        requireActivity().finish()
        preformLogout()
    }
}
