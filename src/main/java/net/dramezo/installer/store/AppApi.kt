/*
 * Holds one app's package name, texts, version, version code and download and icon links.
 */
package net.dramezo.installer.store

data class AppApi(
    val packageName:String,
    val name:String,
    val notes:String,
    val version:String,
    val versionCode:Long,
    val apkUrl:String,
    val iconUrl:String,
)
