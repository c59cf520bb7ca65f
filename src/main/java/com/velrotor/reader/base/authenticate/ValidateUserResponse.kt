package com.velrotor.reader.base.authenticate

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The answer of validate_user.php; no error means the user is valid.
 */
@JsonClass(generateAdapter = true)
data class ValidateUserResponse(
    val error: String? = null,
    val message: String? = null,
    val reason: String? = null,
    @Json(name = "user_id") val userId: String? = null,
)
