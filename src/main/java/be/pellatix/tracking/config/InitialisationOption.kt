/*
 * Options enum whose class name and constants are marked by the annotation for inclusion in
 * documentation.
 */
package be.pellatix.tracking.config

import be.pellatix.tracking.base.annotation.DocumentedCode
import be.pellatix.tracking.base.annotation.InDocumentation

@InDocumentation([DocumentedCode.CLASS_NAME, DocumentedCode.ENUM_CONSTANTS])
enum class InitialisationOption {
    SHIPPED,

    CLEAR_CACHE
}
