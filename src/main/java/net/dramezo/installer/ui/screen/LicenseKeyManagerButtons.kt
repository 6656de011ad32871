/*
 * Supplies the label content for four license key actions, each a composable lambda that draws one
 * localized string from the app resources as plain, unstyled text.
 */
package net.dramezo.installer.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import net.dramezo.installer.R

internal object LicenseKeyManagerButtons {
    /**
     * Each property is a var, so code in this module can swap in a different label; a replacement
     * must also be a composable with a RowScope receiver.
     */
    var applyKey: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_apply_key))
    }
    var clearKey: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_clear_key))
    }
    var cancelKey: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_cancel_key))
    }
    var buyLicense: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_buy_license))
    }
}
