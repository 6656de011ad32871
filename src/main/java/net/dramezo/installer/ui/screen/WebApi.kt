/*
 * Exposes setLicenseKey to JavaScript running in a WebView. It inserts the given key as the "uuid"
 * value through the AccountProvider content URI.
 */
package net.dramezo.installer.ui.screen

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.webkit.JavascriptInterface

class WebApi(private val mContext: Context) {
    @JavascriptInterface
    fun setLicenseKey(licenseKey: String) {
        val uri = Uri.parse("content://net.dramezo.account.AccountProvider/uuid")
        mContext.contentResolver.insert(uri, ContentValues().apply {
            put("uuid", licenseKey)
        })
    }
}
