/*
 * Builds the account security page, which shows the phone-binding and real-name states and has
 * entry points for binding or changing the phone, real-name verification and changing the
 * password. Each entry only forwards to hostImpl. onViewCreated reads the cached profile once to
 * pick bind or alter mode and the initial enabled state. The title is set afterwards in
 * onActivityCreated.
 */
package com.ky.gamesdk.plugin.center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.config.cellPhoneBindStateText
import com.ky.gamesdk.plugin.base.config.cellPhoneBindStateTextColor
import com.ky.gamesdk.plugin.base.config.realnameAuthStateText
import com.ky.gamesdk.plugin.base.config.realnameAuthStateTextColor

/**
 * 账户安全设置
 */
class AccountSecurityFragment : BaseCenterFragment() {

    companion object {
        /**
         * These mode codes are passed unchanged to hostImpl.showBindMobileFragment.
         */
        private const val ACTION_BIND = 1
        private const val ACTION_ALTER = 2

        fun newInstance() = AccountSecurityFragment()
    }

    /**
     * Defaults to bind. onViewCreated overwrites it before the bind listener can ever fire.
     */
    private var mAction = ACTION_BIND

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account_security, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cellPhone = PluginCache.userProfile.mobile
        // A null or empty mobile gives ACTION_BIND (1), and any stored number gives ACTION_ALTER
        // (2). The value is read only when the view is created.
        mAction = if (cellPhone.isNullOrEmpty()) ACTION_BIND else ACTION_ALTER

        val bindMobile = view.findViewById<View>(R.id.start_bind_or_alter_mobile)
        val cellPhoneBindState = view.findViewById<TextView>(R.id.mobile_bind_state)
        val realnameAuth = view.findViewById<View>(R.id.start_realname_auth)
        val realnameAuthState = view.findViewById<TextView>(R.id.realname_auth_state)

        // The state texts and colours come from config properties and do not depend on the mobile
        // value read above.
        cellPhoneBindState.text = cellPhoneBindStateText
        cellPhoneBindState.setTextColor(cellPhoneBindStateTextColor)

        realnameAuthState.text = realnameAuthStateText
        realnameAuthState.setTextColor(realnameAuthStateTextColor)

        // An already verified user gets a disabled entry. Otherwise the enabled state is left as
        // the layout defines it.
        if (PluginCache.userProfile.isRealnameAuth) {
            realnameAuth.isEnabled = false
        }
        realnameAuth.setOnClickListener {
            hostImpl.showRealnameAuth(true)
        }

        bindMobile.setOnClickListener {
            // The click reads mAction as it stands when tapped, which is the value from the latest
            // onViewCreated.
            hostImpl.showBindMobileFragment(mAction)
        }

        view.findViewById<View>(R.id.alter_password).setOnClickListener {
            hostImpl.showAlterPasswordFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This is set here rather than in onViewCreated, as in the other centre pages.
        hostImpl.setCenterTitle(R.string.features_account_safe)
    }
}
