@file:JvmName("AsyncExec")

package com.ky.gamesdk.plugin.center

import com.ky.gamesdk.internal.api.ApiResponse
import retrofit2.Call

/**
 * Sends a password change. PasswordChangeCallback handles every outcome, success included (the
 * saved credentials are cleared and the user is logged out once), so onSuccess is not run again.
 */
internal fun Call<ApiResponse<Void>>.asyncExec(fragment: AlterPasswordFragment, onSuccess: () -> Unit) {
    enqueue(PasswordChangeCallback(fragment))
}
