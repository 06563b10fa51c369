/*
 * Lets the signed-in user change the account password in one of two scenes, chosen in
 * onViewCreated from PluginCache.userProfile: with the old password (hidden when
 * PluginCache.firstAlterPassword is set), or with an SMS code sent to the profile's mobile number.
 * mAlterPwdScene records the choice, and alterPassword routes each submit click to the matching
 * validator, which builds an httpApi call and hands it to executeCall. getSmsCode enqueues its own
 * request, turns each kind of failure into a toast, and on success starts a 60-second timer that
 * keeps the code button disabled. The block given to asyncExec schedules clearAccountAndLogout,
 * which deletes stored credentials, finishes the activity and logs out.
 */
package com.ky.gamesdk.plugin.center

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ky.gamesdk.internal.AsyncExecutor
import com.ky.gamesdk.internal.api.ApiResponse
import com.ky.gamesdk.internal.api.ApiResult
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.validateMobileNum
import com.ky.gamesdk.plugin.base.ktx.requireContext
import com.ky.gamesdk.plugin.base.ktx.toast
import com.ky.gamesdk.plugin.base.widget.LoadingButton
import com.ky.gamesdk.plugin.center.internal.httpApi
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AlterPasswordFragment : BaseCenterFragment() {

    companion object {

        fun newInstance(): AlterPasswordFragment {
            return AlterPasswordFragment()
        }

        /**
         * The two values of mAlterPwdScene; SCENE_MOBILE is used whenever the profile has a mobile
         * number.
         */
        private const val SCENE_NORMAL = 1
        private const val SCENE_MOBILE = 2
    }

    private lateinit var mOldPasswordEdit: EditText
    private lateinit var mNewPasswordEdit: EditText
    private lateinit var mNewPasswordConfirmEdit: EditText

    private lateinit var mMobileEdit: TextView
    private lateinit var mNewPasswordEdit2: EditText
    private lateinit var mSmsCodeEdit: EditText
    private lateinit var mGetSmsCodeBtn: TextView
    /**
     * Created only by startCountDown, so it stays null until an SMS code has been sent
     * successfully.
     */
    private var mCountDown: CountDownTimer? = null

    /**
     * Internal rather than private, so code elsewhere in the module can reach the button.
     */
    internal lateinit var mSubmitBtn: LoadingButton

    /**
     * The default is overwritten in onViewCreated before any click listener can fire.
     */
    private var mAlterPwdScene: Int = SCENE_NORMAL

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_alter_pwd, container, false)
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mOldPasswordEdit = view.findViewById(R.id.edit_old_password)
        mNewPasswordEdit = view.findViewById(R.id.edit_new_password)
        mNewPasswordConfirmEdit = view.findViewById(R.id.edit_new_password_confirm)

        mMobileEdit = view.findViewById(R.id.edit_mobile)
        mNewPasswordEdit2 = view.findViewById(R.id.edit_new_password2)
        mSmsCodeEdit = view.findViewById(R.id.edit_sms_code)
        mGetSmsCodeBtn = view.findViewById(R.id.get_sms_code)

        mSubmitBtn = view.findViewById(R.id.abc_submit)

        val altOfOldPwdFrame = view.findViewById<View>(R.id.alter_of_old_pwd_frame)
        val altOfMobileFrame = view.findViewById<View>(R.id.alter_of_mobile_frame)

        val userProfile = PluginCache.userProfile
        // A null or empty mobile selects the old-password frame; any other value selects the SMS
        // frame.
        if (userProfile.mobile.isNullOrEmpty()) {
            mAlterPwdScene = SCENE_NORMAL
            altOfOldPwdFrame.visibility = View.VISIBLE

            // On a first change there is no old password to type, so the field is hidden;
            // alterPwdOfOldPwd skips its emptiness check in the same case.
            val hideOld = PluginCache.firstAlterPassword
            mOldPasswordEdit.visibility = if (hideOld) View.GONE else View.VISIBLE

        } else {
            mAlterPwdScene = SCENE_MOBILE
            altOfMobileFrame.visibility = View.VISIBLE

            // getSmsCode and alterPwdOfMobile read the number back from this view, so both send
            // the profile's number.
            mMobileEdit.text = userProfile.mobile
        }

        mSubmitBtn.text = "提交"
        mSubmitBtn.setOnClickListener { alterPassword() }
        mGetSmsCodeBtn.setOnClickListener { getSmsCode() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hostImpl.setCenterTitle(R.string.alter_pwd)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops onTick and onFinish from writing to mGetSmsCodeBtn after its view is
        // gone.
        mCountDown?.cancel()
    }

    private fun getSmsCode() {
        val mobile = mMobileEdit.text.toString().trim()
        // An invalid number ends here, before the load indicator is shown.
        if (!validateMobileNum(requireContext(), mobile)) {
            return
        }
        hostImpl.showLoadIndicator()
        superviseCall(httpApi.smsCode(mobile, "editpwd"))
                .enqueue(object : Callback<ApiResponse<Void>> {

                    override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
                        tr.printStackTrace()
                        // A canceled call returns before dismissing the indicator or showing any
                        // toast.
                        if (call.isCanceled) {
                            return
                        }
                        hostImpl.dismissLoadIndicator()
                        // A timeout gets its own message; every other throwable shares one generic
                        // network message.
                        val error = if (tr is SocketTimeoutException) {
                            "网络连接超时，请稍后重试"
                        } else {
                            "网络连接失败，请稍后重试"
                        }
                        val result = ApiResult.Error(error)
                        requireContext()?.let { c -> toast(c, result.error) }
                    }

                    override fun onResponse(call: Call<ApiResponse<Void>>, resp: Response<ApiResponse<Void>>) {
                        if (call.isCanceled) {
                            return
                        }
                        hostImpl.dismissLoadIndicator()

                        // A non-2xx HTTP status is reported as a server problem before the body is
                        // read.
                        if (!resp.isSuccessful) {
                            val result = ApiResult.Error("服务器不稳定，请稍后重试")
                            requireContext()?.let { c -> toast(c, result.error) }
                            return
                        }
                        // A successful status with no body is reported with the same message as a
                        // connection failure.
                        val response = resp.body() ?: run {
                            val result = ApiResult.Error("网络连接失败，请稍后重试")
                            requireContext()?.let { c -> toast(c, result.error) }
                            return
                        }
                        // A nonzero code is a server-side rejection; the server's message is
                        // toasted and the countdown does not start.
                        if (response.code != 0) {
                            val result = ApiResult.Error(response.message, response.code)
                            requireContext()?.let { c -> toast(c, result.error) }
                            return
                        }
                        // The data is typed Void, so a reply whose data is null is a success too.
                        val result = if (response.data == null) ApiResult.Nil
                        else ApiResult.Success(response.data)
                        when (result) {
                            is ApiResult.Error -> {
                                requireContext()?.let { c -> toast(c, result.error) }
                                return
                            }
                            is ApiResult.Success, ApiResult.Nil -> {
                            }
                            else -> return
                        }

                        // Reached only when the code is zero, so the timer starts only after the
                        // server accepts the request.
                        toast(this@AlterPasswordFragment, "短信发送成功，请及时查收。")
                        startCountDown()
                    }
                })
    }

    private fun startCountDown() {
        mCountDown = object : CountDownTimer(60000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 42500 ms left shows 42 followed by the suffix.
                mGetSmsCodeBtn.text = (millisUntilFinished / 1000).toString().plus("s后获取")
            }

            override fun onFinish() {
                mGetSmsCodeBtn.setText(R.string.hint_get_sms_code)
                mGetSmsCodeBtn.isEnabled = true
            }
        }
        mCountDown?.start()
        // The button stays disabled until onFinish re-enables it and restores its label.
        mGetSmsCodeBtn.isEnabled = false
    }

    private fun alterPassword() {
        if (mAlterPwdScene == SCENE_NORMAL) {
            alterPwdOfOldPwd()
        } else {
            alterPwdOfMobile()
        }
    }

    private fun alterPwdOfOldPwd() {
        val oldP = mOldPasswordEdit.text.toString().trim()
        val newP = mNewPasswordEdit.text.toString().trim()
        val newPcf = mNewPasswordConfirmEdit.text.toString().trim()
        // The old password is required only when this is not the first change.
        if (oldP.isEmpty() && !PluginCache.firstAlterPassword) {
            toast(this, "旧密码不能为空")
            return
        }
        if (newP.isEmpty()) {
            toast(this, "新密码不能为空")
            return
        }
        // Length is counted after trim, so "  ab123  " is 5 characters and is rejected, while
        // "ab12345" (7) passes.
        if (newP.length < 6) {
            toast(this, "新密码不得小于6位")
            return
        }
        if (newPcf.isEmpty()) {
            toast(this, "请确认新密码")
            return
        }
        // Compared after both values are trimmed, so surrounding spaces do not cause a mismatch.
        if (newPcf != newP) {
            toast(this, "两次新密码输入不一致")
            return
        }
        mSubmitBtn.showLoading()
        // A first change uses the endpoint that takes only the new password; otherwise the old one
        // is sent as well.
        val call = if (PluginCache.firstAlterPassword) {
            httpApi.firstAlterPwd(newP)
        } else {
            httpApi.alterPwdOfOldPwd(oldP, newP)
        }
        superviseCall(call)
        executeCall(call)
    }

    private fun alterPwdOfMobile() {
        val mobile = mMobileEdit.text.toString().trim()
        val newP = mNewPasswordEdit2.text.toString().trim()
        val vcode = mSmsCodeEdit.text.toString().trim()
        // This scene has no confirmation field, so only emptiness and the six-character minimum
        // are checked.
        if (TextUtils.isEmpty(newP)) {
            toast(this, "新密码不能为空")
            return
        }
        if (newP.length < 6) {
            toast(this, "新密码不得小于6位")
            return
        }
        mSubmitBtn.showLoading()
        executeCall(superviseCall(httpApi.alterPwdOfMobile(mobile, newP, vcode)))
    }

    private fun executeCall(call: Call<ApiResponse<Void>>) {
        // asyncExec takes the fragment and a block; the block posts clearAccountAndLogout, which
        // deletes the saved password and login records, then finishes the activity and calls
        // preformLogout on the UI thread.
        call.asyncExec(this) {
            // the stored credentials are cleared off the main thread
            AsyncExecutor.execute { clearAccountAndLogout() }
        }
    }

}
