/*
 * Drives a screen for binding a mobile number to the account or for changing the bound one; the
 * mode is an integer passed through the fragment arguments and read once in onCreate. The user
 * requests an SMS code, which triggers a request, a toast and a 60-second resend countdown;
 * submitting sends the number and code to the server. Requests are enqueued asynchronously. Each
 * callback checks cancellation, turns the HTTP outcome and the response envelope into ApiResult,
 * and toasts or continues. On success the cached user profile gets the new number and the screen
 * leaves, sometimes through a gifts screen.
 */
package com.ky.gamesdk.plugin.center

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ky.gamesdk.internal.api.ApiResponse
import com.ky.gamesdk.internal.api.ApiResult
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.PluginHostCompat
import com.ky.gamesdk.plugin.base.validateMobileNum
import com.ky.gamesdk.plugin.base.validateSMSCode
import com.ky.gamesdk.plugin.base.config.GameConfigLoader
import com.ky.gamesdk.plugin.base.config.hasBindMobileOrRealnameAuthGift
import com.ky.gamesdk.plugin.base.ktx.requireActivity
import com.ky.gamesdk.plugin.base.ktx.requireContext
import com.ky.gamesdk.plugin.base.ktx.toast
import com.ky.gamesdk.plugin.base.util.startGiftsActivity
import com.ky.gamesdk.plugin.base.widget.LoadingButton
import com.ky.gamesdk.plugin.center.internal.httpApi
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every branch in this class tests mAction against 1 only, so any other value, including 0 or 2,
 * follows the alter path.
 */
class BindOrAlterMobileFragment : BaseCenterFragment() {
    // 1 = bind a mobile number, 2 = alter the bound one
    private var mAction: Int = 1
    /**
     * Set by startCountDown after a code is sent, and cancelled in onDestroy; between those points
     * it drives the text and enabled state of the get-code button.
     */
    private var mCountDown: CountDownTimer? = null

    /**
     * Shown only in alter mode, where its text is also the number the SMS code is requested for.
     */
    private lateinit var mBoundMobile: TextView
    /**
     * In bind mode this holds the number to bind; in alter mode it holds the replacement number,
     * while the old one comes from the cached profile.
     */
    private lateinit var mMobileEdit: EditText
    private lateinit var mGetSmsCodeBtn: TextView
    private lateinit var mSmsCodeEdit: EditText
    private lateinit var mSubmitBtn: LoadingButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null arguments bundle gives 1 (bind). A bundle without the key makes Bundle.getInt
        // return 0, which the checks below treat as alter.
        mAction = arguments?.getInt(KEY_ACTION) ?: 1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bind_or_alter_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mGetSmsCodeBtn = view.findViewById(R.id.get_sms_code)
        mSubmitBtn = view.findViewById(R.id.abc_submit)
        mMobileEdit = view.findViewById(R.id.edit_mobile)
        mSmsCodeEdit = view.findViewById(R.id.edit_sms_code)
        mBoundMobile = view.findViewById(R.id.mobile_bind_state)
        // The current number is only meaningful when changing it, so binding hides the label
        // entirely.
        mBoundMobile.visibility = if (mAction != 1) View.VISIBLE else View.GONE
        if (mAction != 1) {
            val userProfile = PluginCache.userProfileOrNull
            // If no profile is cached, the label receives a null mobile and stays empty, so
            // getSmsCode would later read an empty number.
            mBoundMobile.setText(userProfile?.mobile)
        }
        mGetSmsCodeBtn.setOnClickListener { getSmsCode() }
        // The gift wording appears only when binding and only if the loaded game config exists and
        // reports hasAuthGift; altering always shows the plain label.
        val authGiftConfig = GameConfigLoader.gameConfig?.authGiftConfig
        val submitText: String =
            if (mAction == 1) {
                if (authGiftConfig != null && authGiftConfig.hasAuthGift) {
                    "提交领取礼包"
                } else {
                    "提交"
                }
            } else {
                "提交"
            }
        mSubmitBtn.setText(submitText)
        // The mode captured in onCreate decides which request the submit button sends.
        mSubmitBtn.setOnClickListener {
            if (mAction == 1) bindMobile()
            else alterMobile()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The title is set here and not in onViewCreated, after the host activity exists, through
        // hostImpl from the base class.
        hostImpl.setCenterTitle(if (mAction == 1) R.string.title_bind_mobile else R.string.alter_mobile)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending onTick and onFinish calls, which would otherwise keep writing
        // to the button after the fragment is gone.
        mCountDown?.cancel()
    }

