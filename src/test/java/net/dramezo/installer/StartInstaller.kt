package net.dramezo.installer

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// The start (README): runs the installer on Robolectric with the stand-ins, waits for the store
// screen, prints its text and writes target/screen.png. Not part of the normal test run.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class StartInstaller {
    @get:Rule
    val compose = composeRule()

    @Test
    fun start() {
        val host = Host()
        host.installAccountApp()
        host.store.start()
        val scenario = host.start()
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText(host.app.getString(R.string.data_error)).or(hasText("Install").or(hasText("Open").or(hasText("Update"))))).fetchSemanticsNodes().isNotEmpty()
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
