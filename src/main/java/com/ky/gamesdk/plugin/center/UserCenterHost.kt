/*
 * Declares the navigation and title-bar calls that user center screens make on their host;
 * UserCenterFragment reaches it through hostImpl. It also extends LoadIndicatorView.
 */
package com.ky.gamesdk.plugin.center

import android.view.View
import com.ky.gamesdk.plugin.base.ui.LoadIndicatorView
import com.ky.gamesdk.plugin.center.internal.Message

// 用户中心
interface UserCenterHost : LoadIndicatorView {

    fun showAboutUsFragment()

    fun showAccountSecurityFragment()

    fun showAlterPasswordFragment()

    fun showBindMobileFragment(action: Int)

    fun showAlterNicknameFragment()

    fun showBillFragment()

    fun showContactServiceFragment()

    fun showMessagesFragment()

    /**
     * fromSecurity defaults to false; UserCenterFragment calls it without an argument.
     */
    fun showRealnameAuth(fromSecurity: Boolean = false)

    fun showUserProfileFragment()

    fun setCenterTitle(res: Int)

    fun setCenterTitle(title: String)

    fun addTitleBarCustomView(view: View)

    fun removeTitleBarCustomView()

    fun startGiftsActivity()

    fun showSetBirthdayFragment()

    fun showMessageDetail(message: Message)
}
