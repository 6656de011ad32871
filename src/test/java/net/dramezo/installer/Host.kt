package net.dramezo.installer

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import net.dramezo.account.AccountProvider
import net.dramezo.installer.service.StoreService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.StoreServer

// Compose's test rule; its dispatcher queues what the store's worker thread resumes, so that the
// screen recomposes on the main thread as on a device
@OptIn(ExperimentalTestApi::class)
fun composeRule() = createEmptyComposeRule(StandardTestDispatcher(TestCoroutineScheduler()))

// The host's part, which Android would do outside the app: the store stand-in, the account app's
// provider, StoreService created, started and bound, and MainActivity started.
class Host(folder: File = File(System.getProperty("store.dir") ?: "stubs/store")) {
    val app: Application = ApplicationProvider.getApplicationContext()
    val store = StoreServer(folder)
    var service: ServiceController<StoreService>? = null
    var scenario: ActivityScenario<MainActivity>? = null

    init {
        System.setProperty("store.url", store.baseUrl)
    }

    fun installAccountApp(): AccountProvider =
        Robolectric.setupContentProvider(AccountProvider::class.java, "net.dramezo.account.AccountProvider")

    fun installPackage(name: String, versionCode: Long) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            longVersionCode = versionCode
        })

    fun start(): ActivityScenario<MainActivity> {
        val controller = Robolectric.buildService(StoreService::class.java).create().startCommand(0, 1)
        service = controller
        val intent = Intent(app, StoreService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, StoreService::class.java), controller.get().onBind(intent))
        return ActivityScenario.launch(MainActivity::class.java).also { scenario = it }
    }

    fun stop() {
        scenario?.close()
        service?.destroy()
        store.stop()
    }
}
