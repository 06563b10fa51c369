package com.ky.gamesdk.plugin.center

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserCenterLaunchTest {

    @get:Rule
    val host = GameHost()

    private fun UserCenterActivity.title() = findViewById<TextView>(R.id.abc_title).text.toString()

    /**
     * The fragment in R.id.container is the screen that is shown.
     */
    private fun UserCenterActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun withoutActionOpensTheUserCenter() {
        val activity = launchUserCenter(0)
        assertEquals("用户中心", activity.title())
        assertTrue(activity.shown() is UserCenterFragment)
        // The account line shows the signed-in player's username.
        assertEquals("账号：player10001", activity.findViewById<TextView>(R.id.account).text.toString())
    }

    @Test
    fun action34OpensBindMobile() {
        // Action 34 skips the home screen and goes straight to binding.
        val activity = launchUserCenter(UserCenterActivity.ACTION_BIND_MOBILE)
        assertEquals("绑定手机", activity.title())
        assertTrue(activity.shown() is BindOrAlterMobileFragment)
    }

    @Test
    fun action51OpensRealnameAuthentication() {
        val activity = launchUserCenter(UserCenterActivity.ACTION_REALNAME_AUTH)
        assertEquals("实名认证", activity.title())
        assertTrue(activity.shown() is RealNameAuthFragment)
    }
}
