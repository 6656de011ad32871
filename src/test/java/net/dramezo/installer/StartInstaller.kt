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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// The start (README): runs the installer on Robolectric with the stand-ins, waits for the store
// screen, presses what -Dclicks names (BACK is the back key), prints the screen's text and writes
// target/screen.png. -Dinstalled=package:versionCode,... installs packages first (the host's
// part); -Daccount=none leaves the account app out. Not part of the normal test run.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartInstaller {
    @get:Rule
    val compose = composeRule()

    @Test
    fun start() {
        val host = Host()
        if (System.getProperty("account") != "none") host.installAccountApp()
        System.getProperty("installed")?.split(",")?.forEach {
            host.installPackage(it.substringBefore(":"), it.substringAfter(":").toLong())
        }
        host.store.start()
        val scenario = host.start()
        compose.waitUntil(10_000) { compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        System.getProperty("clicks")?.split(",")?.forEach { label ->
            if (label == "BACK") pressBackUnconditionally() else {
                compose.waitUntil(10_000) { compose.onAllNodes(hasText(label)).fetchSemanticsNodes().isNotEmpty() }
                compose.onAllNodes(hasText(label).and(hasClickAction()))[0].performClick()
            }
            Thread.sleep(500)  // lets the store's worker thread answer
            compose.waitForIdle()
        }
        println(compose.onRoot().printToString())
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        host.stop()
    }
}
