package net.pellatix.pipoidcsdk.dialogs

import androidx.compose.runtime.Composable

/**
 * Entry point for the extra colours that Material's Colors has no slot for.
 */
object PopupTheme {
    val colors: ExtendedColors
        @Composable
        get() = LocalExtendedColors.current
}
