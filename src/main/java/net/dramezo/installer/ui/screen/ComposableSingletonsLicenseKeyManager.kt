package net.dramezo.installer.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import net.dramezo.installer.R

internal object `ComposableSingletons$LicenseKeyManagerKt` {
    var lambda_1: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_apply_key))
    }
    var lambda_2: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_clear_key))
    }
    var lambda_3: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_cancel_key))
    }
    var lambda_4: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.btn_buy_license))
    }
}
