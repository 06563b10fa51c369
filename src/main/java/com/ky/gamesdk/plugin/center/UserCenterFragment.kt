/*
 * Shows the signed-in user's account screen from PluginCache.userProfile. Each row opens a screen
 * through hostImpl, and the auto-login and floater switches are saved in Preferences.
 * onViewCreated binds the views and listeners and sets the badges; onActivityCreated then sets the
 * title, fills in the account, mobile and avatar, and starts the HTTP fetch of the profile extra.
 * That fetch updates PluginCache and the gifts badge. mStartedGiftsActivity links the gifts click
 * handler to onResume, which fetches again after the gifts screen was opened while the badge was
 * still showing.
 */
package com.ky.gamesdk.plugin.center

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.ky.gamesdk.sdkVersionName
import com.ky.gamesdk.internal.api.ApiResponse
import com.ky.gamesdk.internal.api.ApiResult
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.PluginHostCompat
import com.ky.gamesdk.plugin.base.config.GameConfigLoader
import com.ky.gamesdk.plugin.base.config.hasBindMobileOrRealnameAuthGift
import com.ky.gamesdk.plugin.base.ktx.loadFormUrl
import com.ky.gamesdk.plugin.base.ktx.requireActivity
import com.ky.gamesdk.plugin.center.internal.httpApi
import com.ky.gamesdk.plugin.center.internal.UserProfileExtra
import com.ky.gamesdk.util.Preferences
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 用户中心
 */
class UserCenterFragment : BaseCenterFragment() {

    companion object {

        private const val TAG = "UserCenterFrag"

        /**
         * Preference keys for the two switches; each is read with a default of true, so a switch
         * starts on until the user turns it off.
         */
        private const val PREF_KEY_FLOATER_ENABLED = "FLOATER_ENABLED"
        private const val KEY_AUTO_LOGIN = "AUTO_LOGIN_ENABLED"

        /**
         * Public key under which loadUserProfileExtra stores the fetched UserProfileExtra in
         * PluginCache.
         */
        const val KEY_USER_PROFILE_EXTRA = "USER_PROFILE_EXTRA"

        fun newInstance() = UserCenterFragment()
    }

    // views
    private lateinit var mAvatar: ImageView
    private lateinit var mAccount: TextView
    private lateinit var mMobileNum: TextView
    private lateinit var mGiftsBadge: View

    /**
     * Set by the gifts click handler and read in onResume; it is cleared only when a refetch
     * actually starts.
     */
    private var mStartedGiftsActivity = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_user_center, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mAvatar = view.findViewById(R.id.avatar)
        mAccount = view.findViewById(R.id.account)
        mMobileNum = view.findViewById(R.id.mobile_num)
        mGiftsBadge = view.findViewById(R.id.gifts_badge)

        // The click listeners read this object's fields when they run, while both badges below are
        // worked out from it only once, here.
        val userProfile = PluginCache.userProfile

        mAvatar.setOnClickListener {
            // 还没有实名认证，打开实名认证
            if (!userProfile.isRealnameAuth) {
                hostImpl.showRealnameAuth()
            }
        }
        mMobileNum.setOnClickListener {
            val mobile = userProfile.mobile
            // 没有绑定手机号码，打开绑定手机号
            if (mobile.isNullOrEmpty()) {
                hostImpl.showBindMobileFragment(1)
            }
        }

        view.findViewById<View>(R.id.switch_account).setOnClickListener {
            LogoutDialog.newInstance().show(requireActivity().supportFragmentManager)
        }

        // auto login
        val autoLoginView = view.findViewById<View>(R.id.auto_login_toggle)
        val autoLoginCb = view.findViewById<CheckBox>(R.id.auto_login_cb)
        autoLoginCb.isChecked = Preferences.getBoolean(KEY_AUTO_LOGIN, true)
        autoLoginView.setOnClickListener {
            // The checkbox is toggled first so that the value saved next is the new state.
            autoLoginCb.toggle()
            Preferences.putBoolean(KEY_AUTO_LOGIN, autoLoginCb.isChecked)
        }

        // floater enabled
        val floaterView = view.findViewById<View>(R.id.floater_toggle)
        val floaterCb = view.findViewById<CheckBox>(R.id.floater_cb)
        floaterCb.isChecked = Preferences.getBoolean(PREF_KEY_FLOATER_ENABLED, true)
        floaterView.setOnClickListener {
            floaterCb.toggle()
            Preferences.putBoolean(PREF_KEY_FLOATER_ENABLED, floaterCb.isChecked)
            // Called after the preference is written, so the floater toggle runs once the new
            // value is stored.
            PluginHostCompat.toggleFloater()
        }

        // sdk version
        val sdkVersion = view.findViewById<TextView>(R.id.sdk_version)
        sdkVersion.text = getString(R.string.fmt_sdk_version, sdkVersionName)

        view.findViewById<View>(R.id.gifts).setOnClickListener {
            hostImpl.startGiftsActivity()
            mStartedGiftsActivity = true
        }

        view.findViewById<View>(R.id.messages).setOnClickListener {
            hostImpl.showMessagesFragment()
        }
        view.findViewById<View>(R.id.user_profile).setOnClickListener {
            hostImpl.showUserProfileFragment()
        }
        view.findViewById<View>(R.id.account_safe).setOnClickListener {
            hostImpl.showAccountSecurityFragment()
        }
        view.findViewById<View>(R.id.bill).setOnClickListener {
            hostImpl.showBillFragment()
        }
        view.findViewById<View>(R.id.about_us).setOnClickListener {
            hostImpl.showAboutUsFragment()
        }
        // custom service
        val csView = view.findViewById<View>(R.id.contact_service)
        val serviceConfig = GameConfigLoader.gameConfig?.serviceConfig
        // Only the value 1 shows the row; a missing config or any other value makes it INVISIBLE,
        // which keeps its layout space. The click listener is attached either way.
        if (serviceConfig?.enabled == 1) {
            csView.visibility = VISIBLE
        } else {
            csView.visibility = INVISIBLE
        }
        csView.setOnClickListener {
            hostImpl.showContactServiceFragment()
        }

