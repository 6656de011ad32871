/*
 * Fetches the store catalogue for the device's default locale and parses the JSON response with
 * Gson into a StoreApi, which is passed to the callback.
 */
package net.dramezo.installer.service.task

import android.util.Log

import com.google.gson.Gson

import java.util.Locale

import net.dramezo.installer.store.StoreApi
import net.dramezo.installer.store.StoreConfig

import okhttp3.OkHttpClient
import okhttp3.Request

class LoadStoreTask(
    val storeData: StoreApi?.() -> Unit
): ServiceTask {

    override fun execute() {
        try {
            Log.i(TAG, "LoadStoreTask running")
            val locale = Locale.getDefault()
            val storeUrl = StoreConfig.getStoreUrl(locale)
            val request = Request.Builder().url(storeUrl).build()
            val storeResponse = OkHttpClient().newCall(request).execute()
            val storeJson = storeResponse.body?.string()
            Log.i(TAG, "Store api loaded")
            val gson = Gson()
            val storeApi = gson.fromJson(storeJson, StoreApi::class.java)
            Log.i(TAG, "Store loaded")
            storeData.invoke(storeApi)
        } catch (e: Exception) {
            Log.e(TAG, "Error loading store", e)
            // Any exception, from the network or from parsing, is reported as a null StoreApi
            // instead of being thrown to the worker.
            storeData.invoke(null)
        }
    }

    companion object {
        const val TAG = "LoadStoreTask"
    }
}
