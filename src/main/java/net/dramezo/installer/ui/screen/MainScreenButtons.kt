/*
 * Holds one composable label for a retry action, which renders a localized string in the theme's
 * bodyLarge style.
 */
package net.dramezo.installer.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import net.dramezo.installer.R

internal object MainScreenButtons {
    /**
     * Declared as a var, so the label can be replaced at runtime.
     */
    var retry: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_retry), style = MaterialTheme.typography.bodyLarge)
    }
}
