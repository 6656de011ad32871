/*
 * Provides three composable labels for store actions, each rendering a localized string as text in
 * the current TV Material theme's bodyLarge typography.
 */
package net.dramezo.installer.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import net.dramezo.installer.R

internal object StoreMainButtons {
    /**
     * The style is read from MaterialTheme when the lambda composes, so it follows whichever theme
     * wraps the caller.
     */
    var update: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_update), style = MaterialTheme.typography.bodyLarge)
    }
    var open: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_open), style = MaterialTheme.typography.bodyLarge)
    }
    var licenseKey: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_license_key), style = MaterialTheme.typography.bodyLarge)
    }
}
