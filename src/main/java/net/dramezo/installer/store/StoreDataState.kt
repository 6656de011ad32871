/*
 * Pairs a StoreState with an integer progress; defaults are NONE and zero.
 */
package net.dramezo.installer.store

data class StoreDataState( val state: StoreState = StoreState.NONE, val progress:Int = 0)
