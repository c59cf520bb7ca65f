/*
 * Gets a MessageDigest by algorithm name; unknown names throw NoSuchAlgorithmException.
 */
package be.pellatix.tracking.snowplow

import java.security.MessageDigest

object MessageDigestFactory {
    fun create(algorithm: String): MessageDigest = MessageDigest.getInstance(algorithm)
}