    private fun getSmsCode() {
        // Binding sends the code to the typed number, while altering sends it to the currently
        // bound number shown in the label. This verifies ownership of the old number before the
        // switch.
        val mobileNum =
            if (mAction == 1) {
                mMobileEdit.text.toString().trim()
            } else {
                mBoundMobile.text.toString().trim()
            }
        if (!validateMobileNum(requireContext(), mobileNum)) return
        // The indicator is dismissed on every callback path except a cancelled call, which returns
        // before reaching the dismiss.
        hostImpl.showLoadIndicator()
        // The type string tells the server which flow the code is for, so a code requested for
        // binding is tagged differently from one for a change.
        val smsCodeType = if (mAction == 1) "bind" else "changemobile"
        httpApi.smsCode(mobileNum, smsCodeType)
                .superviseCall()
                .enqueue(
                        object : Callback<ApiResponse<Void>> {
                            // Transport-level failure, such as no connection or a timeout; the
                            // stack trace is printed even when the call was cancelled.
                            override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
                                tr.printStackTrace()
                                if (call.isCanceled) return
                                hostImpl.dismissLoadIndicator()
                                val result =
                                        ApiResult.Error(if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试")
                                requireContext().apply {
                                    if (this != null) toast(this, result.error)
                                }
                            }

                            override fun onResponse(
                                call: Call<ApiResponse<Void>>,
                                resp: Response<ApiResponse<Void>>
                            ) {
                                if (call.isCanceled) return
                                hostImpl.dismissLoadIndicator()
                                // A non-2xx HTTP status is reported as an unstable server,
                                // whatever body came back.
                                if (!resp.isSuccessful) {
                                    val result = ApiResult.Error("服务器不稳定，请稍后重试")
                                    requireContext().apply {
                                        if (this != null) toast(this, result.error)
                                    }
                                    return
                                }
                                val body = resp.body()
                                // A 2xx response with no body that could be parsed is treated as a
                                // connection failure rather than a success.
                                if (body == null) {
                                    val result = ApiResult.Error("网络连接失败，请稍后重试")
                                    requireContext().apply {
                                        if (this != null) toast(this, result.error)
                                    }
                                    return
                                }
                                // The envelope uses code 0 for success; any other code surfaces
                                // the server's own message, with the code kept in the Error.
                                if (body.code != 0) {
                                    val result = ApiResult.Error(body.message, body.code)
                                    requireContext().apply {
                                        if (this != null) toast(this, result.error)
                                    }
                                    return
                                }
                                // The payload is typed Void, so an empty data field (Nil) is a
                                // success as much as a present one.
                                val result =
                                        if (body.data == null) ApiResult.Nil
                                        else ApiResult.Success(body.data)
                                requireContext().apply {
                                    when (result) {
                                        is ApiResult.Error ->
                                                if (this != null) toast(this, result.error)
                                        is ApiResult.Success, ApiResult.Nil -> {
                                            toast(
                                                    this@BindOrAlterMobileFragment,
                                                    "短信发送成功，请及时查收。"
                                            )
                                            // The countdown starts only after the server confirms
                                            // the send, so a failed request leaves the button
                                            // usable for an immediate retry.
                                            startCountDown()
                                        }
                                    }
                                }
                            }
                        }
                )
    }

    /**
     * Runs for 60000 ms with a 1000 ms interval, and the label shows whole seconds by integer
     * division. For example, a tick at 59,400 ms remaining shows "59s", and at 800 ms it shows
     * "0s". onFinish then restores the hint text and enables the button again. While the timer
     * runs, the button stays disabled, so a second timer cannot start and overwrite mCountDown.
     */
    private fun startCountDown() {
        mCountDown =
                object : CountDownTimer(60 * 1000L, 1000) {
                    override fun onFinish() {
                        mGetSmsCodeBtn.setText(R.string.hint_get_sms_code)
                        mGetSmsCodeBtn.isEnabled = true
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        mGetSmsCodeBtn.text = "${millisUntilFinished / 1000}s后获取"
                    }
                }
        // Disabled before start so a fast second tap cannot fire another SMS request during the
        // countdown.
        mGetSmsCodeBtn.isEnabled = false
        mCountDown?.start()
    }

    /**
     * Both inputs are validated before any network work. A failed check returns early and leaves
     * the button in its normal state.
     */
    private fun bindMobile() {
        val mobileNum = mMobileEdit.text.toString().trim()
        val smsCode = mSmsCodeEdit.text.toString().trim()
        if (!validateMobileNum(requireContext(), mobileNum)) return
        if (!validateSMSCode(requireContext(), smsCode)) return
        // The submit button shows its own loading state instead of the host indicator, and every
        // non-cancelled callback hides it again.
        mSubmitBtn.showLoading()
        httpApi.bindMobile(mobileNum, smsCode)
                .superviseCall()
                .enqueue(
                        object : Callback<ApiResponse<Void>> {
                            override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
                                tr.printStackTrace()
                                if (call.isCanceled) return
                                mSubmitBtn.hideLoading()
                                val result =
                                        ApiResult.Error(if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试")
                                requireContext().apply {
                                    if (this != null) toast(this, result.error)
                                }
                            }

                            override fun onResponse(
                                call: Call<ApiResponse<Void>>,
                                resp: Response<ApiResponse<Void>>
                            ) {
                                if (call.isCanceled) return
                                mSubmitBtn.hideLoading()
                                if (!resp.isSuccessful) {
                                    val result = ApiResult.Error("服务器不稳定，请稍后重试")
                                    requireContext().apply {
                                        if (this != null) toast(this, result.error)
                                    }
                                    return
                                }
                                val body = resp.body()
                                if (body == null) {
                                    val result = ApiResult.Error("网络连接失败，请稍后重试")
                                    requireContext().apply {
                                        if (this != null) toast(this, result.error)
                                    }
                                    return
                                }
                                if (body.code != 0) {
                                    val result = ApiResult.Error(body.message, body.code)
                                    requireContext().apply {
                                        if (this != null) toast(this, result.error)
                                    }
                                    return
                                }
                                val result =
                                        if (body.data == null) ApiResult.Nil
                                        else ApiResult.Success(body.data)
                                requireContext().apply {
                                    when (result) {
                                        is ApiResult.Error ->
                                                if (this != null) toast(this, result.error)
                                        is ApiResult.Success, ApiResult.Nil -> {
                                            // Writing into the cached profile lets later reads,
                                            // such as the alter screen's label, see the new number
                                            // without refetching the profile.
                                            PluginCache.userProfileOrNull?.mobile = mobileNum
                                            toast(this@BindOrAlterMobileFragment, "绑定手机成功")
                                            // Runs after the toast, so the message is queued
                                            // before the screen may finish or pop.
                                            bindMobileSuccess()
                                        }
                                    }
                                }
                            }
                        }
                )
    }

