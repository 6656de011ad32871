/*
 * Takes its setup from system properties. account=none leaves the provider out, and installed
 * lists name:versionCode pairs. steps is comma-separated: BACK, status:<code> and
 * added:<name>:<versionCode> act on the host, and any other step is clicked as text. After the
 * steps it prints the semantics tree, any activity the app started, and whether MainActivity is
 * finishing.
 */
package net.dramezo.installer

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.espresso.Espresso.pressBackUnconditionally
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// The start (README): runs the installer on Robolectric with the stand-ins, waits for the store
// screen, takes the README's steps, prints the screen's text and writes target/screen.png.
// Not part of the normal test run.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartInstaller : HostTest() {
    @Test
    fun start() {
        if (System.getProperty("account") != "none") host.installAccountApp()
        System.getProperty("installed")?.split(",")?.forEach {
            host.installPackage(it.substringBefore(":"), it.substringAfter(":").toLong())
        }
        host.store.start()
        val scenario = host.start()
        // Waits until any clickable node exists, the sign that the first screen is drawn.
        compose.waitUntil(10_000) { compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        System.getProperty("steps")?.split(",")?.forEach { step ->
            val (kind, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (kind) {
                "BACK" -> pressBackUnconditionally()
                "status" -> host.reportInstall(arg.toInt())
                "added" -> host.installPackage(arg.substringBefore(":"), arg.substringAfter(":").toLong(), true)
                else -> {
                    // Text steps use the whole step, colon included, and click the first matching
                    // node that also has a click action.
                    compose.waitUntil(10_000) { compose.onAllNodes(hasText(step)).fetchSemanticsNodes().isNotEmpty() }
                    compose.onAllNodes(hasText(step).and(hasClickAction()))[0].performClick()
                }
            }
            settle()
        }
        settle()  // and the icon load
        println(compose.onRoot().printToString())
        // nextStartedActivity also removes the activity from Robolectric's queue.
        shadowOf(host.app).nextStartedActivity?.let { println("Started: ${it.component ?: it}") }
        scenario.onActivity { if (it.isFinishing) println("MainActivity is finishing") }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // Draws the decor view at its own size. GraphicsMode NATIVE is what gives real pixels
            // here.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    // Lets the store's worker thread (which polls each second) answer, and the screen follow
    private fun settle() = repeat(40) {
        // The real sleeps let the worker thread run, and each frame plus idle lets the test
        // dispatcher run what it queued. 40 × 50 ms gives about 2 s per settle, or two of the
        // worker's one-second polls.
        Thread.sleep(50)
        compose.mainClock.advanceTimeByFrame()
        compose.waitForIdle()
    }
}
