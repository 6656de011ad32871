/*
 * Keeps the store screen's state in observable flows and fills them from StoreService callbacks.
 * load resets every flow, fetches raw API data, keeps it, and has the service turn it into
 * StoreData, ending in LOADED or ERROR. onInstalledAppsUpdated reprocesses the kept API data, so
 * it does nothing until a fetch has succeeded. downloadAndInstallApp moves the state through
 * DOWNLOADING_APP with progress and then INSTALLING_APP, and packageInstallConfirmed returns it to
 * LOADED. Download and install failures go to a separate error flow, so the store list stays in
 * place.
 */
package net.dramezo.installer.store

import kotlinx.coroutines.flow.MutableStateFlow
import net.dramezo.installer.service.StoreService

class StoreStateViewModel {
    enum class ErrorState {
        NONE,
        DOWNLOADING,
        INSTALLING
    }

    /**
     * While this is null, every service call here is skipped and its callbacks never run.
     */
    var mStoreService: StoreService? = null

    /**
     * Holds the raw API result from the last successful fetch, so the list can be rebuilt without
     * fetching again.
     */
    private val mStoreApiData = MutableStateFlow<StoreApi?>(null)
    private val mErrorState = MutableStateFlow(ErrorState.NONE)
    internal val mStoreData = MutableStateFlow(StoreData(emptyList()))
    internal val mStoreDataState = MutableStateFlow(StoreDataState())

    val errorState get() = mErrorState
    val storeData get() = mStoreData
    val storeDataState get() = mStoreDataState

    fun load() {
        mErrorState.value = ErrorState.NONE
        mStoreData.value = StoreData()
        mStoreDataState.value = StoreDataState()
        // A null result from either the fetch or the processing step leaves an empty list with
        // ERROR.
        mStoreService?.loadStoreData { apiData ->
            if (apiData != null) {
                mStoreApiData.value = apiData
                mStoreService?.processStoreData(apiData) { storeData ->
                    if (storeData != null) {
                        mStoreData.value = storeData
                        mStoreDataState.value = StoreDataState(StoreState.LOADED)
                    } else {
                        mStoreData.value = StoreData()
                        mStoreDataState.value = StoreDataState(StoreState.ERROR)
                    }
                }
            } else {
                mStoreData.value = StoreData()
                mStoreDataState.value = StoreDataState(StoreState.ERROR)
            }
        }
    }

    fun onInstalledAppsUpdated() {
        mStoreApiData.value?.let { apiData ->
            mStoreService?.processStoreData(apiData) { storeData ->
                if (storeData != null) {
                    mStoreData.value = storeData
                    mStoreDataState.value = StoreDataState(StoreState.LOADED)
                } else {
                    mStoreData.value = StoreData()
                    mStoreDataState.value = StoreDataState(StoreState.ERROR)
                }
            }
        }
    }

    fun downloadAndInstallApp(appData: AppData) {
        mErrorState.value = ErrorState.NONE
        mStoreDataState.value = StoreDataState(StoreState.DOWNLOADING_APP)
        mStoreService?.downloadApp(appData.packageName, appData.apkUrl, { progressPercent ->
            mStoreDataState.value = StoreDataState(StoreState.DOWNLOADING_APP, progressPercent)
        }) { apkBinaryData ->
            if (apkBinaryData.isEmpty()) {
                mErrorState.value = ErrorState.DOWNLOADING
                mStoreDataState.value = StoreDataState(StoreState.LOADED)
            } else {
                mStoreDataState.value = StoreDataState(StoreState.INSTALLING_APP)
                mStoreService?.installApp(appData.packageName, apkBinaryData) { installRequestSent ->
                    if (!installRequestSent) {
                        packageInstallConfirmed(appData.packageName, false)
                    }
                }
            }
        }
    }

    fun launchApp(packageName: String) {
        mStoreService?.launchApp(packageName)
    }

    fun packageInstallConfirmed(packageName: String, success: Boolean) {
        // Only INSTALLING_APP is left here, so a confirmation in any other state keeps the store
        // state, though a failure still sets the error.
        if (mStoreDataState.value.state == StoreState.INSTALLING_APP) {
            mStoreDataState.value = StoreDataState(StoreState.LOADED)
        }
        if(!success)
            mErrorState.value = ErrorState.INSTALLING
    }

}
