// Stand-in for androidx.tv:tv-material, which the registry does not serve: only the members that
// the installer calls, handing on to androidx.compose.material3.
package androidx.tv.material3

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle

/**
 * tv-material3 declares its own ColorScheme and Typography classes, but here both are aliases of
 * the compose material3 types.
 */
typealias ColorScheme = androidx.compose.material3.ColorScheme
typealias Typography = androidx.compose.material3.Typography

/**
 * All four colours are required here, whereas tv-material3's darkColorScheme gives each a default.
 */
fun darkColorScheme(primary: Color, secondary: Color, tertiary: Color, background: Color): ColorScheme =
    androidx.compose.material3.darkColorScheme(
        primary = primary, secondary = secondary, tertiary = tertiary, background = background
    )

object MaterialTheme {
    val colorScheme: ColorScheme
        @Composable @ReadOnlyComposable get() = androidx.compose.material3.MaterialTheme.colorScheme
    val typography: Typography
        @Composable @ReadOnlyComposable get() = androidx.compose.material3.MaterialTheme.typography
}

@Composable
fun MaterialTheme(colorScheme: ColorScheme, typography: Typography, content: @Composable () -> Unit) =
    androidx.compose.material3.MaterialTheme(colorScheme = colorScheme, typography = typography, content = content)

@Composable
fun Surface(shape: Shape, content: @Composable BoxScope.() -> Unit) =
    androidx.compose.material3.Surface(shape = shape) { Box(content = content) }

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = androidx.compose.material3.LocalTextStyle.current,
) = androidx.compose.material3.Text(text, modifier, color, style = style)

// A focused button turns white, as TV buttons do, so that the remote's focus shows
@Composable
fun Button(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val colors = if (interactionSource.collectIsFocusedAsState().value) ButtonDefaults.buttonColors(
        containerColor = Color.White, contentColor = MaterialTheme.colorScheme.background
    ) else ButtonDefaults.buttonColors()
    androidx.compose.material3.Button(onClick, modifier, colors = colors, interactionSource = interactionSource, content = content)
}
