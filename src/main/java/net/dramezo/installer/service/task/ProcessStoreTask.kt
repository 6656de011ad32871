/*
 * Combines the store's app list with the apps installed on the device. It produces one AppData per
 * store entry, in store order, and each carries the installed version code next to the store's
 * version.
 */
package net.dramezo.installer.service.task

import android.content.Context
import android.os.Build

import net.dramezo.installer.store.AppData
import net.dramezo.installer.store.StoreApi
import net.dramezo.installer.store.StoreData

class ProcessStoreTask(
    val context: Context,
    val storeApi: StoreApi,
    val storeData: StoreData.() -> Unit
): ServiceTask {
    /**
     * No exception is caught here; anything thrown leaves execute and never reaches the callback.
     */
    override fun execute() {
        val packageManager = context.packageManager
        val installedPackages = packageManager.getInstalledPackages(0)
        val result = storeApi.apps.map { store ->
            val appInfo = installedPackages.find { it.packageName == store.packageName }
            if (appInfo != null) {
                // longVersionCode exists only from API 28; older releases fall back to the int
                // versionCode.
                val appVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    appInfo.longVersionCode
                } else {
                    appInfo.versionCode.toLong()
                }
                AppData(
                    packageName = store.packageName,
                    name = store.name,
                    notes = store.notes,
                    apkUrl = store.apkUrl,
                    iconUrl = store.iconUrl,
                    version = store.version,
                    versionCode = store.versionCode,
                    installedVersionCode = appVersionCode
                )
            } else {
                // installedVersionCode -1 marks an app that is not installed on the device.
                AppData(
                    packageName = store.packageName,
                    name = store.name,
                    notes = store.notes,
                    apkUrl = store.apkUrl,
                    iconUrl = store.iconUrl,
                    version = store.version,
                    versionCode = store.versionCode,
                    installedVersionCode = -1L
                )
            }
        }
        storeData.invoke(StoreData(result, storeApi.welcome))
    }
}
