package be.pellatix.tracking.builder

import be.pellatix.tracking.util.toJsonElement

/**
 * Turns the GTM tag parameters into strings: a string stays as it is, any other value becomes its
 * JSON text.
 */
object EventsParameterBuilder : Builder<Map<String, Any>, Map<String, String>> {
    /**
     * Keys and order are kept. For example, "x" stays "x", 2 becomes "2", and a list becomes its
     * JSON array text.
     */
    override fun build(param: Map<String, Any>): Map<String, String> =
        param.mapValues { (_, value) -> value as? String ?: value.toJsonElement().toString() }
}
