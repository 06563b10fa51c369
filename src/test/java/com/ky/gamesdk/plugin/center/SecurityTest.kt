package com.ky.gamesdk.plugin.center

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.config.GameConfigLoader
import com.ky.gamesdk.plugin.base.data.AccountRepository
import com.ky.gamesdk.plugin.center.gift.GiftsActivity
import com.ky.gamesdk.plugin.center.internal.httpApi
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
import java.time.Duration
import java.time.LocalDate
import java.time.Period

/**
 * Account security, binding and changing a mobile, real-name authentication, changing the password
 * and the gift list's redirect to them.
 */
@RunWith(RobolectricTestRunner::class)
class SecurityTest {

    @get:Rule
    val host = GameHost()

    private val mobile = "13812345678"
    private val validId = "11010519491231002X"

    /**
     * Binds through the API with the code the host issued, then mirrors the number into the cache,
     * so a test starts already bound.
     */
    private fun bindOnServer(number: String) {
        httpApi.smsCode(number, "bind").execute()
        httpApi.bindMobile(number, host.smsCode(number, "bind")).execute()
        PluginCache.userProfile.mobile = number
    }

    private fun submitAndWaitFor(activity: UserCenterActivity, toast: String) {
        activity.click(R.id.abc_submit)
        waitUntil { latestToast() == toast }
    }

    /** Waits for the logout, then a while longer, so that a second one would be seen too. */
    private fun assertLoggedOutOnce() {
        waitUntil { host.events.isNotEmpty() }
        // 200 ms of real time gives a second background logout a chance to arrive, and the idle
        // then runs whatever it posted.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("logged out"), host.events)
    }

    @Test
    fun accountSecurityShowsTheStatesAndOpensEachEntry() {
        var activity = launchUserCenter(0)
        activity.click(R.id.account_safe)
        val mobileState = activity.findViewById<TextView>(R.id.mobile_bind_state)
        val authState = activity.findViewById<TextView>(R.id.realname_auth_state)
        assertEquals("绑定领礼包", mobileState.text.toString())
        // Red marks a state not yet done; done states turn #999999.
        assertEquals(Color.RED, mobileState.currentTextColor)
        assertEquals("认证领礼包", authState.text.toString())
        assertEquals(Color.RED, authState.currentTextColor)
        val entries = mapOf(
            R.id.start_bind_or_alter_mobile to "绑定手机",
            R.id.start_realname_auth to "实名认证",
            R.id.alter_password to "修改密码"
        )
        for ((entry, title) in entries) {
            activity.click(entry)
            assertEquals(title, activity.text(R.id.abc_title))
            activity.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
        }

        PluginCache.userProfile.mobile = mobile
        PluginCache.userProfile.isRealnameAuth = true
        GameConfigLoader.gameConfig = null
        activity = launchUserCenter(0)
        activity.click(R.id.account_safe)
        assertEquals("已绑定", activity.text(R.id.mobile_bind_state))
        assertEquals(Color.parseColor("#999999"), activity.findViewById<TextView>(R.id.realname_auth_state).currentTextColor)
        assertEquals("已认证", activity.text(R.id.realname_auth_state))
        // Authentication cannot be opened again once done, while the mobile entry stays open for
        // changing the number.
        assertFalse(activity.findViewById<View>(R.id.start_realname_auth).isEnabled)
        activity.click(R.id.start_bind_or_alter_mobile)
        assertEquals("更换手机", activity.text(R.id.abc_title))
    }

    @Test
    fun bindMobileRefusesBadInputBeforeAnyRequest() {
        val activity = launchUserCenter(UserCenterActivity.ACTION_BIND_MOBILE)
        activity.click(R.id.get_sms_code)
        assertEquals("请输入手机号码", latestToast())
        activity.type(R.id.edit_mobile, "1381234567")
        activity.click(R.id.abc_submit)
        assertEquals("手机号码格式不正确", latestToast())
        activity.type(R.id.edit_mobile, mobile)
        activity.click(R.id.abc_submit)
        assertEquals("请输入验证码", latestToast())
        // The server logs each SMS request; none means every refusal happened before any request.
        assertTrue(host.serverLines.none { it.startsWith("SMS") })
    }

