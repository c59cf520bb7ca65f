/*
 * Moshi-generated JSON shape of an OIDC error body, whose description is read from the
 * error_description key.
 */
package net.pellatix.pipoidcsdk.client.oidc

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OidcErrorResponse(
    @Json(name = "error_description")
    val description: String,
    val error: String,
)
