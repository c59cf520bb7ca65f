/*
 * Builds the popup theme. One dark-or-light flag picks both a Material palette and a matching pair
 * of extra colors (divider and hyperlink). The extra colors are shared through a static
 * composition local, which PopupTheme.colors reads. The previews render MultipleSessionsPopup in
 * dark, light and no-logo variants.
 */
package net.pellatix.pipoidcsdk.dialogs

import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.tooling.preview.Preview

import net.pellatix.pipoidcsdk.R
import net.pellatix.pipoidcsdk.model.PipSession
import net.pellatix.pipoidcsdk.ui.Appearance

/**
 * PopupTheme.colors reads LocalExtendedColors.current, so composables outside a PopupTheme call
 * get the default ExtendedColors() from the local's factory rather than either themed set.
 */
object PopupTheme {
    val colors: ExtendedColors
        @Composable
        get() = LocalExtendedColors.current
}

private val lightColors = lightColors(
    primary = md_theme_light_primary,
    secondary = md_theme_light_secondary,
    background = md_theme_light_background,
    surface = md_theme_light_surface,
    onPrimary = md_theme_light_onPrimary,
    onSecondary = md_theme_light_onSecondary,
    onBackground = md_theme_light_onBackground,
    onSurface = md_theme_light_onSurface
)

private val darkColors = darkColors(
    primary = md_theme_dark_primary,
    secondary = md_theme_dark_secondary,
    background = md_theme_dark_background,
    surface = md_theme_dark_surface,
    onPrimary = md_theme_dark_onPrimary,
    onSecondary = md_theme_dark_onSecondary,
    onBackground = md_theme_dark_onBackground,
    onSurface = md_theme_dark_onSurface
)

/**
 * A static composition local recomposes the whole provided subtree when its value changes, instead
 * of tracking individual reads, which suits a value that rarely changes, such as a theme.
 */
val LocalExtendedColors = staticCompositionLocalOf { ExtendedColors() }

@Composable
fun PopupTheme(
    useDarkTheme: Boolean = false,
    content: @Composable() () -> Unit
) {
    // The same useDarkTheme flag drives both this palette and the extended colors below, so
    // Material colors and the divider/hyperlink colors always come from the same mode.
    val colors = if (useDarkTheme) darkColors else lightColors

    val extendedColors = if (useDarkTheme) {
        ExtendedColors(
            divider = md_theme_dark_divider,
            hyperlink = md_theme_dark_hyperlink
        )
    } else {
        ExtendedColors(
            divider = md_theme_light_divider,
            hyperlink = md_theme_light_hyperlink
        )
    }

    // The provider wraps MaterialTheme so that content can read both MaterialTheme.colors and
    // PopupTheme.colors.
    CompositionLocalProvider(LocalExtendedColors provides extendedColors) {
        MaterialTheme(
            colors = colors,
            content = content
        )
    }
}

@Preview
@Composable
private fun DarkPreview() {
    // Three identical sessions fill the list.
    MultipleSessionsPopup(
        SsoMultipleSessionDialogViewModel(),
        listOf(
            PipSession("blaat", "user@mail.example"),
            PipSession("blaat", "user@mail.example"),
            PipSession("blaat", "user@mail.example"),
        ),
        Appearance.DARK,
        "news.example",
        R.drawable.dpg_account
    )
}

@Preview
@Composable
private fun LightPreview() {
    MultipleSessionsPopup(
        SsoMultipleSessionDialogViewModel(),
        listOf(
            PipSession("blaat", "user@mail.example"),
            PipSession("blaat", "user@mail.example"),
            PipSession("blaat", "user@mail.example"),
        ),
        Appearance.LIGHT,
        "news.example",
        R.drawable.dpg_account
    )
}

@Preview
@Composable
private fun NoLogoPreview() {
    // Passing null for the drawable renders the popup without a logo image.
    MultipleSessionsPopup(
        SsoMultipleSessionDialogViewModel(),
        listOf(
            PipSession("blaat", "user@mail.example"),
            PipSession("blaat", "user@mail.example"),
            PipSession("blaat", "user@mail.example"),
        ),
        Appearance.LIGHT,
        "news.example",
        null
    )
}
