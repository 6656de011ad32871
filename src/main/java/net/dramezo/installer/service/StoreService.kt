/*
 * Runs as a started foreground service that owns one background thread and a shared first-in,
 * first-out list of tasks. Bound clients reach the service through StoreServiceBinder and call its
 * public methods. Each of these methods only wraps its arguments in a task and appends it to the
 * list under the list's lock. The worker thread removes the tasks and executes them one at a time,
 * and results come back through the callbacks on the worker thread. The worker starts only in
 * onStartCommand, so tasks pushed by a client that has only bound stay queued until the service is
 * started.
 */
package net.dramezo.installer.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import net.dramezo.installer.service.task.DownloadAppTask
import net.dramezo.installer.service.task.InstallAppTask
import net.dramezo.installer.service.task.LoadStoreTask
import net.dramezo.installer.service.task.ProcessStoreTask
import net.dramezo.installer.service.task.ServiceTask
import net.dramezo.installer.service.task.TaskException
import net.dramezo.installer.store.StoreApi
import net.dramezo.installer.store.StoreData

class StoreService : Service() {
    /**
     * Guards onStartCommand so that the notification setup and the thread start happen once; a
     * Thread can be started only once, and a second start would throw.
     */
    private var mIsStarted = false
    private val mBinder: IBinder = StoreServiceBinder()
    /**
     * Shared with mWorkerThread; every access from either side is synchronized on this list.
     */
    private val mTasks = mutableListOf<ServiceTask>()
    private val mWorkerThread = WorkerThread(mTasks)

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
    }

    inner class StoreServiceBinder : Binder() {
        fun getService(): StoreService { return this@StoreService }
    }

    fun loadStoreData(storeApi: (StoreApi?) -> Unit) {
        pushTask(LoadStoreTask(storeApi))
    }

    fun processStoreData(storeApi: StoreApi, storeData: (StoreData) -> Unit) {
        pushTask(ProcessStoreTask(applicationContext, storeApi, storeData))
    }

    /**
     * Download and install are separate tasks; to install a download, the bytes received in
     * apkBinaryData are passed to installApp, which runs after it because tasks execute in push
     * order.
     */
    fun downloadApp(packageName: String, url: String,
                                                  progress: (Int) -> Unit,
                                                  apkBinaryData: (ByteArray) -> Unit) {
        pushTask(DownloadAppTask(packageName, url, progress, apkBinaryData))
    }

    fun installApp(packageName: String,
                                                apkBinaryData: ByteArray,
                                                success: (Boolean) -> Unit) {
        pushTask(InstallAppTask(packageName, apkBinaryData, applicationContext, success))
    }

    /**
     * Runs at once on the calling thread, not through the task queue, and does nothing when the
     * package has no leanback launch intent, for example when it is not installed.
     */
    fun launchApp(packageName: String) {
        val launchIntent = packageManager.getLeanbackLaunchIntentForPackage(packageName)
        launchIntent?.let {
            startActivity(it)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!mIsStarted) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel =
                    NotificationChannel(NOTIFICATION_CHANNEL, "Store", NotificationManager.IMPORTANCE_LOW)
                notificationChannel.description = "Store"
                notificationChannel.setShowBadge(false)
                notificationManager.createNotificationChannel(notificationChannel)
            }
            val notification = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL)
                .setContentTitle("Store worker")
                .setContentText("Store worker")
                .build()
            // Notification id 1; running in the foreground keeps the service alive while the
            // worker loops.
            startForeground(1, notification)
            mWorkerThread.start()
            mIsStarted = true
        }
        // START_STICKY asks the system to recreate the service after it is killed; the new
        // instance starts with mIsStarted false and an empty task list.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // quit only clears the flag, so the thread exits after its current task or one-second
        // sleep ends.
        mWorkerThread.quit()
        stopForeground(true)
    }

    private fun pushTask(task: ServiceTask) {
        Log.i("StoreService", "Pushing task")
        synchronized(mTasks) {
            mTasks.add(task)
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return mBinder
    }

    class WorkerThread(val mTasks: MutableList<ServiceTask>) : Thread() {
        private var mRunning = true
        override fun run() {
            super.run()
            // Polls the list: when it is empty the thread sleeps one second, so a newly pushed
            // task can wait up to about a second before it runs.
            while (mRunning) {
                try {
                    // The lock is held only while removing a task, not while executing it, so
                    // pushTask does not wait on a running download.
                    val task: ServiceTask? = synchronized(mTasks) {
                        if (mTasks.isNotEmpty()) {
                            mTasks.removeFirst()
                        } else {
                            null
                        }
                    }
                    if (task != null) {
                        try {
                            task.execute()
                        } catch (e: TaskException) {
                            Log.e("StoreService", "Error executing task", e)
                        }
                    } else {
                        sleep(1000L)
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }

        fun quit() {
            mRunning = false
        }
    }

    companion object {
        const val NOTIFICATION_CHANNEL = "StoreService"
    }
}
