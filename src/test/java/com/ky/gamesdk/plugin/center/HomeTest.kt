package com.ky.gamesdk.plugin.center

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.config.GameConfig
import com.ky.gamesdk.plugin.base.config.GameConfigLoader
import com.ky.gamesdk.plugin.base.config.ServiceConfig
import com.ky.gamesdk.plugin.center.bill.BillFragment
import com.ky.gamesdk.plugin.center.gift.GiftsActivity
import com.ky.gamesdk.plugin.center.message.MessagesFragment
import com.ky.gamesdk.util.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The user center's home, its settings, switching account, about us and contact service.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @get:Rule
    val host = GameHost()

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as false.
     */
    private fun UserCenterActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun homeShowsThePlayerAndWhatTheServerSays() {
        val activity = launchUserCenter(0)
        // gift_red_flag is 1 while a gift of the game is not taken
        waitUntil { activity.visible(R.id.gifts_badge) }
        assertEquals("用户中心", activity.text(R.id.abc_title))
        assertEquals("账号：player10001", activity.text(R.id.account))
        assertEquals("SDK版本：1.0.4", activity.text(R.id.sdk_version))
        val mobile = activity.findViewById<android.widget.TextView>(R.id.mobile_num).text as Spanned
        assertEquals("手机：绑定手机领礼包", mobile.toString())
        val red = mobile.getSpans(0, mobile.length, ForegroundColorSpan::class.java).single()
        assertEquals(Color.RED, red.foregroundColor)
        // The red span starts at 3, just after "手机：", so only "绑定手机领礼包" is red.
        assertEquals(3, mobile.getSpanStart(red))
        assertTrue(activity.visible(R.id.message_badge))
        assertTrue(activity.visible(R.id.security_badge))
        assertTrue(activity.visible(R.id.contact_service))
        val avatar = activity.findViewById<ImageView>(R.id.avatar)
        // The wait ends once the avatar's drawable is no longer a GradientDrawable.
        waitUntil { avatar.drawable !is GradientDrawable }
    }

    @Test
    fun mobileLineBadgesAndContactFollowTheProfileAndTheConfig() {
        // This setup has no unread messages, a service config whose first value is 0, and no auth
        // gift config.
        PluginCache.userProfile.unread = 0
        GameConfigLoader.gameConfig = GameConfig(ServiceConfig(0, "客服电话", "400"), null)
        var activity = launchUserCenter(0)
        assertEquals("手机：绑定手机", activity.text(R.id.mobile_num))
        assertFalse(activity.visible(R.id.message_badge))
        assertFalse(activity.visible(R.id.security_badge))
        // Contact service is hidden as INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.contact_service).visibility)

        PluginCache.userProfile.mobile = "13812345678"
        GameConfigLoader.gameConfig = GameConfig(ServiceConfig(1, "客服电话", "400"), com.ky.gamesdk.plugin.base.config.AuthGiftConfig(true))
        activity = launchUserCenter(0)
        // The number is masked to its first three and last four digits: 13812345678 becomes
        // 138****5678.
        assertEquals("手机：138****5678", activity.text(R.id.mobile_num))
        // a gift is configured and real-name authentication is still missing
        assertTrue(activity.visible(R.id.security_badge))
        PluginCache.userProfile.isRealnameAuth = true
        activity = launchUserCenter(0)
        // Once real-name authentication is set, the security badge goes away.
        assertFalse(activity.visible(R.id.security_badge))
    }

    @Test
    fun avatarAndMobileLinesOpenWhatIsMissing() {
        val activity = launchUserCenter(0)
        activity.click(R.id.avatar)
        // Without real-name authentication the avatar opens that screen. With no mobile bound, the
        // mobile line opens binding.
        assertTrue(activity.screen is RealNameAuthFragment)
        activity.onBackPressed()
        activity.click(R.id.mobile_num)
        assertTrue(activity.screen is BindOrAlterMobileFragment)
        activity.onBackPressed()

        PluginCache.userProfile.isRealnameAuth = true
        val authenticated = launchUserCenter(0)
        authenticated.click(R.id.avatar)
        // Once authenticated, the avatar click leaves the home screen in place.
        assertTrue(authenticated.screen is UserCenterFragment)
    }

    @Test
    fun eachEntryOpensItsScreenAndBackReturns() {
        val activity = launchUserCenter(0)
        val entries = mapOf(
            R.id.messages to MessagesFragment::class.java,
            R.id.user_profile to UserProfileFragment::class.java,
            R.id.account_safe to AccountSecurityFragment::class.java,
            R.id.bill to BillFragment::class.java,
            R.id.about_us to AboutUsFragment::class.java,
            R.id.contact_service to ContactServiceFragment::class.java
        )
        // Each entry opens its own fragment in the same activity, and abc_back returns home with
        // the title restored.
        for ((entry, screen) in entries) {
            activity.click(entry)
            assertEquals(screen, activity.screen!!.javaClass)
            activity.click(R.id.abc_back)
            assertTrue(activity.screen is UserCenterFragment)
            assertEquals("用户中心", activity.text(R.id.abc_title))
        }
        activity.click(R.id.gifts)
        // Gifts opens a separate activity and leaves the user center running.
        openStarted(GiftsActivity::class.java)
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        // Back on the home screen finishes the activity, and so does back_to_game.
        assertTrue(activity.isFinishing)
        val another = launchUserCenter(0)
        another.click(R.id.back_to_game)
        assertTrue(another.isFinishing)
    }

    @Test
    fun settingsRowsFlipStoreAndTellTheGame() {
        val activity = launchUserCenter(0)
        // After one click on each row, auto-login reads unchecked and the floater flag is false.
        activity.click(R.id.auto_login_toggle)
        activity.click(R.id.floater_toggle)
        assertFalse(activity.findViewById<CheckBox>(R.id.auto_login_cb).isChecked)
        // The default is true, so false here can only be the stored value.
        assertFalse(Preferences.getBoolean("FLOATER_ENABLED", true))
        // Only the floater row tells the game.
        assertEquals(listOf("floater toggled"), host.events)

        val reopened = launchUserCenter(0)
        assertFalse(reopened.findViewById<CheckBox>(R.id.auto_login_cb).isChecked)
        assertFalse(reopened.findViewById<CheckBox>(R.id.floater_cb).isChecked)
        reopened.click(R.id.floater_toggle)
        // With a default of false, true proves the second click stored the new value.
        assertTrue(Preferences.getBoolean("FLOATER_ENABLED", false))
    }

    @Test
    fun switchingAccountReportsPlayTimeAndLogsOut() {
        val activity = launchUserCenter(0)
        activity.click(R.id.switch_account)
        var dialog = ShadowDialog.getLatestDialog()
        // Cancel dismisses the dialog and keeps the player signed in.
        dialog.findViewById<View>(R.id.abc_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
        assertTrue(PluginCache.userProfileOrNull != null)

        activity.click(R.id.switch_account)
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.abc_exit).performClick()
        // Exit clears the profile, tells the game and finishes the activity at once.
        assertNull(PluginCache.userProfileOrNull)
        assertEquals(listOf("logged out"), host.events)
        assertTrue(activity.isFinishing)
        // The play time reaches the server later, so the test waits for it in the server's output
        // for player 10001.
        waitUntil { host.serverLines.any { it.startsWith("play time of 10001:") } }
    }

    @Test
    fun aboutUsShowsTheSdkAndOffersSwitchingAccount() {
        val activity = launchUserCenter(0)
        activity.click(R.id.about_us)
        assertEquals("关于我们", activity.text(R.id.abc_title))
        assertEquals("1.0.4", activity.text(R.id.sdk_version))
        assertEquals("2021-06-18", activity.text(R.id.sdk_release_date))
        activity.click(R.id.switch_account)
        // Switching account from about us opens the same confirmation dialog, known by its exit
        // button.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.abc_exit) != null)
    }

    @Test
    fun contactServiceCopiesTheNumber() {
        val activity = launchUserCenter(0)
        activity.click(R.id.contact_service)
        // The title joins the config's label and number.
        assertEquals("客服电话：400-800-1234", activity.text(R.id.service_title))
        activity.click(R.id.service_title)
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Clicking the title copies only the number.
        assertEquals("400-800-1234", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制到剪贴板", latestToast())
    }
}
