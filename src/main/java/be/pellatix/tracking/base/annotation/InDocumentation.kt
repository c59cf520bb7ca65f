package be.pellatix.tracking.base.annotation

/**
 * Marks the parts of a public element that the SDK's documentation shows.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class InDocumentation(val value: Array<DocumentedCode>)
