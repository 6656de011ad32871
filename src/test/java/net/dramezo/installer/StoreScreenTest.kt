package net.dramezo.installer

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreScreenTest {
    @get:Rule
    val compose = composeRule()
    private val host = Host()

    @After
    fun stop() = host.stop()

    private fun text(id: Int) = host.app.getString(id)

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun loadsTheCatalogueAndOffersThePlayer() {
        host.store.start()
        host.start()
        waitFor("Welcome to the Dramezo store")
        compose.onNodeWithText("Dramezo Video Player 1.6.0").assertExists()
        compose.onNodeWithText(text(R.string.btn_install)).assertExists()
    }

    @Test
    fun unreachableStoreShowsTheErrorAndRetryLoadsIt() {
        host.start()
        waitFor(text(R.string.data_error))
        host.store.start()
        compose.onNodeWithText(text(R.string.btn_retry)).performClick()
        waitFor("Welcome to the Dramezo store")
    }
}
