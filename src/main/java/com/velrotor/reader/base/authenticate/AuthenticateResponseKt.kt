package com.velrotor.reader.base.authenticate

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The answer of authenticate.php; no error means success.
 */
@JsonClass(generateAdapter = true)
data class AuthenticateResponseKt(
    val error: String? = null,
    val message: String? = null,
    val reason: String? = null,
    @Json(name = "user_id") val userId: String? = null,
    @Json(name = "user_id_type") val userIdType: String? = null,
)
