/*
 * Groups a list of AppApi entries with one welcome text.
 */
package net.dramezo.installer.store

data class StoreApi (
    val apps:List<AppApi>,
    val welcome:String
)
