package net.pellatix.pipoidcsdk.client.oidc

import android.net.Uri
import android.util.Log
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.io.IOException
import java.util.concurrent.TimeUnit
import net.pellatix.pipoidcsdk.PipParameters
import net.pellatix.pipoidcsdk.model.CallbackUri
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Used to perform requests on the backend.
 */
class OidcRestClient(
    baseUrl: String,
    private val clientId: String,
    appVersion: String?,
    readTimeoutInSeconds: Long = 10L
) {

    /**
     * Both adapters are built once per client and reused for every error body they parse.
     */
    private val oidcErrorResponseMapper: JsonAdapter<OidcErrorResponse> =
        Moshi.Builder().build().adapter(OidcErrorResponse::class.java)
    private val tokenRefreshErrorMapper: JsonAdapter<TokenRefreshErrorResponse> =
        Moshi.Builder().build().adapter(TokenRefreshErrorResponse::class.java)

    private val ticketCookieJar = TicketCookieJar()
    /**
     * Redirects are followed and cookies pass through the ticket jar, so the login flow can bounce
     * through the "sso" path and still carry its cookies. Automatic retries are turned off, so a
     * failed call is never sent twice.
     */
    private val httpClient = OkHttpClient.Builder()
        .followRedirects(true)
        .cookieJar(ticketCookieJar)
        .readTimeout(readTimeoutInSeconds, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .url(
                        chain.request().url().newBuilder()
                            .addQueryParameter("sdkVersion", "6.8.0")
                            .apply {
                                // The app version is added only when it holds more than
                                // whitespace; "sdkVersion" is appended to every request
                                // regardless.
                                if (!appVersion.isNullOrBlank()) {
                                    addQueryParameter("app-version", appVersion)
                                }
                            }
                            .build()
                    )
                    .build()
            )
        }
        .retryOnConnectionFailure(false)
        .build()

    private val oidcClientAdapter =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create().asLenient())
            .client(httpClient)
            .build()
            .create(OidcClientAdapter::class.java)

    /**
     * Attempts a silent (non-interactive) login to the OIDC backend
     *
     * @param codeChallenge - the challenge, used for populating a query parameter
     * @param callbackUri - the callback URI, used for populating a query parameter
     * @param additionalQueryParameters - a map of additional query parameters to append to the nativeLogin URL
     *
     * @return [NoInteractionLoginResponse.Success] if it was successful. Contains the code.
     * @return [NoInteractionLoginResponse.Failure] if it was unsuccessful. The encapsulated exception
     * contains details.
     */
    internal fun nonInteractiveLogin(
        codeChallenge: String,
        additionalQueryParameters: HashMap<String, String>,
        additionalHeaders: HashMap<String, String>,
        callbackUri: CallbackUri,
        sdkLoginType: PipParameters.SdkLoginType,
        appToAppSessionId: String?
    ): NoInteractionLoginResponse {
        // Clearing first means no cookie captured on an "sso" path during an earlier login is sent
        // with this request; each non-interactive login starts without cookies.
        ticketCookieJar.clearCookies()

        return try {
            Log.d(
                "PIPOIDC_MODULE",
                "Executing non Interactive login for app to app sessionId $appToAppSessionId " +
                        "with additional query parameters $additionalQueryParameters"
            )

            val response =
                oidcClientAdapter.noInteractionLogin(
                    clientId = clientId,
                    codeChallenge = codeChallenge,
                    redirectUri = callbackUri.toString(),
                    sdkLoginType = sdkLoginType.name,
                    appToAppSessionId = appToAppSessionId,
                    additionalQueryParameters = additionalQueryParameters,
                    additionalHeaders = additionalHeaders
                ).execute()

            // The Location header wins when present; otherwise the URL of the last request is
            // used, which after followed redirects is the final hop rather than the one first
            // sent.
            val url = response.headers()["Location"] ?: (response.raw().request().url().toString())
            val responseUri = Uri.parse(url)

            // A redirect counts as success only when its target starts with the callback URI. The
            // redirect is then read for its query parameters and is not followed any further by
            // the app.
            return if (response.isSuccessful ||
                (response.raw().isRedirect && responseUri.toString().startsWith(callbackUri.toString()))
            ) {
                // The callback carries either a code or an error with its description
                val queryParameterNames = responseUri.queryParameterNames
                // A "code" parameter takes precedence over any error parameters present in the
                // same callback.
                if (queryParameterNames.contains("code")) {
                    NoInteractionLoginResponse.Success(
                        responseUri.getQueryParameter("code")!!
                    )
                } else if (queryParameterNames.containsAll(
                        listOf("error", "error_description")
                    )
                ) {
                    Log.d("PIPOIDC_MODULE", "non interactive login failed, discarding session")
                    // These three error values mean no usable session exists on the backend, so
                    // callers can tell them apart from other failures and fall back to an
                    // interactive login.
                    when (responseUri.getQueryParameter("error")) {
                        "login_required",
                        "interaction_required",
                        "account_selection_required" -> NoInteractionLoginResponse.Failure.NoSessionException(
                            responseUri.getQueryParameter("error_description")!!
                        )
                        else -> NoInteractionLoginResponse.Failure.UnknownException(
                            responseUri.getQueryParameter("error_description")!!
                        )
                    }
                } else {
                    // The callback carried neither a code nor both error fields, so there is
                    // nothing to report except the error body, which is often null on a redirect
                    // or a successful response.
                    NoInteractionLoginResponse.Failure.UnknownException(
                        "Response is not successful, failing: ${response.errorBody()?.string()}"
                    )
                }
            } else {
                NoInteractionLoginResponse.Failure.UnknownException(
                    "Response is not successful, failing: ${response.errorBody()?.string()}"
                )
            }
        } catch (e: IOException) {
            // Network problems are reported separately from other failures, so callers can choose
            // to retry them.
            NoInteractionLoginResponse.Failure.NetworkFailure(e)
        } catch (e: Exception) {
            Log.w("PIPOIDC_MODULE", "Exception when performing non interactive nativeLogin: ${e.message}", e)
            NoInteractionLoginResponse.Failure.UnknownException(
                "Exception when performing non interactive login: ${e.message}",
                e
            )
        }
    }

    /**
     * Stops a session in the OIDC backend.
     *
     * @param accessToken - the access token of the session to be stopped.
     * @return [LogoutResponse.Success] if it was successful.
     * @return [LogoutResponse.Failure] if it was unsuccessful. The
     * encapsulated exception contains details.
     */
    fun logout(accessToken: String): LogoutResponse {
        return try {
            // The access token goes out as a Bearer Authorization header.
            val response = oidcClientAdapter.logout("Bearer $accessToken").execute()
            if (response.isSuccessful) {
                LogoutResponse.Success()
            } else {
                // Any non-2xx status is reported with only the HTTP status message; the error body
                // is not read.
                LogoutResponse.Failure.UnknownException(response.message())
            }
        } catch (e: IOException) {
            LogoutResponse.Failure.NetworkFailure(e)
        } catch (e: Exception) {
            val errorMessage = "Exception when performing backend logout: ${e.message}"
            Log.w("PIPOIDC_MODULE", errorMessage, e)
            LogoutResponse.Failure.UnknownException(errorMessage, e)
        }
    }

    /**
     * Exchange a code for the actual access, ID and userinfo tokens.
     *
     * @param code - the code from nativeLogin
     * @param codeVerifier - the verifier used for generating the code challenge
     * @param redirectUri - the redirect URL that was used (again)
     * @return [CodeExchangeResponse.Success] upon success, which contains the tokens
     */
    fun exchangeCodeForTokens(
        code: String,
        codeVerifier: String,
        redirectUri: String
    ): CodeExchangeResponse {
        Log.d(
            "PIPOIDC_MODULE",
            "Exchange code for tokens: redirect:$redirectUri, clientId:$clientId"
        )
        return try {
            val response = oidcClientAdapter.exchangeCodeForTokens(
                code = code,
                codeVerifier = codeVerifier,
                clientId = clientId,
                redirectUri = redirectUri
            ).execute()
            if (response.isSuccessful) {
                // A null body is reported as a missing body.
                response.body()
                    ?: CodeExchangeResponse.Failure.UnknownException("Successful token call has no body")
            } else {
                CodeExchangeResponse.Failure.UnknownException("Exception when calling token endpoint: ${response.errorBody()?.string()}")
            }
        } catch (e: IOException) {
            CodeExchangeResponse.Failure.NetworkFailure(e)
        } catch (e: Exception) {
            Log.w(
                "PIPOIDC_MODULE",
                "Exception when performing non interactive nativeLogin token exchange: ${e.message}",
                e
            )
            CodeExchangeResponse.Failure.UnknownException("Exception when performing non interactive nativeLogin token exchange: ${e.message}", e)
        }
    }

    /**
     * Refresh the tokens.
     *
     * @param refreshToken - the refresh token that can be used for refreshing access
     * @return [RefreshResponse.Success] upon success, which contains the tokens
     */
    fun refreshTokens(refreshToken: String): RefreshResponse {
        return try {
            Log.d(
                "PIPOIDC_MODULE",
                "Refreshing tokens: clientId:$clientId"
            )
            val response = oidcClientAdapter.refreshTokens(
                refreshToken = refreshToken,
                clientId = clientId
            ).execute()

            Log.d("PIPOIDC_MODULE", "token response: $response")

            if (response.isSuccessful) {
                response.body()
                    ?: RefreshResponse.Failure.UnknownException("Successful token call has no body")
            } else {
                // extract the errorBody
                Log.d("PIPOIDC_MODULE", response.message())
                // An error body can be read only once, so it is stored here and that copy is both
                // logged and parsed.
                val errorBody = response.errorBody()?.string()
                Log.d("PIPOIDC_MODULE", "token refresh_token call failed: $errorBody")
                // try map the errorBody
                val refreshTokenErrorResponse = try {
                    if (errorBody != null)
                        // fromJson may return null, for example for a JSON null body; that case
                        // falls through to UnknownException below.
                        tokenRefreshErrorMapper.fromJson(errorBody)
                    else
                        TokenRefreshErrorResponse("Unknown error: Empty errorBody")
                } catch (e: Exception) {
                    Log.e("PIPOIDC_MODULE", "Can't parse errorBody of token call.", e)
                    // A parse failure is an UnknownException, not a mapped OAuth error, nor a
                    // NetworkFailure although Moshi's parse errors are IOExceptions.
                    return RefreshResponse.Failure.UnknownException("Exception when performing token refresh: ${e.message}", e)
                }
                // match specific errors
                refreshTokenErrorResponse?.error?.let { errorCode ->
                    when (errorCode) {
                        "invalid_grant" -> RefreshResponse.Failure.InvalidGrantException(refreshTokenErrorResponse.toString())
                        "invalid_client" -> RefreshResponse.Failure.InvalidClientException(refreshTokenErrorResponse.toString())
                        "unauthorized_client" -> RefreshResponse.Failure.UnauthorizedClientException(refreshTokenErrorResponse.toString())
                        "invalid_request" -> RefreshResponse.Failure.InvalidRequestException(refreshTokenErrorResponse.toString())
                        else -> RefreshResponse.Failure.UnknownException("Exception when calling token endpoint: $refreshTokenErrorResponse")
                    }
                } ?: RefreshResponse.Failure.UnknownException("Exception when calling token endpoint: $refreshTokenErrorResponse")
            }
        } catch (e: IOException) {
            RefreshResponse.Failure.NetworkFailure(e)
        } catch (e: Exception) {
            Log.w("PIPOIDC_MODULE", "Exception when performing token refresh: ${e.message}", e)
            RefreshResponse.Failure.UnknownException("Exception when performing token refresh: ${e.message}", e)
        }
    }

    /**
     * Check whether the given sessionIds are still valid.
     *
     * @param sessionIds - the sessionIds that we want to check for validity
     * @return List<String> a subset of the given sessionIds that are no longer valid.
     */
    fun checkSessions(sessionIds: List<String>): List<String> {
        return try {
            val response =
                oidcClientAdapter.checkSessions(
                    clientId = clientId,
                    sessionIds = sessionIds
                ).execute()

            if (response.isSuccessful) {
                // Whenever the server's answer is missing or unusable, every given id is returned,
                // so callers treat all of those sessions as invalid.
                response.body() ?: sessionIds
            } else {
                Log.d("PIPOIDC_MODULE", "Check session call failed: ${response.message()}")

                sessionIds
            }
        } catch (e: JsonDataException) {
            // This catches malformed JSON in a successful response body, which can happen despite
            // the lenient converter.
            Log.d("PIPOIDC_MODULE", "Can't parse errorBody of failed check session call.", e)
            // mock a sessionId as an invalid one since unknown status
            sessionIds
        } catch (e: IOException) {
            sessionIds
        } catch (e: Exception) {
            Log.w("PIPOIDC_MODULE", "Exception when performing check session: ${e.message}", e)
            // mock a sessionId as an invalid one since unknown status
            sessionIds
        }
    }

    /**
     * Request a device code nativeLogin
     *
     * @return either [StartDeviceLoginResponse.Success] or [StartDeviceLoginResponse.Failure]
     */
    fun startDeviceLogin(): StartDeviceLoginResponse {
        return try {
            val response =
                oidcClientAdapter.startDeviceLogin(
                    clientId = clientId
                ).execute()

            if (response.isSuccessful) {
                response.body()
                    ?: StartDeviceLoginResponse.Failure.UnknownException("Successful authorize call has no body")
            } else {
                // A null error body turns into the text "null" here, which the mapper reads as
                // null; that and a body that is not JSON give UnknownException.
                val responseString = response.errorBody()?.string().toString()

                val errorResponse = runCatching { oidcErrorResponseMapper.fromJson(responseString) }.getOrNull()
                    ?: return StartDeviceLoginResponse.Failure.UnknownException("Can't map device authorize response")

                // Only "invalid_client" gets its own failure type, carrying the configured client
                // id.
                if (errorResponse.error == "invalid_client") {
                    StartDeviceLoginResponse.Failure.InvalidClientId(clientId)
                } else {
                    StartDeviceLoginResponse.Failure.UnknownException("Unexpected error $errorResponse")
                }
            }
        } catch (e: IOException) {
            StartDeviceLoginResponse.Failure.NetworkFailure(e)
        } catch (e: Exception) {
            StartDeviceLoginResponse.Failure.UnknownException("Unexpected exception when starting device login: ${e.message}", e)
        }
    }

    /**
     * Sends a device code (previously retrieved with the authorize call) to check if it confirmed
     * by the user
     *
     * @param deviceCode - the code retrieved with [#startDeviceLogin]
     *
     * @return the appropriate [DevicePollResponse] to handle
     */
    fun pollDeviceLogin(deviceCode: String): DevicePollResponse {
        return try {
            val response =
                oidcClientAdapter.checkDeviceLogin(
                    deviceCode = deviceCode,
                    clientId = clientId
                ).execute()

            if (response.isSuccessful) {
                response.body()?.let { tokenResponse ->
                    DevicePollResponse.Success(
                        tokenResponse.accessToken,
                        tokenResponse.refreshToken,
                        tokenResponse.userinfoToken,
                        tokenResponse.idToken
                    )
                } ?: DevicePollResponse.Failure.UnknownException("Successful token call has no body")
            } else {
                // The body is read once by string() and then passed straight to the mapper; a body
                // that is not JSON can't be mapped.
                response.errorBody()?.let { errorBody ->
                    val errorResponse = runCatching { oidcErrorResponseMapper.fromJson(errorBody.string()) }.getOrNull()
                        ?: return DevicePollResponse.Failure.UnknownException("Can't map device token response")

                    // "authorization_pending" and "slow_down" are not failures: callers should
                    // keep polling, and with "slow_down" they should wait longer between polls.
                    return when (errorResponse.error) {
                        "authorization_pending" -> DevicePollResponse.DeviceContinue.AuthorizationPending
                        "access_denied" -> DevicePollResponse.Failure.AccessDenied()
                        "slow_down" -> DevicePollResponse.DeviceContinue.SlowDown
                        "expired_token" -> DevicePollResponse.Failure.ExpiredToken()
                        else -> DevicePollResponse.Failure.UnknownException("Unknown exception: ${errorResponse.description}")
                    }
                } ?: DevicePollResponse.Failure.UnknownException("device token error has no responseBody")
            }
        } catch (e: IOException) {
            DevicePollResponse.Failure.NetworkFailure(e)
        } catch (e: Exception) {
            DevicePollResponse.Failure.UnknownException("Exception when polling for device login: ${e.message}", e)
        }
    }

    /**
     * Only cookies set on a path ending in "sso" are stored, and only such paths get them back.
     * Each save replaces the whole list rather than merging with earlier cookies.
     */
    private class TicketCookieJar : CookieJar {
        private var cookies: MutableList<Cookie>? = null

        override fun saveFromResponse(url: HttpUrl, cookies: MutableList<Cookie>) {
            if (url.encodedPath().endsWith("sso")) {
                this.cookies = cookies.toMutableList()
            }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> =
            if (url.encodedPath().endsWith("sso") && this.cookies != null) {
                this.cookies!!
            } else {
                listOf()
            }

        /**
         * Setting an empty list rather than null has the same effect on loadForRequest: both send
         * no cookies.
         */
        fun clearCookies() {
            cookies = mutableListOf()
        }
    }
}