    @Test
    fun bindMobileCountsDownRefusesAWrongCodeAndOpensTheGifts() {
        val activity = launchUserCenter(UserCenterActivity.ACTION_BIND_MOBILE)
        activity.type(R.id.edit_mobile, mobile)
        activity.click(R.id.get_sms_code)
        waitUntil { latestToast() == "短信发送成功，请及时查收。" }
        val button = activity.findViewById<TextView>(R.id.get_sms_code)
        assertFalse(button.isEnabled)
        assertTrue(button.text.matches(Regex("\\d+s后获取")))
        // 61 seconds is past the countdown, after which the button is usable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(button.isEnabled)
        assertEquals("获取验证码", button.text.toString())

        val code = host.smsCode(mobile, "bind")
        // Picks a code that surely differs from the issued one.
        activity.type(R.id.edit_sms_code, if (code == "000000") "111111" else "000000")
        submitAndWaitFor(activity, "验证码错误")
        assertFalse(activity.isFinishing)
        activity.type(R.id.edit_sms_code, code)
        submitAndWaitFor(activity, "绑定手机成功")
        assertEquals(mobile, PluginCache.userProfile.mobile)
        // Only the floater is notified after binding; no logout or other event.
        assertEquals(listOf("floater updated"), host.events)
        openStarted(GiftsActivity::class.java)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bindMobileWithoutAGiftGoesBackToHomeWhichShowsTheNumber() {
        // Without a game config there is no gift to open after binding, so the home screen comes
        // back instead.
        GameConfigLoader.gameConfig = null
        val activity = launchUserCenter(0)
        activity.click(R.id.mobile_num)
        activity.type(R.id.edit_mobile, mobile)
        activity.click(R.id.get_sms_code)
        activity.type(R.id.edit_sms_code, host.smsCode(mobile, "bind"))
        submitAndWaitFor(activity, "绑定手机成功")
        assertTrue(activity.screen is UserCenterFragment)
        // The middle four digits of the bound number are masked.
        assertEquals("手机：138****5678", activity.text(R.id.mobile_num))
    }

    @Test
    fun changingTheMobileSendsTheCodeToTheBoundNumber() {
        bindOnServer(mobile)
        val activity = launchUserCenter(0)
        activity.click(R.id.account_safe)
        activity.click(R.id.start_bind_or_alter_mobile)
        assertEquals(mobile, activity.text(R.id.mobile_bind_state))
        activity.type(R.id.edit_mobile, "13987654321")
        activity.click(R.id.get_sms_code)
        // The change code goes to the bound number, for the purpose "changemobile", not to the new
        // number.
        activity.type(R.id.edit_sms_code, host.smsCode(mobile, "changemobile"))
        submitAndWaitFor(activity, "修改手机成功")
        assertEquals("13987654321", PluginCache.userProfile.mobile)
        assertTrue(activity.screen is AccountSecurityFragment)
    }

    @Test
    fun realnameAuthRefusesInOrderThenAuthenticates() {
        val activity = launchUserCenter(UserCenterActivity.ACTION_REALNAME_AUTH)
        activity.click(R.id.abc_submit)
        assertEquals("请输入真实姓名", latestToast())
        activity.type(R.id.edit_realname, "张三")
        activity.click(R.id.abc_submit)
        assertEquals("请输入身份证号码", latestToast())
        // Same as the valid ID but for the last character, so it fails the ID check.
        activity.type(R.id.edit_id, "110105194912310021")
        activity.click(R.id.abc_submit)
        assertEquals("请输入有效的身份证号码", latestToast())
        activity.type(R.id.edit_id, validId)
        submitAndWaitFor(activity, "认证成功")
        // The age comes from the birth date 1949-12-31 inside the ID, counted up to today.
        val age = Period.between(LocalDate.of(1949, 12, 31), LocalDate.now()).years
        assertTrue(PluginCache.userProfile.isRealnameAuth)
        assertEquals(age, PluginCache.userProfile.age)
        // Authentication is reported to the game before the floater update.
        assertEquals(listOf("real-name authenticated, age $age", "floater updated"), host.events)
        openStarted(GiftsActivity::class.java)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun realnameAuthWithoutAGiftGoesBack() {
        GameConfigLoader.gameConfig = null
        val activity = launchUserCenter(0)
        activity.click(R.id.avatar)
        activity.type(R.id.edit_realname, "张三")
        activity.type(R.id.edit_id, validId)
        submitAndWaitFor(activity, "认证成功")
        assertTrue(activity.screen is UserCenterFragment)
    }

    @Test
    fun changingThePasswordChecksTheFormThenClearsTheSavedAccountAndLogsOutOnce() {
        val db = AccountRepository.instance.writableDatabase
        db.execSQL("INSERT OR REPLACE INTO account (user_id, username, password) VALUES (?, ?, ?)", arrayOf("10001", "player10001", "saved"))
        // A login record, so that its removal can be checked.
        db.execSQL("INSERT INTO login_record (user_id, login_time) VALUES (?, ?)", arrayOf("10001", 1))
        val activity = launchUserCenter(0)
        activity.click(R.id.account_safe)
        activity.click(R.id.alter_password)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.alter_of_old_pwd_frame).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.alter_of_mobile_frame).visibility)
        activity.click(R.id.abc_submit)
        assertEquals("旧密码不能为空", latestToast())
        // The form is checked in order: old password, new length, confirmation. Only after that
        // does "wrong1" reach the server.
        activity.type(R.id.edit_old_password, "wrong1")
        activity.type(R.id.edit_new_password, "abc12")
        activity.click(R.id.abc_submit)
        assertEquals("新密码不得小于6位", latestToast())
        activity.type(R.id.edit_new_password, "abc123")
        activity.type(R.id.edit_new_password_confirm, "abc124")
        activity.click(R.id.abc_submit)
        assertEquals("两次新密码输入不一致", latestToast())
        activity.type(R.id.edit_new_password_confirm, "abc123")
        submitAndWaitFor(activity, "旧密码错误")
        assertFalse(activity.isFinishing)

