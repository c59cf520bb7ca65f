package net.pellatix.pipoidcsdk.client.oidc

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The OAuth error body of a failed token refresh; either field may be missing.
 */
@JsonClass(generateAdapter = true)
data class TokenRefreshErrorResponse(
    @Json(name = "error_description")
    val description: String? = null,
    val error: String? = null,
)
