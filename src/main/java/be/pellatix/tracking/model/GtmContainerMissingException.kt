package be.pellatix.tracking.model

/**
 * Exception thrown to indicate that a GTM container file is missing at runtime.
 *
 * This exception is intended to guide developers to ensure that the required GTM container file
 * is present in the `assets/containers` directory and correctly described in the config.
 *
 * @property file The name of the missing container asset file.
 */
class GtmContainerMissingException(
    private val file: String
) : IllegalStateException() {

    /**
     * Message describing when the GTM container is missing.
     */
    override val message: String
        get() = "GTM container file $file (defined in config) does not exist in assets/containers"
}
