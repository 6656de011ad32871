/*
 * Carries an app's name, notes, links and offered version, plus a separate installedVersionCode
 * value.
 */
package net.dramezo.installer.store

data class AppData(
    val packageName:String,
    val name:String,
    val notes:String,
    val apkUrl:String,
    val iconUrl:String,
    val version:String,
    val versionCode:Long,
    val installedVersionCode:Long,
){
}
