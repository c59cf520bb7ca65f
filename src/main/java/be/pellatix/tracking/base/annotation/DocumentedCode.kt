/*
 * Lists the kinds of code elements, from constructors to fields, as constants.
 */
package be.pellatix.tracking.base.annotation

enum class DocumentedCode {
    CONSTRUCTOR, CLASS_NAME, METHOD_NAME, METHOD_PARAMETERS, ENUM_CONSTANTS, FIELD_NAME
}
