package com.ky.gamesdk.plugin.center

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start: plays the game's part (GameHost: the account server's stand-in and what the game hands
 * the plug-in after sign-in), opens the user center with the action given as -Daction (none, 34 or
 * 51), prints the texts of the screen that opens and saves it as a PNG. -Dplayer=new signs in a newly
 * registered player.
 *
 *   mvn -q test -Dtest=StartExample -Daction=34
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartExample {

    @get:Rule
    val host = GameHost(System.getProperty("player"))

    @Test
    fun start() {
        // A missing or non-numeric action falls back to 0, the plain user center.
        val action = System.getProperty("action")?.toIntOrNull() ?: 0
        val activity = launchUserCenter(action)
        val root = activity.window.decorView
        // One bitmap is sized from the decor view and redrawn every frame.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // What the screen asks the server for arrives meanwhile; frames are drawn as on a screen, so
        // that its animations run.
        repeat(60) {
            // Sixty rounds of 50 ms looper time plus 50 ms real sleep, about six seconds in all,
            // so background responses can land.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            root.draw(Canvas(bitmap))
            Thread.sleep(50)
        }
        println("---- the screen of action $action ----")
        printTexts(root)
        val png = File("target/user-center-$action.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- saved as ${png.absolutePath} ----")
    }

    private fun printTexts(view: View) {
        // Hidden views and everything under them are skipped.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            // An empty text falls back to the hint.
            val text = view.text.ifEmpty { view.hint ?: "" }
            if (text.isNotEmpty()) println(text)
        } else if (view !is ViewGroup && view.id != View.NO_ID) {
            // a picture or a badge
            println("[" + view.resources.getResourceEntryName(view.id) + "]")
        }
        // Children are visited in order, so the output follows the layout.
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
