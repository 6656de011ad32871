/*
 * Tests the licence key manager against AccountProvider from stubs: loading the stored key, clear,
 * apply and its two errors, cancel, and the purchase page's WebApi. Before each test the server
 * starts and player 1060 is installed, so the store shows both the open and licence key buttons.
 * storedKey reads the key back through a fresh LicensingViewModel, so it sees what the provider
 * holds.
 */
package net.dramezo.installer

import android.content.ContentValues
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso.pressBack
import net.dramezo.account.AccountProvider
import net.dramezo.installer.licensing.LicensingViewModel
import net.dramezo.installer.store.StoreConfig
import net.dramezo.installer.ui.screen.WebApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LicenceTest : HostTest() {
    /**
     * The uuid path. The provider answers every path except lic with its stored key.
     */
    private val keyUri = Uri.parse("content://net.dramezo.account.AccountProvider/uuid")

    @Before
    fun playerInstalled() {
        host.store.start()
        host.installPackage("net.dramezo.videoplayer", 1060)
    }

    private fun openKeyManager() {
        host.start()
        waitFor(text(R.string.have_latest_version))
        compose.onNodeWithText(text(R.string.btn_open)).assertExists()
        compose.onNodeWithText(text(R.string.btn_license_key)).performClick()
        waitFor(text(R.string.btn_apply_key))
    }

    private fun storedKey() = LicensingViewModel(host.app).loadLicenseKey()

    @Test
    fun appliedKeyIsStoredAndRefusedThenClearAndCancelReturnToTheStore() {
        // The provider keeps the key, but its lic record starts with "1|". Applying therefore
        // shows error_key_invalid while the key is still stored.
        host.installAccountApp()
        host.app.contentResolver.insert(keyUri, ContentValues().apply { put("uuid", "OLD-KEY") })
        openKeyManager()
        val field = compose.onNode(hasSetTextAction())
        field.assertTextEquals("OLD-KEY")
        compose.onNodeWithText(text(R.string.btn_clear_key)).performClick()
        field.assertTextEquals("")
        field.performTextReplacement("NEW-KEY")
        compose.onNodeWithText(text(R.string.btn_apply_key)).performClick()
        waitFor(text(R.string.error_key_invalid))
        // The refused key has been stored all the same.
        assertEquals("NEW-KEY", storedKey())
        compose.onNodeWithText(text(R.string.btn_cancel_key)).performClick()
        waitFor(text(R.string.have_latest_version))
    }

    @Test
    fun applyWithoutTheAccountAppFailsToApplyTheKey() {
        // No provider is registered, so applying fails with the other error instead of being
        // refused.
        openKeyManager()
        compose.onNodeWithText(text(R.string.btn_apply_key)).performClick()
        waitFor(text(R.string.error_failed_to_apply_key))
    }

    @Test
    fun purchasePageStoresTheKeyThatTheManagerShowsAfterBack() {
        host.installAccountApp()
        openKeyManager()
        compose.onNodeWithText(text(R.string.btn_buy_license)).performClick()
        compose.waitForIdle()
        var webView: WebView? = null
        // The WebView sits inside AndroidView, so it is found by walking down from the decor view.
        host.scenario!!.onActivity { webView = find(it.window.decorView) }
        val page = shadowOf(webView)
        assertEquals(StoreConfig.baseUrl + "/purchase", page.lastLoadedUrl)
        (page.getJavascriptInterface("WebApi") as WebApi).setLicenseKey("BOUGHT-KEY")
        assertEquals("BOUGHT-KEY", storedKey())
        // Back goes to the BackHandler, which reloads the stored key into the field.
        pressBack()
        waitFor(text(R.string.btn_apply_key))
        compose.onNode(hasSetTextAction()).assertTextEquals("BOUGHT-KEY")
    }

    /**
     * Depth-first search: returns the first WebView found, or null when the tree has none.
     */
    private fun find(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

    /**
     * Its lic record has two fields instead of three, which checkLicenseKey must report as ERROR.
     */
    class ShortRecordProvider : AccountProvider() {
        override fun licence() = "1|short"
    }

    @Test
    fun shortLicenceRecordIsAnError() {
        // Registered under the same authority, taking the plain provider's place.
        Robolectric.setupContentProvider(ShortRecordProvider::class.java, "net.dramezo.account.AccountProvider")
        assertEquals(LicensingViewModel.LicenseKeyResult.ERROR, LicensingViewModel(host.app).checkLicenseKey())
    }
}
