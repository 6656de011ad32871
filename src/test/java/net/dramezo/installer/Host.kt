package net.dramezo.installer

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import net.dramezo.account.AccountProvider
import net.dramezo.installer.service.StoreService
import org.junit.After
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.StoreServer

// Compose's test rule; its dispatcher queues what the store's worker thread resumes, so that the
// screen recomposes on the main thread as on a device
@OptIn(ExperimentalTestApi::class)
fun composeRule() = createEmptyComposeRule(StandardTestDispatcher(TestCoroutineScheduler()))

// What the tests share: Compose's rule, the host, and waits on the screen's text
abstract class HostTest {
    @get:Rule
    val compose = composeRule()
    // A test may replace this with a Host over its own catalogue before starting. Only the current
    // Host is stopped afterwards.
    var host = Host()

    @After
    fun stop() = host.stop()

    fun text(id: Int): String = host.app.getString(id)

    // Waits up to 10 s for any node with the text, and fails the test on timeout.
    fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }
}

// The host's part, which Android would do outside the app: the store stand-in, the account app's
// provider, StoreService created, started and bound, and MainActivity started.
class Host(folder: File = File(System.getProperty("store.dir") ?: "stubs/store")) {
    val app: Application = ApplicationProvider.getApplicationContext()
    val store = StoreServer(folder)
    var service: ServiceController<StoreService>? = null
    var scenario: ActivityScenario<MainActivity>? = null

    init {
        // Each Host's server has its own free port, so this is set again for every Host.
        System.setProperty("store.url", store.baseUrl)
    }

    /**
     * Registers the provider under the authority the installer queries. Without it, applying a key
     * ends in the failed-to-apply error.
     */
    fun installAccountApp(): AccountProvider =
        Robolectric.setupContentProvider(AccountProvider::class.java, "net.dramezo.account.AccountProvider")

    // Installs a package with a leanback launcher activity, and announces it when asked
    fun installPackage(name: String, versionCode: Long, announce: Boolean = false) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = name
            longVersionCode = versionCode
        })
        val launcher = ComponentName(name, "$name.MainActivity")
        // Gives the package a leanback launcher activity, which the Open button starts.
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER) })
        if (announce) app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$name")))
    }

    fun start(): ActivityScenario<MainActivity> {
        // startCommand(0, 1) means no flags and start id 1.
        val controller = Robolectric.buildService(StoreService::class.java).create().startCommand(0, 1)
        service = controller
        val intent = Intent(app, StoreService::class.java)
        // Robolectric does no real binding. This makes bindService hand the activity the service's
        // own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, StoreService::class.java), controller.get().onBind(intent))
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)  // a TV has no touchscreen
        return ActivityScenario.launch(MainActivity::class.java).also { scenario = it }
    }

    // The package installer's status intent for the committed session, delivered to the running
    // MainActivity (singleTask) as onNewIntent
    fun reportInstall(status: Int) {
        // Waits up to 100 × 100 ms for the session's status activity to be started.
        repeat(100) { if (shadowOf(app).peekNextStartedActivity() == null) Thread.sleep(100) }
        // Takes the intent off the queue, so each report uses up one started activity.
        val sent = shadowOf(app).nextStartedActivity.putExtra(PackageInstaller.EXTRA_STATUS, status)
        scenario!!.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, sent) }
    }

    fun stop() {
        // The activity is closed first, then the service it is bound to, then the server.
        scenario?.close()
        service?.destroy()
        store.stop()
    }
}

// A copy of stubs/store with the given versionCodes, less the files named in missing
fun catalogue(installer: Long = 1, player: Long = 1060, vararg missing: String): File {
    // The replacements rely on the exact text "versionCode": 1, and "versionCode": 1060, in
    // store_en.json. For example, player = 1050 turns the second into 1050. Only store_en.json is
    // rewritten.
    val folder = Files.createTempDirectory("store").toFile()
    File("stubs/store").listFiles()!!.forEach { if (it.name !in missing) it.copyTo(File(folder, it.name)) }
    val json = File(folder, "store_en.json")
    json.writeText(json.readText().replace("\"versionCode\": 1,", "\"versionCode\": $installer,")
        .replace("\"versionCode\": 1060,", "\"versionCode\": $player,"))
    return folder
}
