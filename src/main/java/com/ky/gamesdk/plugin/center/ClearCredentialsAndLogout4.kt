package com.ky.gamesdk.plugin.center

import com.ky.gamesdk.internal.AsyncExecutor
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.data.AccountRepository
import com.ky.gamesdk.plugin.base.ktx.requireActivity
import com.ky.gamesdk.plugin.base.preformLogout

/**
 * Deletes the current user's saved password and every login record, then on the UI thread finishes
 * the hosting activity and logs out.
 */
class ClearCredentialsAndLogout4(private val callback: PasswordChangeCallback) : () -> Unit {
    override fun invoke() {
        AccountRepository.instance.apply {
            deleteAccountPassword(PluginCache.userProfile.userId)
            deleteAllLoginRecords()
        }
        // Activity finishing and logout touch UI, so they are posted back after the storage
        // deletes.
        AsyncExecutor.runOnUiThread {
            callback.fragment.requireActivity().finish()
            preformLogout()
        }
    }
}
