/*
 * Fragment that collects a real name and an ID number, validates them locally and submits them
 * through httpApi.authentication. Retrofit callbacks turn each transport, HTTP or server outcome
 * into an ApiResult. handleAuthResult either toasts that result as an error or, on success,
 * records it in the cached user profile and reports it to the host. Only a successful result leads
 * to the success toast and submitRealnameAuthSuccess, which either opens the gifts screen or goes
 * back.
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
import com.ky.gamesdk.plugin.base.PluginHostCompat
import com.ky.gamesdk.plugin.base.isIDCard18
import com.ky.gamesdk.plugin.base.config.hasBindMobileOrRealnameAuthGift
import com.ky.gamesdk.plugin.base.config.submitRealnameAuthButtonText
import com.ky.gamesdk.plugin.base.ktx.requireActivity
import com.ky.gamesdk.plugin.base.ktx.requireContext
import com.ky.gamesdk.plugin.base.ktx.toast
import com.ky.gamesdk.plugin.base.util.startGiftsActivity
import com.ky.gamesdk.plugin.base.widget.LoadingButton
import com.ky.gamesdk.plugin.center.internal.Realname
import com.ky.gamesdk.plugin.center.internal.httpApi
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RealNameAuthFragment : BaseCenterFragment() {

    private lateinit var mRealNameEdit: EditText
    private lateinit var mIdNumberEdit: EditText
    private lateinit var mSubmitBtn: LoadingButton

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_realname_auth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRealNameEdit = view.findViewById(R.id.edit_realname)
        mIdNumberEdit = view.findViewById(R.id.edit_id)
        mSubmitBtn = view.findViewById(R.id.abc_submit)
        mSubmitBtn.text = submitRealnameAuthButtonText
        mSubmitBtn.setOnClickListener { doRealnameAuth() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hostImpl.setCenterTitle(R.string.title_realname_auth)
    }

    private fun doRealnameAuth() {
        val name = mRealNameEdit.text.toString().trim()
        val id = mIdNumberEdit.text.toString().trim()
        // Checks run in order: empty name, empty ID, then ID format. Only the first problem is
        // toasted, and nothing is sent until all checks pass.
        if (name.isEmpty()) {
            toast(R.string.input_hint_realname)
            return
        }
        if (id.isEmpty()) {
            toast(R.string.input_hint_id_number)
            return
        }
        if (!id.isIDCard18()) {
            toast(R.string.input_hint_valid_id_number)
            return
        }
        // showLoading is undone by hideLoading in each callback, except when the call was
        // canceled.
        mSubmitBtn.showLoading()
        superviseCall(httpApi.authentication(name, id)).enqueue(object : Callback<ApiResponse<Realname>> {
            override fun onFailure(call: Call<ApiResponse<Realname>>, tr: Throwable) {
                tr.printStackTrace()
                // A canceled call returns before hideLoading and before any toast, so no UI is
                // touched.
                if (call.isCanceled) return
                mSubmitBtn.hideLoading()
                // A timeout gets its own message, and every other Throwable gets the generic
                // network-failure text.
                val error = when (tr) {
                    is SocketTimeoutException -> "网络连接超时，请稍后重试"
                    else -> "网络连接失败，请稍后重试"
                }
                handleAuthResult(ApiResult.Error(error))
            }

            override fun onResponse(call: Call<ApiResponse<Realname>>, resp: Response<ApiResponse<Realname>>) {
                if (call.isCanceled) return
                mSubmitBtn.hideLoading()
                // A non-2xx HTTP status is reported as a server error without reading the body.
                if (!resp.isSuccessful) {
                    handleAuthResult(ApiResult.Error("服务器不稳定，请稍后重试"))
                    return
                }
                val body = resp.body()
                if (body == null) {
                    handleAuthResult(ApiResult.Error("网络连接失败，请稍后重试"))
                    return
                }
                // Any nonzero business code passes the server's own message and code through; for
                // example, code 1001 shows body.message.
                if (body.code != 0) {
                    handleAuthResult(ApiResult.Error(body.message, body.code))
                    return
                }
                val data = body.data
                // Code 0 with null data becomes ApiResult.Nil, which handleAuthResult treats as a
                // failure without a toast, so the user sees nothing and stays on this screen.
                if (data == null) {
                    if (!handleAuthResult(ApiResult.Nil)) return
                } else {
                    if (!handleAuthResult(ApiResult.Success(data))) return
                }

                toast("认证成功")

                submitRealnameAuthSuccess()
            }
        })
    }

    // Shows an error result; on success stores the verified age and notifies the host. Returns true only on success.
    private fun handleAuthResult(result: ApiResult<Realname>): Boolean {
        val context = requireContext()
        if (result is ApiResult.Error) {
            context.toast(result.error)
            return false
        }
        // Nil and any other result that is neither an error nor a success return false silently.
        if (result !is ApiResult.Success) {
            return false
        }
        // Both profile writes are skipped when no profile is cached, but the host is still
        // notified with the age.
        PluginCache.userProfileOrNull?.isRealnameAuth = true
        PluginCache.userProfileOrNull?.age = result.data.age
        PluginHostCompat.onRealnameAuthSuccess(result.data.age, false)
        return true
    }

    private fun submitRealnameAuthSuccess() {
        // When a gift is configured, the floater is refreshed, the gifts screen is opened and the
        // hosting activity is finished; otherwise the activity handles back navigation.
        if (hasBindMobileOrRealnameAuthGift()) {
            PluginHostCompat.updateFloater()
            startGiftsActivity(requireActivity())
            requireActivity().finish()
        } else {
            requireActivity().onBackPressed()
        }
    }

    companion object {
        fun newInstance(): RealNameAuthFragment {
            return RealNameAuthFragment()
        }
    }
}
