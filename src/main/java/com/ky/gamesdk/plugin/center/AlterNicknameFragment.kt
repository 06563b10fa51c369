/*
 * Lets the user change their nickname. The field is prefilled from the cached profile. On click
 * the input is trimmed, an empty value is rejected, and the button shows a loading state while the
 * request goes out through `httpApi`, wrapped by `superviseCall`. Both callbacks return early for
 * a canceled call, then hide the loading state and report errors as toasts. On success the cached
 * profile is updated and the screen is left.
 */
package com.ky.gamesdk.plugin.center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.ky.gamesdk.internal.api.ApiResponse
import com.ky.gamesdk.internal.api.ApiResult
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.ktx.requireActivity
import com.ky.gamesdk.plugin.base.ktx.requireContext
import com.ky.gamesdk.plugin.base.ktx.toast
import com.ky.gamesdk.plugin.base.widget.LoadingButton
import com.ky.gamesdk.plugin.center.internal.httpApi
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AlterNicknameFragment : BaseCenterFragment() {

    companion object {
        fun newInstance() = AlterNicknameFragment()
    }

    private lateinit var mNicknameEdit: EditText
    private lateinit var mAlterBtn: LoadingButton

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_alter_nickname, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mNicknameEdit = view.findViewById(R.id.edit_nickname)
        mNicknameEdit.setText(PluginCache.userProfileOrNull?.nickname)
        // Moves the cursor to the end of the prefilled text; with no cached profile the field is
        // empty and the selection is 0.
        mNicknameEdit.setSelection(mNicknameEdit.text.length)
        mAlterBtn = view.findViewById(R.id.alter_nickname)
        mAlterBtn.text = "修改"
        mAlterBtn.setOnClickListener {
            alterNickname()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hostImpl.setCenterTitle(R.string.title_alter_nickname)
    }

    private fun alterNickname() {
        // Trimming makes whitespace-only input count as empty, so "  " becomes "" and is rejected
        // below.
        val nickname = mNicknameEdit.text.toString().trim()
        if (nickname.isEmpty()) {
            toast("新昵称不能为空")
            return
        }
        mAlterBtn.showLoading()
        superviseCall(httpApi.alterNickname(nickname)).enqueue(object : Callback<ApiResponse<Void>> {
            override fun onResponse(
                call: Call<ApiResponse<Void>>, resp: Response<ApiResponse<Void>>
            ) {
                // A canceled call returns before touching any view, so the button stays in its
                // loading state.
                if (call.isCanceled) return
                mAlterBtn.hideLoading()
                // A non-2xx status is reported here without reading the body.
                if (!resp.isSuccessful) {
                    requireContext()?.also {
                        toast(it, ApiResult.Error("服务器不稳定，请稍后重试").error)
                    }
                    return
                }
                // A missing body is treated as an error rather than a success.
                when (val result = resp.body()?.toResult() ?: ApiResult.Error("网络连接失败，请稍后重试")) {
                    is ApiResult.Error -> {
                        requireContext()?.also {
                            toast(it, result.error)
                        }
                    }
                    // the data is typed Void, so a response without data is a success too
                    is ApiResult.Success, ApiResult.Nil -> {
                        toast("修改昵称成功")
                        // Updating the cache makes the new name appear the next time this screen
                        // opens; nothing is stored when no profile is cached.
                        PluginCache.userProfileOrNull?.nickname = nickname
                        requireActivity().onBackPressed()
                    }
                }
            }

            override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
                // The stack trace is printed even for a canceled call, because the cancel check
                // comes after it.
                tr.printStackTrace()
                if (call.isCanceled) return
                mAlterBtn.hideLoading()
                requireContext()?.also {
                    // Timeouts get their own message; every other failure shares the generic one.
                    val msg = when (tr) {
                        is SocketTimeoutException -> "网络连接超时，请稍后重试"
                        else -> "网络连接失败，请稍后重试"
                    }
                    toast(it, ApiResult.Error(msg).error)
                }
            }
        })
    }

}
