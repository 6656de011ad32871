/*
 * Wraps content in the TV Material theme. It uses a dark color scheme built from the 80-tone
 * palette with a VimuBase background, plus the shared Typography.
 */
package net.dramezo.installer.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme

@Composable
fun VimuInstallerTheme(
    isInDarkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Colors not named here keep their darkColorScheme defaults.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Purple80,
            secondary = PurpleGrey80,
            tertiary = Pink80,
            background = VimuBase
        ),
        typography = Typography,
        content = content
    )
}
