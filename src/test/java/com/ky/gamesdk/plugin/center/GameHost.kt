package com.ky.gamesdk.plugin.center

import android.app.Activity
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.PluginHostCompat
import com.ky.gamesdk.plugin.base.UserProfile
import com.ky.gamesdk.plugin.base.config.AuthGiftConfig
import com.ky.gamesdk.plugin.base.config.GameConfig
import com.ky.gamesdk.plugin.base.config.GameConfigLoader
import com.ky.gamesdk.plugin.base.config.ServiceConfig
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.tools.ToolProvider

/**
 * The game's part, as a host program plays it: starts the account server's stand-in (stubs/) on
 * 127.0.0.1, then hands the plug-in what the game would after sign-in. What the plug-in tells the
 * game is printed and kept in events. The kind of player, "new" for a newly registered account, goes
 * to the stand-in as it is.
 */
class GameHost(private val kind: String? = null) : ExternalResource() {

    companion object {
        const val APP_ID = 1001
        const val APP_KEY = "ky-demo-app-key"

        /** One port a JVM: the plug-in builds its HTTP service once, on the first base URL. */
        val port: Int
            get() = System.getProperty("ky.server.port")?.toInt()
                ?: ServerSocket(0).use { it.localPort }.also { System.setProperty("ky.server.port", "$it") }

        /**
         * This path is relative to the working directory, like stubs/AccountServer.java.
         */
        private val stubClasses = File("target/stubs")
    }

    val events = CopyOnWriteArrayList<String>()
    val serverLines = CopyOnWriteArrayList<String>()
    val player = mutableMapOf<String, String>()
    private val smsCodes = ConcurrentHashMap<String, String>()
    private var server: Process? = null

    override fun before() {
        // The server comes first because signIn reads the player map, which is filled only when
        // the server prints its "signed in:" line.
        startServer(kind)
        signIn()
        PluginHostCompat.context = RuntimeEnvironment.getApplication()
        PluginHostCompat.appId = APP_ID
        PluginHostCompat.appKey = APP_KEY
        PluginHostCompat.baseUrl = "http://127.0.0.1:$port/"
        PluginHostCompat.host = object : PluginHostCompat.Host {
            override fun toggleFloater() = tell("floater toggled")
            override fun updateFloater() = tell("floater updated")
            override fun onRealnameAuthSuccess(age: Int, flag: Boolean) = tell("real-name authenticated, age $age")
            override fun onLogout() = tell("logged out")
        }
        // Set before any test opens a screen, so every test starts from the same config and flags.
        PluginCache.firstAlterPassword = false
        GameConfigLoader.gameConfig = GameConfig(ServiceConfig(1, "客服电话", "400-800-1234"), AuthGiftConfig(true))
    }

    /** The player the server has signed in, as the game hands it to the plug-in. */
    fun signIn() {
        PluginCache.userProfileOrNull = UserProfile(
            player.getValue("userid"), player.getValue("sessionid"), player.getValue("username"),
            nickname = player["nickname"], avatar = player["avatar"], unread = player.getValue("unread").toInt()
        )
    }

    override fun after() = stopServer()

    private fun tell(event: String) {
        println("game: $event")
        events.add(event)
    }

    fun startServer(kind: String? = null) {
        // The stubs are compiled once per JVM. Later servers reuse the classes.
        if (System.getProperty("ky.stubs.compiled") == null) {
            stubClasses.mkdirs()
            ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", stubClasses.path, "stubs/AccountServer.java")
            System.setProperty("ky.stubs.compiled", "yes")
        }
        val java = File(System.getProperty("java.home"), "bin/java").path
        // listOfNotNull drops kind when it is null, so the server gets no extra argument.
        val process = ProcessBuilder(listOfNotNull(java, "-cp", stubClasses.path, "AccountServer", "$port", APP_KEY, kind))
            .redirectErrorStream(true).start()
        server = process
        val lines = LinkedBlockingQueue<String>()
        // This is a daemon thread so it never keeps the JVM alive. runCatching absorbs the error
        // when the stream closes as the process is destroyed.
        Thread {
            runCatching { process.inputStream.bufferedReader().forEachLine { line ->
                println("server: $line")
                // For example, the line "SMS to 13800000000 (x): 1234" stores "1234" under
                // "13800000000/x". A later code for the same key replaces the earlier one.
                Regex("SMS to (\\d+) \\((\\w+)\\): (\\d+)").find(line)?.let { smsCodes[it.groupValues[1] + "/" + it.groupValues[2]] = it.groupValues[3] }
                serverLines.add(line)
                lines.add(line)
            } }
        }.apply { isDaemon = true }.start()
        // Each line must arrive within 20 seconds. If the process dies before printing "signed
        // in:", poll times out and the start fails.
        while (true) {
            val line = lines.poll(20, TimeUnit.SECONDS) ?: throw IllegalStateException("the account server did not start")
            if (line.startsWith("signed in:")) {
                // Fields are "key=value" pairs separated by spaces, so no value may contain a
                // space. A token with no '=' is stored as both key and value.
                line.removePrefix("signed in:").trim().split(" ").forEach { player[it.substringBefore('=')] = it.substringAfter('=') }
                return
            }
        }
    }

    fun stopServer() {
        server?.destroy()
        // waitFor keeps the port from still being bound when the next server starts on it.
        server?.waitFor()
    }

    /** The last code the server sent to mobile for type, as the player reads it off the SMS. */
    fun smsCode(mobile: String, type: String): String {
        waitUntil { smsCodes.containsKey("$mobile/$type") }
        return smsCodes.getValue("$mobile/$type")
    }
}

/**
 * Runs the main looper until done() holds, as the app's callbacks arrive from the network.
 */
fun waitUntil(timeoutMillis: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    // Each pass runs the main looper, so callbacks posted from network threads get delivered.
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    // This last idle runs any work posted by the callback that made done() true.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Builds the activity the app last asked to start, as Android would, and checks its class.
 */
fun <T : Activity> openStarted(cls: Class<T>): T {
    // nextStartedActivity removes the intent it returns. A second call therefore sees the next
    // start, or null.
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(cls.name, intent.component?.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/**
 * Opens the user center as the game does, with a launch action (0: none).
 */
fun launchUserCenter(action: Int): UserCenterActivity {
    UserCenterActivity.starter(RuntimeEnvironment.getApplication(), action)
    return openStarted(UserCenterActivity::class.java).also { shadowOf(Looper.getMainLooper()).idle() }
}

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

val UserCenterActivity.screen: Fragment?
    get() = supportFragmentManager.findFragmentById(R.id.container)

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

/**
 * Lays the list out tall enough for every row, as a user scrolls through it, and gives its rows.
 */
fun ListView.rows(): List<View> {
    // A ListView creates views only for rows that fit. The height cap of 20000 px lets every row
    // become a child.
    measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 720, measuredHeight)
    return (0 until childCount).map { getChildAt(it) }
}

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

/**
 * The shown list of the activity's screen.
 */
fun Activity.listView(): ListView? {
    // Invisible subtrees are skipped, so a list hidden behind an empty or error state is not
    // found.
    fun find(view: View): ListView? = when {
        view.visibility != View.VISIBLE -> null
        view is ListView -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    return find(window.decorView)
}
