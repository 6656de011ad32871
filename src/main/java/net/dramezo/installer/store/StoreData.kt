/*
 * Bundles AppData entries with a message; both default to empty when omitted.
 */
package net.dramezo.installer.store

data class StoreData (
    val apps:List<AppData> = listOf(),
    val message:String = ""
){

}
