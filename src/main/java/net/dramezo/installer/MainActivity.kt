/*
 * Hosts the installer's TV Compose screen and links it to a background StoreService and to system
 * package events. On create it builds the UI with the shared StoreStateViewModel and a
 * LicensingViewModel, starts and binds StoreService, and registers a receiver for package added,
 * removed and changed broadcasts. Once bound, the service is handed to the view model and then
 * load() is called. Install results arrive as new intents with the action apk_install_action, and
 * each is either passed to the system confirmation screen or reported to the view model.
 */
package net.dramezo.installer

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageInstaller
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.RectangleShape
import androidx.tv.material3.Surface
import net.dramezo.installer.licensing.LicensingViewModel
import net.dramezo.installer.service.StoreService
import net.dramezo.installer.store.StoreStateViewModel
import net.dramezo.installer.ui.screen.MainScreen
import net.dramezo.installer.ui.theme.VimuInstallerTheme

class MainActivity : ComponentActivity() {

    companion object {
        private const val TAG = "MainActivity"
    }

    /**
     * Shared by the Compose tree, the service connection, the package receiver and onNewIntent;
     * its mStoreService is null until the binding completes and again after a disconnect.
     */
    var mStoreStateViewModel = StoreStateViewModel()
    var mApplicationsReceiver: BroadcastReceiver? = null
    lateinit var mLicensingViewModel: LicensingViewModel
    /**
     * Keeps connectToService from starting and binding again while a binding is live.
     */
    private var mServiceConnected = false
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder) {
            val binder = service as StoreService.StoreServiceBinder
            // The reference is assigned before load() runs, in the same order on every connection.
            mStoreStateViewModel.mStoreService = binder.getService()
            mStoreStateViewModel.load()
            mServiceConnected = true
            Log.i(TAG, "Service connected")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mServiceConnected = false
            mStoreStateViewModel.mStoreService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mLicensingViewModel = LicensingViewModel(applicationContext)
        setContent {
            VimuInstallerTheme() {
                Surface(shape = RectangleShape) {
                    // The trailing lambda is handed to MainScreen as a callback that finishes this
                    // activity.
                    MainScreen(mStoreStateViewModel, mLicensingViewModel) {
                        finish()
                    }
                }
            }
        }
        // Binding completes asynchronously, so the screen first composes while mStoreService is
        // still null.
        connectToService()
        mApplicationsReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                Log.i(TAG, "App list updated")
                mStoreStateViewModel.onInstalledAppsUpdated()
            }
        }
        val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package")
        registerReceiver(mApplicationsReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mApplicationsReceiver)
        mApplicationsReceiver = null
        stopService(Intent(this, StoreService::class.java))
    }

    private fun connectToService() {
        if (!mServiceConnected) {
            val intent = Intent(this, StoreService::class.java)
            // The service is started as well as bound, so keeping it alive does not rest only on
            // this binding.
            startService(intent)
            bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only intents with this action are handled; their extras are read as a PackageInstaller
        // status callback.
        if (intent != null && intent.action == "apk_install_action") {
            val extras = intent.extras
            val packageName = extras!!.getString(PackageInstaller.EXTRA_PACKAGE_NAME)
            val status = extras.getInt(PackageInstaller.EXTRA_STATUS)
            val message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE)
            Log.i(TAG, "Package install status: $status")
            when (status) {
                // The install needs user confirmation; the confirmation intent is launched only if
                // it resolves to one of the two named installer packages, and then the method
                // returns without informing the view model.
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                    val confirmationIntent = extras[Intent.EXTRA_INTENT] as Intent?
                    val defaultHandlerActivity = confirmationIntent!!.resolveActivity(packageManager)
                    if (defaultHandlerActivity != null) {
                        if (defaultHandlerActivity.packageName == "com.android.packageinstaller"
                            || defaultHandlerActivity.packageName == "com.google.android.packageinstaller") {
                            startActivity(confirmationIntent)
                            return;
                        }
                    }
                }
                PackageInstaller.STATUS_SUCCESS -> {
                    Log.i(TAG, "Packge install success")
                }
                PackageInstaller.STATUS_FAILURE -> {
                    Log.i("Installer", "Install failed. Code: $status Message: $message")
                }
                PackageInstaller.STATUS_FAILURE_ABORTED -> {
                    Log.i("Installer", "Install failed. Code: $status Message: $message")
                }
                PackageInstaller.STATUS_FAILURE_BLOCKED -> {
                    Log.i("Installer", "Install failed. Code: $status Message: $message")
                }
                PackageInstaller.STATUS_FAILURE_CONFLICT -> {
                    Log.i("Installer", "Install failed. Code: $status Message: $message")
                }
                PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> {
                    Log.i("Installer", "Install failed. Code: $status Message: $message")
                }
                PackageInstaller.STATUS_FAILURE_INVALID -> {
                    Log.i("Installer", "Install failed. Code: $status Message: $message")
                }
                PackageInstaller.STATUS_FAILURE_STORAGE -> {
                    Log.i("Installer", "Install failed. Code: $status Message: $message")
                }
            }
            // Pending user action is not a final result, so it is not reported; any other status,
            // including one not listed above, is reported as success only when it equals
            // STATUS_SUCCESS, e.g. STATUS_FAILURE_STORAGE gives packageInstallConfirmed(name,
            // false). With no bound service, the result is dropped.
            if (mStoreStateViewModel.mStoreService != null
                && status != PackageInstaller.STATUS_PENDING_USER_ACTION) {
                mStoreStateViewModel.packageInstallConfirmed(packageName!!,
                    status == PackageInstaller.STATUS_SUCCESS)
            }
        }
    }
}
