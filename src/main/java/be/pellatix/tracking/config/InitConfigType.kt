/*
 * Three constants labelling the kind of an init configuration.
 */
package be.pellatix.tracking.config

enum class InitConfigType {
    SHIPPED, REMOTE, CACHED
}
