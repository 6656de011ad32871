/*
 * Installs an APK held in memory by writing it into a PackageInstaller session and committing that
 * session. The system delivers the install outcome to MainActivity through a PendingIntent.
 */
package net.dramezo.installer.service.task

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log

import net.dramezo.installer.MainActivity

class InstallAppTask(
    val packageName: String,
    val apkBinaryData: ByteArray,
    val context: Context,
    val success: Boolean.() -> Unit
    ): ServiceTask {

    override fun execute() {
        try {
            Log.i(TAG, "Installing app: $packageName")
            val packageInstaller = context.packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            params.setAppPackageName(packageName)
            params.setSize(apkBinaryData.size.toLong())

            val sessionId = packageInstaller.createSession(params)
            val session = packageInstaller.openSession(sessionId)

            // Writes the whole APK as one session entry named after the package; -1 means the
            // length is not declared up front.
            val packageOutputStream = session.openWrite(packageName, 0, -1)
            packageOutputStream.write(apkBinaryData)
            // fsync flushes the written bytes to the session before the stream is closed and the
            // session committed.
            session.fsync(packageOutputStream)
            packageOutputStream.close()

            val intent = Intent(context, MainActivity::class.java)
            intent.setAction("apk_install_action")
            intent.putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName)
            // FLAG_MUTABLE lets the installer add its status extras to the intent. Request code 0
            // with FLAG_UPDATE_CURRENT makes every install reuse one PendingIntent and replace its
            // package name extra.
            val pending = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            session.commit(pending.intentSender)
            // true means the commit was submitted, not that the install finished; the final result
            // arrives through the pending intent.
            success.invoke(true)
        } catch (e: Exception) {
            Log.e(TAG, "Error installing app", e)
            success.invoke(false)
        }
    }

    companion object {
        const val TAG = "InstallAppTask"
    }
}