        activity.type(R.id.edit_old_password, host.player.getValue("password"))
        submitAndWaitFor(activity, "密码修改成功，请重新登录。")
        assertLoggedOutOnce()
        assertTrue(activity.isFinishing)
        // A successful change drops the cached profile, nulls the saved password and deletes every
        // login record.
        assertNull(PluginCache.userProfileOrNull)
        db.rawQuery("SELECT password FROM account WHERE user_id = ?", arrayOf("10001")).use {
            it.moveToFirst()
            assertTrue(it.isNull(0))
        }
        db.rawQuery("SELECT COUNT(*) FROM login_record", null).use {
            it.moveToFirst()
            assertEquals(0, it.getInt(0))
        }
    }

    @Test
    fun aFirstChangeOfANewPlayerTakesNoOldPasswordAndChangesTheServersPassword() {
        // The host is restarted with a newly registered player and signed in again.
        host.stopServer()
        host.startServer("new")
        host.signIn()
        val activity = launchUserCenter(0)
        // firstAlterPassword is learnt after launch, so the test waits before opening the form.
        waitUntil { PluginCache.firstAlterPassword }
        activity.click(R.id.account_safe)
        activity.click(R.id.alter_password)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.edit_old_password).visibility)
        activity.type(R.id.edit_new_password, "abc123")
        activity.type(R.id.edit_new_password_confirm, "abc123")
        submitAndWaitFor(activity, "密码修改成功，请重新登录。")
        assertLoggedOutOnce()

        host.signIn()
        // The server now refuses the old password and accepts abc123, so the change reached it.
        assertEquals("旧密码错误", httpApi.alterPwdOfOldPwd(host.player.getValue("password"), "xyz789").execute().body()!!.message)
        assertEquals(0, httpApi.alterPwdOfOldPwd("abc123", "xyz789").execute().body()!!.code)
    }

    @Test
    fun changingThePasswordBySmsCode() {
        bindOnServer(mobile)
        val activity = launchUserCenter(0)
        activity.click(R.id.account_safe)
        activity.click(R.id.alter_password)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.alter_of_mobile_frame).visibility)
        // The bound number is filled in from the profile.
        assertEquals(mobile, activity.text(R.id.edit_mobile))
        activity.click(R.id.get_sms_code)
        val code = host.smsCode(mobile, "editpwd")
        activity.type(R.id.edit_new_password2, "abc123")
        activity.type(R.id.edit_sms_code, if (code == "000000") "111111" else "000000")
        submitAndWaitFor(activity, "验证码错误")
        activity.type(R.id.edit_sms_code, code)
        submitAndWaitFor(activity, "密码修改成功，请重新登录。")
        waitUntil { host.events == listOf("logged out") }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun takingAGiftThatNeedsAMobileOrAuthenticationOpensThatScreenInstead() {
        val center = launchUserCenter(0)
        center.click(R.id.gifts)
        var gifts = openStarted(GiftsActivity::class.java)
        waitUntil { gifts.listView()?.adapter != null }
        // Row 1 needs a bound mobile. Taking it closes both the center and the gift list.
        gifts.listView()!!.rows()[1].findViewById<View>(R.id.gift_get).performClick()
        assertTrue(center.isFinishing)
        assertTrue(gifts.isFinishing)
        assertEquals(UserCenterActivity.ACTION_BIND_MOBILE, bindOpened().intent.getIntExtra("ACTION", 0))

        GiftsActivity.starter(center)
        gifts = openStarted(GiftsActivity::class.java)
        waitUntil { gifts.listView()?.adapter != null }
        // Row 2 needs real-name authentication.
        gifts.listView()!!.rows()[2].findViewById<View>(R.id.gift_get).performClick()
        assertTrue(gifts.isFinishing)
        assertTrue(bindOpened().screen is RealNameAuthFragment)
    }

    private fun bindOpened(): UserCenterActivity {
        // The intent is peeked rather than consumed, so openStarted can still build it.
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
        // Only the NEW_TASK bit is checked; other flags may be set too.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        return openStarted(UserCenterActivity::class.java)
    }
}
