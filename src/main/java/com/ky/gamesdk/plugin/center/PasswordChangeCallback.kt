/*
 * Handles the result of a password change request made from AlterPasswordFragment. Both callbacks
 * first ignore canceled calls, then stop the submit button's loading state. Failures and
 * non-success replies end in a toast. On success it sets PluginCache.firstAlterPassword to false.
 * On the IO thread it then deletes the current user's stored password and all login records, and
 * afterwards returns to the UI thread to finish the activity and log out.
 */
package com.ky.gamesdk.plugin.center

import com.ky.gamesdk.internal.AsyncExecutor
import com.ky.gamesdk.internal.api.ApiResponse
import com.ky.gamesdk.internal.api.ApiResult
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.data.AccountRepository
import com.ky.gamesdk.plugin.base.ktx.requireActivity
import com.ky.gamesdk.plugin.base.ktx.requireContext
import com.ky.gamesdk.plugin.base.ktx.toast
import com.ky.gamesdk.plugin.base.preformLogout
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PasswordChangeCallback(
    val fragment: AlterPasswordFragment
) : Callback<ApiResponse<Void>> {

    override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
        tr.printStackTrace()
        // Canceled calls return before touching the button or showing any toast.
        if (call.isCanceled) return
        fragment.mSubmitBtn.hideLoading()
        // Timeouts get their own message, and any other throwable gets the generic network failure
        // text.
        val msg = if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试"
        fragment.requireContext()?.toast(ApiResult.Error(msg).error)
    }

    override fun onResponse(call: Call<ApiResponse<Void>>, resp: Response<ApiResponse<Void>>) {
        if (call.isCanceled) return
        fragment.mSubmitBtn.hideLoading()
        if (!resp.isSuccessful) {
            fragment.requireContext()?.toast(ApiResult.Error("服务器不稳定，请稍后重试").error)
            return
        }
        val body = resp.body()
        if (body == null) {
            fragment.requireContext()?.toast(ApiResult.Error("网络连接失败，请稍后重试").error)
            return
        }
        // A nonzero code is a server-side rejection, and both its message and code go into the
        // toast.
        if (body.code != 0) {
            fragment.requireContext()?.toast(ApiResult.Error(body.message, body.code).error)
            return
        }
        val data = body.data
        // A response without data yields Nil, a success with nothing to carry
        val result = if (data == null) ApiResult.Nil else ApiResult.Success(data)
        val context = fragment.requireContext()
        if (result is ApiResult.Error) {
            context?.toast(result.error)
            return
        }
        // A Nil result (no data) is a success as well.
        if (result !is ApiResult.Success && result != ApiResult.Nil) return
        fragment.toast("密码修改成功，请重新登录。")
        PluginCache.firstAlterPassword = false
        // The repository deletions run off the UI thread, and finish and logout happen only after
        // both deletions return.
        AsyncExecutor.runOnIoThread(ClearCredentialsAndLogout(this))
    }

    private class ClearCredentialsAndLogout(private val callback: PasswordChangeCallback) : () -> Unit {
        override fun invoke() {
            AccountRepository.instance.apply {
                deleteAccountPassword(PluginCache.userProfile.userId)
                deleteAllLoginRecords()
            }
            AsyncExecutor.runOnUiThread {
                callback.fragment.requireActivity().finish()
                preformLogout()
            }
        }
    }
}
