/*
 * Drives installs through the store screen on Robolectric: the click, the download from the local
 * store server, the package installer session, and the status the host reports back. Each test
 * either starts the default host's server or first replaces the host with one over a catalogue
 * copy. install() returns once the session's status intent has been started, which is what
 * reportInstall later delivers.
 */
package net.dramezo.installer

import android.content.pm.PackageInstaller
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import net.dramezo.installer.store.StoreDataState
import net.dramezo.installer.store.StoreState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstallTest : HostTest() {
    // Presses the button, then waits for the installing state and the session's status intent
    private fun install(button: Int) {
        compose.onNodeWithText(text(button)).performClick()
        waitFor(text(R.string.installing))
        // The next started activity is the installer's status intent, so its presence means the
        // session was committed.
        compose.waitUntil(10_000) { shadowOf(host.app).peekNextStartedActivity() != null }
    }

    private fun sessionPackages() = host.app.packageManager.packageInstaller.allSessions.map { it.appPackageName }

    @Test
    fun newerInstallerIsOfferedAloneAndUpdatesItself() {
        // Raising the installer's versionCode in the catalogue from 1 to 2 makes the store offer
        // an update to the installer itself.
        host = Host(catalogue(installer = 2))
        host.store.start()
        host.start()
        waitFor(text(R.string.installer_has_update))
        // While the installer's own update is offered, the player is not listed.
        compose.onNodeWithText("Dramezo Video Player 1.6.0").assertDoesNotExist()
        install(R.string.btn_update)
        assertTrue("installer.apk" in host.store.served)
        assertEquals(listOf("net.dramezo.installer"), sessionPackages())
    }

    @Test
    fun installDownloadsWithProgressThenCommitsAndSuccessReturnsToTheStore() {
        host.store.start()
        val scenario = host.start()
        waitFor(text(R.string.btn_install))
        // Synchronized because, with the Unconfined dispatcher, collect resumes on whatever thread
        // emits.
        val states = Collections.synchronizedList(mutableListOf<StoreDataState>())
        val watcher = CoroutineScope(Dispatchers.Unconfined)
        scenario.onActivity { activity ->
            watcher.launch { activity.mStoreStateViewModel.storeDataState.collect { states.add(it) } }
        }
        install(R.string.btn_install)
        // Cancelled before the asserts so that no late state lands in the list while it is being
        // read.
        watcher.cancel()
        // The download must reach 100 percent at some point, and the last state seen must be
        // INSTALLING_APP.
        assertTrue(StoreDataState(StoreState.DOWNLOADING_APP, 100) in states)
        assertEquals(StoreDataState(StoreState.INSTALLING_APP), states.last())
        assertEquals(listOf("net.dramezo.videoplayer"), sessionPackages())
        // Success puts the screen back on the store offering install, with no installing error
        // shown.
        host.reportInstall(PackageInstaller.STATUS_SUCCESS)
        waitFor(text(R.string.btn_install))
        compose.onNodeWithText(text(R.string.installing_error)).assertDoesNotExist()
    }

    @Test
    fun failedInstallShowsInstallingError() {
        host.store.start()
        host.start()
        waitFor(text(R.string.btn_install))
        install(R.string.btn_install)
        host.reportInstall(PackageInstaller.STATUS_FAILURE)
        waitFor(text(R.string.installing_error))
    }

    @Test
    fun missingApkShowsDownloadingError() {
        // A catalogue copy without videoplayer.apk, so the server answers 404 for it.
        host = Host(catalogue(missing = arrayOf("videoplayer.apk")))
        host.store.start()
        host.start()
        waitFor(text(R.string.btn_install))
        // A plain click rather than install(), because a failed download never reaches the
        // installing state or a status intent.
        compose.onNodeWithText(text(R.string.btn_install)).performClick()
        waitFor(text(R.string.downloading_error))
    }
}
