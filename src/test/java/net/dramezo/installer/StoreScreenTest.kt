/*
 * Tests what the store screen shows for each mix of catalogue and installed packages, serving
 * stubs/store unless a test swaps in a catalogue copy. Order matters. installPackage before
 * host.start() sets what is installed at load, while announce = true after start exercises the
 * broadcast path. Starting the server after the host leaves the store unreachable for the first
 * load.
 */
package net.dramezo.installer

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso.pressBackUnconditionally
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreScreenTest : HostTest() {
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
        // The host starts before the server, so the first load fails, and retry reloads once the
        // server is up.
        host.start()
        waitFor(text(R.string.data_error))
        host.store.start()
        compose.onNodeWithText(text(R.string.btn_retry)).performClick()
        waitFor("Welcome to the Dramezo store")
    }

    @Test
    fun olderInstalledPlayerGetsUpdateWithItsNameNotesAndIcon() {
        // 1050 is below the catalogue's 1060, so the player is offered as an update.
        host.installPackage("net.dramezo.videoplayer", 1050)
        host.store.start()
        host.start()
        waitFor(text(R.string.app_has_update))
        compose.onNodeWithText("Dramezo Video Player 1.6.0").assertExists()
        compose.onNodeWithText("Plays films and series from your media servers.").assertExists()
        compose.onNodeWithText(text(R.string.btn_update)).assertExists()
        // The icon may be fetched after the text appears, so the test waits for the server to have
        // served it.
        compose.waitUntil(10_000) { "videoplayer.png" in host.store.served }
    }

    @Test
    fun currentPlayerBelow1060IsOpenedWithoutTheLicenceButton() {
        // Catalogue and installed player are both at 1050: up to date, yet below 1060, so the
        // licence key button is absent.
        host = Host(catalogue(player = 1050))
        host.installPackage("net.dramezo.videoplayer", 1050)
        host.store.start()
        host.start()
        waitFor(text(R.string.have_latest_version))
        compose.onNodeWithText(text(R.string.btn_open)).assertExists()
        compose.onNodeWithText(text(R.string.btn_license_key)).assertDoesNotExist()
    }

    @Test
    fun addedPackageIsJoinedAgainWithTheCatalogue() {
        host.store.start()
        host.start()
        waitFor(text(R.string.btn_install))
        // Announced after the screen has loaded, so the store must rejoin the installed packages
        // with the catalogue on the broadcast.
        host.installPackage("net.dramezo.videoplayer", 1060, announce = true)
        waitFor(text(R.string.have_latest_version))
        compose.onNodeWithText(text(R.string.btn_open)).assertExists()
    }

    @Test
    fun openStartsThePlayersLeanbackActivity() {
        host.installPackage("net.dramezo.videoplayer", 1060)
        host.store.start()
        host.start()
        waitFor(text(R.string.btn_open))
        compose.onNodeWithText(text(R.string.btn_open)).performClick()
        // Open starts the launcher activity that installPackage registered with the leanback
        // category.
        assertEquals("net.dramezo.videoplayer.MainActivity", shadowOf(host.app).nextStartedActivity.component?.className)
    }

    @Test
    fun backFinishesTheActivity() {
        host.store.start()
        val scenario = host.start()
        waitFor("Welcome to the Dramezo store")
        // Back on the store screen finishes MainActivity instead of being consumed.
        pressBackUnconditionally()
        compose.waitForIdle()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }
}
