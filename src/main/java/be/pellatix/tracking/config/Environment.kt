/*
 * Maps each environment to its tracking init endpoint, inserting the platform's profile name into
 * the URL path.
 */
package be.pellatix.tracking.config

import be.pellatix.tracking.base.annotation.DocumentedCode
import be.pellatix.tracking.base.annotation.InDocumentation

@InDocumentation([DocumentedCode.CLASS_NAME, DocumentedCode.ENUM_CONSTANTS])
enum class Environment {
    PRODUCTION,
    ACCEPTANCE,
    ;

    /**
     * The when covers every constant, so a new constant needs its own URL here.
     */
    fun host(platform: Platform) = when (this) {
        PRODUCTION -> "https://tracking-module.api.publisher.example/mobile/${platform.profileName}/trackingsdk/init"
        ACCEPTANCE -> "https://tracking-module-nonprod.api.publisher.example/mobile/${platform.profileName}/trackingsdk/init"
    }
}
