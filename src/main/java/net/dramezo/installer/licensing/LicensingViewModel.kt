/*
 * Reads and writes values through a content provider under the net.dramezo.account.AccountProvider
 * authority: a stored uuid string and a licence record. The two reading methods query a single
 * column and use only the first row, while storeLicenseKey inserts a uuid value. Each call runs
 * its query or insert on the calling thread.
 */
package net.dramezo.installer.licensing

import android.content.ContentValues
import android.content.Context
import android.net.Uri

class LicensingViewModel(val mContext: Context) {

    enum class LicenseKeyResult {
        VALID, INVALID, ERROR
    }

    /**
     * Returns an empty string when the query gives null or no rows; the cursor is closed on both
     * paths.
     */
    fun loadLicenseKey() : String {
        val uri = Uri.parse("content://net.dramezo.account.AccountProvider/uuid")
        val projection = arrayOf("uuid")
        val cursor = mContext.contentResolver.query(uri, projection, null, null, null)
        if (cursor != null && cursor.moveToFirst()) {
            val uuid: String = cursor.getString(cursor.getColumnIndex("uuid"))
            cursor.close()
            return uuid
        }
        cursor?.close()
        return ""
    }

    fun storeLicenseKey(licenseKey: String) {
        val uri = Uri.parse("content://net.dramezo.account.AccountProvider/uuid")
        val values = ContentValues()
        values.put("uuid", licenseKey)
        mContext.contentResolver.insert(uri, values)
    }

    fun checkLicenseKey() : LicenseKeyResult {
        val uri = Uri.parse("content://net.dramezo.account.AccountProvider/lic")
        val projection = arrayOf("lic")
        val cursor = mContext.contentResolver.query(uri, projection, null, null, null)
        if (cursor != null && cursor.moveToFirst()) {
            val lic: String = cursor.getString(cursor.getColumnIndex("lic"))
            cursor.close()
            // Records shorter than ten characters count as ERROR rather than INVALID, e.g. "0|abc"
            // has length 5 and gives ERROR despite its prefix.
            if (lic.length < 10) {
                return LicenseKeyResult.ERROR
            }
            // A licence record starting with "0|" marks a valid licence
            if (lic.startsWith("0|")) {
                return LicenseKeyResult.VALID
            }
            return LicenseKeyResult.INVALID
        }
        // A null cursor or an empty result is reported as ERROR, distinct from INVALID.
        cursor?.close()
        return LicenseKeyResult.ERROR
    }
}
