/*
 * Enumerates five store states: none, loaded, error, downloading an app, installing an app.
 */
package net.dramezo.installer.store

enum class StoreState {
    NONE,
    LOADED,
    ERROR,
    DOWNLOADING_APP,
    INSTALLING_APP
    }
