// Stand-in for the account app's content provider: keeps the licence key (uuid) and always
// refuses the licence (its `lic` record never starts with "0|").
package net.dramezo.account

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

open class AccountProvider : ContentProvider() {
    private var uuid = ""

    override fun onCreate() = true

    protected open fun licence(): String = "1|refused|$uuid"

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val column = uri.lastPathSegment ?: "uuid"
        return MatrixCursor(arrayOf(column)).apply { addRow(arrayOf(if (column == "lic") licence() else uuid)) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        uuid = values?.getAsString("uuid") ?: ""
        return uri
    }

    override fun getType(uri: Uri): String? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
