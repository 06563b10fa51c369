package com.ky.gamesdk.plugin.center

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.CheckedTextView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.center.gift.GiftListFragment
import com.ky.gamesdk.plugin.center.gift.GiftsActivity
import com.ky.gamesdk.plugin.center.internal.httpApi
import com.ky.gamesdk.plugin.center.message.MessageDetailFragment
import com.ky.gamesdk.plugin.center.message.MessagesFragment
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress

/**
 * Gifts, my gifts, messages and the bill.
 */
@RunWith(RobolectricTestRunner::class)
class GiftsMessagesBillTest {

    @get:Rule
    val host = GameHost()

    /** In place of the account server, one that answers every request with json. */
    private fun serveOnly(json: String): HttpServer {
        host.stopServer()
        return HttpServer.create(InetSocketAddress("127.0.0.1", GameHost.port), 0).apply {
            createContext("/") { exchange ->
                val body = json.toByteArray()
                // Content-Length is the UTF-8 byte count, not the character count: "成功" is two
                // characters but six bytes.
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    /**
     * Lays every row out, which puts the footer on screen. It then reports an idle scroll to the
     * list's registered scroll listener, as a scroll that stops at the bottom would.
     */
    private fun ListView.scrollToEnd() {
        rows()
        shadowOf(this).onScrollListener.onScrollStateChanged(this, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
    }

    /** Scrolls to the end while the server is down, sees the page fail, then scrolls again with it back. */
    private fun ListView.failAPageThenScrollAgain() {
        host.stopServer()
        scrollToEnd()
        // The footer reads "加载失败" once the page request against the stopped server fails.
        waitUntil { rows().last().text(R.id.load_state_text) == "加载失败" }
        // The new server gets the same port, because GameHost.port is kept in a system property,
        // so the plug-in's existing HTTP service reaches it.
        host.startServer()
        host.signIn()
        scrollToEnd()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Opens GiftsActivity directly, without the user center. A non-null adapter means the first
     * list has loaded.
     */
    private fun openGifts(): GiftsActivity {
        val gifts = Robolectric.buildActivity(GiftsActivity::class.java).setup().get()
        waitUntil { gifts.listView()?.adapter != null }
        return gifts
    }

    @Test
    fun aGiftIsTakenThenItsCodeIsShownAndCopied() {
        val center = launchUserCenter(0)
        center.click(R.id.gifts)
        // The gifts entry starts a separate activity, which openStarted builds from the recorded
        // intent.
        val gifts = openStarted(GiftsActivity::class.java)
        waitUntil { gifts.listView()?.adapter != null }
        val rows = gifts.listView()!!.rows()
        assertEquals(3, rows.size)
        val first = rows[0]
        assertEquals("新手礼包", first.text(R.id.gift_title))
        assertEquals("金币x1000，体力药水x5", first.text(R.id.gift_content))
        assertEquals("剩余64%", first.text(R.id.gift_residue))
        assertEquals(64, first.findViewById<ProgressBar>(R.id.gift_residue_bar).progress)
        assertEquals("领取", first.text(R.id.gift_get))

        first.findViewById<View>(R.id.gift_get).performClick()
        // Rows are looked up afresh rather than through first, because the list may rebind its
        // views when the taken gift is shown.
        waitUntil { gifts.listView()!!.rows()[0].text(R.id.gift_get) == "查看" }
        val button = gifts.listView()!!.rows()[0].findViewById<CheckedTextView>(R.id.gift_get)
        assertTrue(button.isChecked)
        button.performClick()
        // The dialog opens on the main looper, so the looper is idled before ShadowDialog is
        // asked.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        val code = dialog.findViewById<TextView>(R.id.gift_code).text.toString()
        assertTrue(code.matches(Regex("[0-9A-F]{12}")))
        assertEquals("进入游戏后在邮箱中兑换", dialog.findViewById<TextView>(R.id.gift_usage).text.toString())
        dialog.findViewById<View>(R.id.copy_gift_code).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("礼包码已复制到剪切板", latestToast())
        dialog.findViewById<View>(R.id.abc_close).performClick()
        // The close button dismisses the dialog, and waitUntil idles until it is gone.
        waitUntil { !dialog.isShowing }
    }

    @Test
    fun theGiftBoxShowsMyGiftsAndBackReturnsToTheList() {
        // This player has taken no gift yet, so the box first shows its empty state.
        var gifts = openGifts()
        gifts.click(R.id.gift_box)
        waitUntil { gifts.findViewById<View>(R.id.empty)?.visibility == View.VISIBLE }
        gifts.onBackPressed()

        // Gifts are taken straight through the API on the test thread. Gift 103 is refused because
        // real-name authentication is missing, and 101 is taken.
        val code = httpApi.takeGift("103").execute().body()!!
        assertEquals("请先完成实名认证", code.message)
        httpApi.takeGift("101").execute()
        // A new activity is opened so that its list shows the taken gift.
        gifts = openGifts()
        gifts.click(R.id.gift_box)
        assertEquals(View.GONE, gifts.findViewById<View>(R.id.gift_box).visibility)
        // Only 101 is in the box, since 103 was refused.
        waitUntil { gifts.listView()?.adapter?.count == 1 }
        val mine = gifts.listView()!!.rows().single()
        assertEquals("查看", mine.text(R.id.gift_get))
        mine.findViewById<View>(R.id.gift_get).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("金币x1000，体力药水x5", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.gift_content).text.toString())
        ShadowDialog.getLatestDialog().dismiss()

        gifts.onBackPressed()
        // Back from the box returns to GiftListFragment and brings the box button back, instead of
        // finishing the activity.
        waitUntil { gifts.supportFragmentManager.findFragmentById(R.id.container) is GiftListFragment }
        assertTrue(gifts.findViewById<View>(R.id.gift_box).visibility == View.VISIBLE)
        assertFalse(gifts.isFinishing)
    }

    @Test
    fun aFailedGiftsLoadShowsTheErrorAndReloadLoadsAgain() {
        // The server is down before the activity exists, so the first load fails and the reload
        // button shows.
        host.stopServer()
        val gifts = Robolectric.buildActivity(GiftsActivity::class.java).setup().get()
        waitUntil { gifts.findViewById<View>(R.id.reload)?.isShown == true }
        host.startServer()
        host.signIn()
        gifts.click(R.id.reload)
        // The reload fetches the full list from the restarted server.
        waitUntil { gifts.listView()?.adapter?.count == 3 }
    }

    @Test
    fun noGiftsShowsTheEmptyState() {
        // An empty list in a code-0 answer should show the empty state.
        val server = serveOnly("""{"code":0,"message":"成功","data":{"list":[]}}""")
        try {
            val gifts = Robolectric.buildActivity(GiftsActivity::class.java).setup().get()
            waitUntil { gifts.findViewById<View>(R.id.empty)?.isShown == true }
        } finally {
            // stop(0) frees the port at once, even when the wait times out.
            server.stop(0)
        }
    }

    @Test
    fun messagesPageInReadOneAndShowItsDetail() {
        val activity = launchUserCenter(0)
        activity.click(R.id.messages)
        assertEquals("消息", activity.text(R.id.abc_title))
        waitUntil { activity.listView()?.adapter != null }
        val list = activity.listView()!!
        // The first page holds ten messages plus the footer.
        assertEquals(10, list.adapter.count - 1)
        list.failAPageThenScrollAgain()
        // The retried page brings the total to twenty. The next scroll adds the last five, and the
        // footer reports that no more data remain.
        waitUntil { list.adapter.count - 1 == 20 }
        list.scrollToEnd()
        waitUntil { list.adapter.count - 1 == 25 }
        val rows = list.rows()
        assertEquals("没有更多数据了", rows.last().text(R.id.load_state_text))
        assertEquals("系统消息1", rows[0].text(R.id.message_title))
        assertEquals(1.0f, rows[0].findViewById<View>(R.id.message_title).alpha)
        assertEquals(0.4f, rows[2].findViewById<View>(R.id.message_title).alpha)

        // Unread is set to 2 so that two reads reach zero. The first read lowers it to 1 without
        // telling the game. The second reaches 0, and only then does the game hear "floater
        // updated".
        PluginCache.userProfile.unread = 2
        list.performItemClick(rows[0], 0, 0)
        waitUntil { activity.screen is MessageDetailFragment }
        assertEquals(1, PluginCache.userProfile.unread)
        assertEquals("消息详情", activity.text(R.id.abc_title))
        val web = (activity.screen!!.view as ViewGroup).getChildAt(0) as WebView
        // onPageFinished is called by hand, and the message body is checked in the last loaded
        // URL.
        shadowOf(web).webViewClient.onPageFinished(web, "about:blank")
        assertTrue(shadowOf(web).lastLoadedUrl.contains("第1条消息的内容"))
        assertTrue(host.events.isEmpty())

        activity.onBackPressed()
        // Back shows MessagesFragment again, and the wait covers its list being set up anew.
        waitUntil { activity.screen is MessagesFragment && activity.listView()?.adapter != null }
        val again = activity.listView()!!
        again.performItemClick(again.rows()[1], 1, 1)
        waitUntil { activity.screen is MessageDetailFragment }
        assertEquals(0, PluginCache.userProfile.unread)
        assertEquals(listOf("floater updated"), host.events)
    }

    @Test
    fun theBillPagesInTwentiesWithEachStatus() {
        val activity = launchUserCenter(0)
        activity.click(R.id.bill)
        assertEquals("我的账单", activity.text(R.id.abc_title))
        waitUntil { activity.listView()?.adapter != null }
        val list = activity.listView()!!
        // Bill pages hold twenty rows. After two scrolls the total stops at 45.
        assertEquals(20, list.adapter.count - 1)
        val rows = list.rows()
        // Time is shown as yyyy-MM-dd HH:mm.
        assertTrue(rows[0].text(R.id.pay_time).matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")))
        assertEquals("300元宝", rows[0].text(R.id.pay_info))
        assertEquals("金额：30.00", rows[0].text(R.id.pay_amount))
        assertEquals("支付成功", rows[0].text(R.id.pay_status))
        // A successful payment is black. A failed one, here the fifth row, turns both status and
        // info red.
        assertEquals(Color.BLACK, rows[0].findViewById<TextView>(R.id.pay_status).currentTextColor)
        assertEquals("支付失败", rows[4].text(R.id.pay_status))
        assertEquals(Color.RED, rows[4].findViewById<TextView>(R.id.pay_status).currentTextColor)
        assertEquals(Color.RED, rows[4].findViewById<TextView>(R.id.pay_info).currentTextColor)
        list.scrollToEnd()
        waitUntil { list.adapter.count - 1 == 40 }
        list.scrollToEnd()
        waitUntil { list.adapter.count - 1 == 45 }
        assertEquals("没有更多数据了", list.rows().last().text(R.id.load_state_text))
    }

    @Test
    fun aFailedBillLoadShowsTheErrorAndReloadLoadsAgainAsAFailedPageDoesOnTheNextScroll() {
        host.stopServer()
        val activity = launchUserCenter(0)
        activity.click(R.id.bill)
        waitUntil { activity.findViewById<View>(R.id.reload)?.isShown == true }
        host.startServer()
        host.signIn()
        activity.click(R.id.reload)
        // 21 items: a first page of twenty plus the footer.
        waitUntil { activity.listView()?.adapter?.count == 21 }
        val list = activity.listView()!!
        list.failAPageThenScrollAgain()
        waitUntil { list.adapter.count - 1 == 40 }
        // "加载更多" means more pages remain after forty.
        assertEquals("加载更多", list.rows().last().text(R.id.load_state_text))
    }

    @Test
    fun aNewPlayerSeesTheEmptyBillAndMessages() {
        host.stopServer()
        host.startServer("new")
        host.signIn()
        val activity = launchUserCenter(0)
        activity.click(R.id.bill)
        waitUntil { activity.findViewById<View>(R.id.empty)?.isShown == true }
        activity.onBackPressed()
        activity.click(R.id.messages)
        waitUntil { activity.screen is MessagesFragment && activity.findViewById<View>(R.id.empty)?.isShown == true }
        // listView() finds only visible lists, so null here means the message list is not shown
        // while it is empty.
        assertTrue(activity.listView() == null)
    }
}
