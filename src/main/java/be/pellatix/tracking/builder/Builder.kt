package be.pellatix.tracking.builder

/**
 * Builds one value of type R from a parameter of type P.
 */
interface Builder<P, R> {
    /**
     * One parameter gives one result. EventsParameterBuilder, for example, turns GTM parameters
     * into strings.
     */
    fun build(param: P): R
}
