package be.pellatix.tracking.base.annotation

/**
 * Marks code generated from a schema.
 */
@Retention(AnnotationRetention.BINARY)
annotation class Generated