        // message badge
        val messageBadge = view.findViewById<View>(R.id.message_badge)
        if (userProfile.unread > 0) {
            messageBadge.visibility = VISIBLE
        } else {
            messageBadge.visibility = GONE
        }
        // security badge
        val securityBadge = view.findViewById<View>(R.id.security_badge)
        val mobile = userProfile.mobile
        // && binds tighter than ||, so the badge is hidden when the mobile is bound and real-name
        // auth is done, or when there is no bind/auth gift. Example: mobile bound, not verified,
        // gift available → VISIBLE.
        if (!mobile.isNullOrEmpty() && userProfile.isRealnameAuth || !hasBindMobileOrRealnameAuthGift()) {
            securityBadge.visibility = GONE
        } else {
            securityBadge.visibility = VISIBLE
        }
    }

    /**
     * Runs after onViewCreated, so the lateinit views are already assigned when setupUserInfo uses
     * them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // update center title
        hostImpl.setCenterTitle(R.string.title_user_center)
        // setup user info
        setupUserInfo()

        // 获取用户信息
        loadUserProfileExtra()
    }

    override fun onResume() {
        super.onResume()
        if (mStartedGiftsActivity) {
            // Refetches only while the badge still shows; if it is hidden, the flag stays true and
            // later resumes check again.
            if (mGiftsBadge.visibility == VISIBLE) { // 还没有全部领取
                mStartedGiftsActivity = false
                // 获取用户信息
                loadUserProfileExtra()
            }
        }
    }

    private fun setupUserInfo() {
        val userProfile = PluginCache.userProfile
        mAccount.text = getString(R.string.fmt_account, userProfile.username)
        val mobile = userProfile.mobile
        if (!mobile.isNullOrEmpty()) {
            // Replaces indices 3..6 with four stars, e.g. "13812345678" → "138****5678"; the
            // string needs at least 7 characters.
            val str = mobile.replaceRange(3, 7, "****")
            mMobileNum.text = getString(R.string.fmt_mobile, str)
        } else {
            // The bind prompt text depends on whether a bind-mobile or real-name gift is on offer.
            val title: String = if (hasBindMobileOrRealnameAuthGift()) {
                getString(R.string.fmt_mobile, getString(R.string.title_bind_mobile2))
            } else {
                getString(R.string.fmt_mobile, getString(R.string.title_bind_mobile))
            }
            val sb = SpannableStringBuilder(title)
            val span = ForegroundColorSpan(Color.RED)
            // Leaves the first three characters of the formatted text as they are and colours the
            // rest red, from index 3 to the end.
            sb.setSpan(span, 3, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            mMobileNum.text = sb
        }
        mAvatar.loadFormUrl(userProfile.avatar)
    }

    // 获取用户信息扩展
    private fun loadUserProfileExtra() {

        val apiCall = superviseCall(httpApi.getUserProfileExtra())
        // The callbacks run asynchronously after onActivityCreated or onResume has returned.
        apiCall.enqueue(object : Callback<ApiResponse<UserProfileExtra?>> {
            override fun onFailure(call: Call<ApiResponse<UserProfileExtra?>>, tr: Throwable) {
                tr.printStackTrace()
                // A cancelled call ends here silently.
                if (call.isCanceled) return

                val message = if (tr is SocketTimeoutException) {
                    "网络连接超时，请稍后重试"
                } else {
                    "网络连接失败，请稍后重试"
                }
                val result = ApiResult.Error(message)
            }

            override fun onResponse(
                call: Call<ApiResponse<UserProfileExtra?>>,
                resp: Response<ApiResponse<UserProfileExtra?>>
            ) {
                if (call.isCanceled) return

                // A non-2xx reply → Error; a 2xx reply with no body → Error; code 0 with data →
                // Success; code 0 with null data → Nil; any other code → Error carrying the
                // server's message and code.
                val result: ApiResult<UserProfileExtra?> = if (resp.isSuccessful) {
                    val body = resp.body()
                    if (body != null) {
                        if (body.code == 0) {
                            body.data?.let {
                                ApiResult.Success(body.data)
                            } ?: ApiResult.Nil
                        } else {
                            ApiResult.Error(body.message, body.code)
                        }
                    } else {
                        ApiResult.Error("网络连接失败，请稍后重试")
                    }
                } else {
                    ApiResult.Error("服务器不稳定，请稍后重试")
                }

                // Only Success changes anything; for Error and Nil the cache and the gifts badge
                // stay as they were.
                when (result) {
                    is ApiResult.Success -> {
                        result.data?.apply {
                            PluginCache.firstAlterPassword = isFirstAlterPwd
                            // The balance is copied only if a profile is cached; otherwise this
                            // line does nothing.
                            PluginCache.userProfileOrNull?.balance = balance
                            PluginCache.put(KEY_USER_PROFILE_EXTRA, this)

                            // A value of 1 shows the gifts badge and any other value hides it;
                            // onResume treats a visible badge as gifts still waiting to be
                            // claimed.
                            val visibility = if (result.data?.getAllGiftsState == 1) {
                                VISIBLE
                            } else {
                                GONE
                            }
                            mGiftsBadge.visibility = visibility


                        }
                    }

                    else -> {}

                }

            }
        })
    }
}