    /**
     * If a bind-or-realname gift is configured, this refreshes the floater, opens the gifts screen
     * and finishes the current activity. Otherwise it only goes back one step.
     */
    private fun bindMobileSuccess() {
        if (hasBindMobileOrRealnameAuthGift()) {
            PluginHostCompat.updateFloater()
            startGiftsActivity(requireActivity())
            requireActivity().finish()
        } else {
            requireActivity().onBackPressed()
        }
    }

    private fun alterMobile() {
        // With no cached profile there is no old number to send, so submit does nothing at all,
        // not even validation.
        val userProfile = PluginCache.userProfileOrNull ?: return
        // The old number comes from the cached profile rather than the label, which holds the same
        // value after onViewCreated.
        val oldMobile = userProfile.mobile!!
        val newMobile = mMobileEdit.text.toString().trim()
        val smsCode = mSmsCodeEdit.text.toString().trim()
        // Only the new number and the code are validated; the old number is sent as cached.
        if (!validateMobileNum(requireContext(), newMobile)) return
        if (!validateSMSCode(requireContext(), smsCode)) return
        mSubmitBtn.showLoading()
        // The server receives old number, new number and the code, which was sent to the old
        // number by getSmsCode in this mode.
        httpApi.alterMobile(oldMobile, newMobile, smsCode)
                .superviseCall()
                .enqueue(
                        object : Callback<ApiResponse<Void>> {
                            override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
                                tr.printStackTrace()
                                if (call.isCanceled) return
                                mSubmitBtn.hideLoading()
                                val result =
                                        ApiResult.Error(if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试")
                                requireContext().apply {
                                    if (this != null) toast(this, result.error)
                                }
                            }

                            override fun onResponse(
                                call: Call<ApiResponse<Void>>,
                                resp: Response<ApiResponse<Void>>
                            ) {
                                if (call.isCanceled) return
                                mSubmitBtn.hideLoading()
                                if (!resp.isSuccessful) {
                                    val result = ApiResult.Error("服务器不稳定，请稍后重试")
                                    requireContext().apply {
                                        if (this != null) toast(this, result.error)
                                    }
                                    return
                                }
                                val body = resp.body()
                                if (body == null) {
                                    val result = ApiResult.Error("网络连接失败，请稍后重试")
                                    requireContext().apply {
                                        if (this != null) toast(this, result.error)
                                    }
                                    return
                                }
                                if (body.code != 0) {
                                    val result = ApiResult.Error(body.message, body.code)
                                    requireContext().apply {
                                        if (this != null) toast(this, result.error)
                                    }
                                    return
                                }
                                val result =
                                        if (body.data == null) ApiResult.Nil
                                        else ApiResult.Success(body.data)
                                requireContext().apply {
                                    when (result) {
                                        is ApiResult.Error ->
                                                if (this != null) toast(this, result.error)
                                        is ApiResult.Success, ApiResult.Nil -> {
                                            // The cache is updated only after the server reports
                                            // success, so a rejected change leaves the old number
                                            // in place.
                                            PluginCache.userProfileOrNull?.mobile = newMobile
                                            toast(this@BindOrAlterMobileFragment, "修改手机成功")
                                            // After a successful change, the screen always just
                                            // goes back; no gift flow applies to altering.
                                            requireActivity().onBackPressed()
                                        }
                                    }
                                }
                            }
                        }
                )
    }

    companion object {
        private const val KEY_ACTION = "ACTION"

        /**
         * Storing the action in the arguments bundle lets it survive fragment recreation, since
         * onCreate reads it back from there instead of from a field.
         */
        fun newInstance(action: Int) =
                BindOrAlterMobileFragment().apply {
                    val bundle = Bundle()
                    bundle.putInt(KEY_ACTION, action)
                    arguments = bundle
                }
    }
}
