/*
 * Manages the OIDC token lifecycle for one client id, on top of a REST client, local token storage
 * and a shared SSO session registry. getValidTokens and the methods that wrap it load the stored
 * tokens and classify the access and userinfo JWTs. Depending on the result they return the
 * tokens, clear them, refresh them behind a backoff gate, or migrate tokens left under an old
 * client id through a non-interactive login. Logins use PKCE: nonInteractiveLogin obtains a code,
 * and exchangeCodeForTokens redeems it, persists the tokens and registers an SSO session. Logout,
 * session pruning and device-code polling read or write the same storage and session service.
 */
package net.pellatix.pipoidcsdk.service.oidc

import android.util.Log
import java.io.IOException
import java.util.Date
import net.pellatix.pipoidcsdk.PipParameters
import net.pellatix.pipoidcsdk.client.oidc.CodeExchangeResponse
import net.pellatix.pipoidcsdk.client.oidc.DevicePollResponse
import net.pellatix.pipoidcsdk.client.oidc.LogoutResponse
import net.pellatix.pipoidcsdk.client.oidc.NoInteractionLoginResponse
import net.pellatix.pipoidcsdk.client.oidc.OidcRestClient
import net.pellatix.pipoidcsdk.client.oidc.RefreshResponse
import net.pellatix.pipoidcsdk.client.oidc.StartDeviceLoginResponse
import net.pellatix.pipoidcsdk.client.ooas.GetAccountInfoResult
import net.pellatix.pipoidcsdk.client.ooas.OoasClient
import net.pellatix.pipoidcsdk.model.CallbackUri
import net.pellatix.pipoidcsdk.model.PipSession
import net.pellatix.pipoidcsdk.model.PkceData
import net.pellatix.pipoidcsdk.model.ValidSessionResult
import net.pellatix.pipoidcsdk.repository.PipOidcTokensStorageRepository
import net.pellatix.pipoidcsdk.repository.RefreshBackoffManager
import net.pellatix.pipoidcsdk.repository.RefreshBackoffResult
import net.pellatix.pipoidcsdk.service.AnalyticsService
import net.pellatix.pipoidcsdk.service.JwtTokenParser
import net.pellatix.pipoidcsdk.service.SsoBackoffManager
import net.pellatix.pipoidcsdk.service.SsoSessionService
import net.pellatix.pipoidcsdk.service.TokenResponseException
import net.pellatix.pipoidcsdk.service.TokenState

/**
 * clientId is used both to build the callback URI and to tag analytics events. The optional
 * old-client repository is only ever loaded and cleared, never written, and when it is null no
 * migration is attempted.
 */
internal class OidcService(
    private val clientId: String,
    private val oidcClient: OidcRestClient,
    private val ssoSessionService: SsoSessionService,
    private val ssoBackoffManager: SsoBackoffManager,
    private val analyticsService: AnalyticsService,
    private val pipOidcTokensStorageRepository: PipOidcTokensStorageRepository,
    private val refreshBackoffManager: RefreshBackoffManager,
    private val jwtTokenParser: JwtTokenParser = JwtTokenParser(),
    private val oldClientIdPipOidcTokensStorageRepository: PipOidcTokensStorageRepository?
) {

    /**
     * Logs out only when an access token is stored. With nothing stored it returns NotLoggedIn
     * without any network call.
     */
    fun logout(): LogoutResult {
        val pipOidcTokens = pipOidcTokensStorageRepository.load()

        return pipOidcTokens?.accessToken?.let {
            callLogout(it)
        } ?: LogoutResult.Success.NotLoggedIn
    }

    /**
     * Storage and the SSO session change only after the server confirms the logout. On a network
     * or unknown failure the stored tokens stay, so a later logout can try again.
     */
    private fun callLogout(accessToken: String): LogoutResult {
        return when (val result = oidcClient.logout(accessToken)) {
            is LogoutResponse.Success -> {
                // Tokens are cleared before the SSO session is removed. Both steps use the access
                // token captured before clearing, so the order does not lose the value.
                pipOidcTokensStorageRepository.clear()
                ssoSessionService.removeSsoSessionForToken(accessToken)
                LogoutResult.Success.Ok
            }

            is LogoutResponse.Failure.NetworkFailure -> LogoutResult.Failure.NetworkFailure(result.exception)
            is LogoutResponse.Failure.UnknownException -> LogoutResult.Failure.UnknownException(
                result.message,
                result.exception
            )
        }
    }

    /**
     * Returns usable tokens where it can. Stored tokens are checked locally and expired ones are
     * refreshed. When nothing is stored for the current client, the old client's tokens are
     * migrated.
     */
    fun getValidTokens(): TokensResult {
        val pipOidcTokens = pipOidcTokensStorageRepository.load()

        if (pipOidcTokens == null) {
            Log.d("PIPOIDC_MODULE", "No access token in storage for currentClientId.")
            // Migration returns null when there is no old-client repository or it holds no tokens.
            // Both null and NoValidTokens become a fresh NoValidTokens. Every other outcome passes
            // through unchanged, including failures that carry the old client's tokens.
            val oldClientIdTokenResult = migrateToNewClientIdIfOldClientIdHasTokens()
            return when (oldClientIdTokenResult) {
                is TokensResult.Success -> oldClientIdTokenResult
                is TokensResult.Failure.NetworkFailure -> oldClientIdTokenResult
                is TokensResult.Failure.UnknownException -> oldClientIdTokenResult
                is TokensResult.Failure.RateLimitExceeded -> oldClientIdTokenResult
                is TokensResult.Failure.NoValidTokens -> TokensResult.Failure.NoValidTokens()
                null -> TokensResult.Failure.NoValidTokens()
            }
        }

        // Both tokens are classified, and the userinfo token counts as much as the access token:
        // either one being invalid or expired decides the branch.
        val accessTokenState = jwtTokenParser.getSignedTokenState(pipOidcTokens.accessToken)
        val userinfoTokenState = jwtTokenParser.getSignedTokenState(pipOidcTokens.userinfoToken)

        // INVALID is checked before EXPIRED. With an expired access token and an invalid userinfo
        // token, storage is cleared and no refresh is tried.
        if (accessTokenState == TokenState.INVALID || userinfoTokenState == TokenState.INVALID) {
            Log.e(
                "PIPOIDC_MODULE",
                "Invalid access token in storage. Clearing all token and returning no Valid access token."
            )
            pipOidcTokensStorageRepository.clear()
            return TokensResult.Failure.NoValidTokens()
        }

        // Example: a valid access token with an expired userinfo token still triggers a refresh,
        // since either token being expired is enough.
        if (accessTokenState == TokenState.EXPIRED || userinfoTokenState == TokenState.EXPIRED) {
            Log.i("PIPOIDC_MODULE", "Expired tokens in storage. Attempting token refresh.")
            // Branch order matters. RateLimitExceeded, InvalidGrantException and NetworkFailure
            // are matched first, and the general Failure branch takes the remaining failures
            // refreshTokens builds: invalid client, invalid request, unauthorized client and
            // unknown. Network and unknown failures hand back the expired stored tokens alongside
            // the error.
            return when (val refreshResult = refreshTokens(pipOidcTokens.refreshToken)) {
                is RefreshResult.Success -> TokensResult.Success(
                    accessToken = refreshResult.accessToken,
                    userinfoToken = refreshResult.userinfoToken
                )

                is RefreshResult.Failure.RateLimitExceeded -> TokensResult.Failure.RateLimitExceeded(
                    refreshResult.backoffUntil
                )

                is RefreshResult.Failure.InvalidGrantException -> TokensResult.Failure.NoValidTokens()
                is RefreshResult.Failure.NetworkFailure -> TokensResult.Failure.NetworkFailure(
                    pipOidcTokens.accessToken,
                    pipOidcTokens.userinfoToken,
                    refreshResult.exception
                )

                is RefreshResult.Failure -> TokensResult.Failure.UnknownException(
                    pipOidcTokens.accessToken,
                    pipOidcTokens.userinfoToken,
                    refreshResult.message,
                    refreshResult.exception
                )
            }
        }

        // Reached only when neither token is invalid or expired, so the stored pair is returned as
        // is.
        Log.d("PIPOIDC_MODULE", "Returning tokens from storage.")
        return TokensResult.Success(
            accessToken = pipOidcTokens.accessToken,
            userinfoToken = pipOidcTokens.userinfoToken
        )
    }

    // Logs in under the current client id with the session of tokens stored for the old client id.
    // Returns null when there are no tokens for the old client id.
    private fun migrateToNewClientIdIfOldClientIdHasTokens(): TokensResult? {
        // Builds a PipSession from the old access token's session id and the old userinfo token's
        // email, and logs in with the CLIENT_CHANGE type. No extra query parameters or headers are
        // sent.
        oldClientIdPipOidcTokensStorageRepository?.load()?.let { pipOidcTokens ->
            return when (val loginResult =
                nonInteractiveLogin(
                    PipParameters.SdkLoginType.CLIENT_CHANGE, hashMapOf(), hashMapOf(),
                    PipSession(
                        sessionId = jwtTokenParser.getSessionIdFromToken(pipOidcTokens.accessToken),
                        email = jwtTokenParser.getEmailFromToken(pipOidcTokens.userinfoToken)
                    ),
                )) {
                is NonInteractiveLoginResult.Success -> {
                    // The old tokens are dropped only on outcomes that settle the migration:
                    // success, no session, or a failed code exchange. Network and unknown failures
                    // keep them, so the next getValidTokens call tries again.
                    oldClientIdPipOidcTokensStorageRepository.clear()
                    // The returned tokens are the ones just issued under the current client id,
                    // which exchangeCodeForTokens has also persisted.
                    TokensResult.Success(
                        loginResult.accessToken,
                        loginResult.userinfoToken,
                    )
                }

                is NonInteractiveLoginResult.Failure.NoSessionException -> {
                    // The server has no session for the old tokens, so they are discarded and the
                    // caller sees no valid tokens.
                    oldClientIdPipOidcTokensStorageRepository.clear()
                    TokensResult.Failure.NoValidTokens()
                }

                is NonInteractiveLoginResult.Failure.TokenExchangeFailedException -> {
                    // The login succeeded but the code exchange failed. The old tokens are cleared
                    // here, yet are still returned inside the failure value.
                    oldClientIdPipOidcTokensStorageRepository.clear()
                    TokensResult.Failure.UnknownException(
                        accessToken = pipOidcTokens.accessToken,
                        userinfoToken = pipOidcTokens.userinfoToken,
                        message = loginResult.message,
                        exception = loginResult.exception
                    )
                }

                is NonInteractiveLoginResult.Failure.NetworkFailure -> {
                    // The old tokens stay in their repository, so a later getValidTokens call
                    // repeats the migration.
                    TokensResult.Failure.NetworkFailure(
                        pipOidcTokens.accessToken,
                        pipOidcTokens.userinfoToken,
                        loginResult.exception
                    )
                }

                is NonInteractiveLoginResult.Failure.UnknownException -> {
                    TokensResult.Failure.UnknownException(
                        pipOidcTokens.accessToken,
                        pipOidcTokens.userinfoToken,
                        loginResult.message,
                        loginResult.exception
                    )
                }
            }
        }
        // Reached when there is no old-client repository or it has no stored tokens.
        return null
    }


    /**
     * Reports the stored access token's state without any network call or refresh. Unlike
     * getValidTokens, only the access token is classified; the userinfo token is only parsed.
     */
    fun getAccessTokenState(): AccessTokenState {
        val pipOidcTokens = pipOidcTokensStorageRepository.load()

        val tokens = if (pipOidcTokens == null) {
            Log.d("PIPOIDC_MODULE", "No access token in storage for currentClientId.")
            // Tokens under the old client id are not checked here. They are reported as expired at
            // the current time, and getValidTokens is where they get migrated.
            oldClientIdPipOidcTokensStorageRepository?.load()?.let {
                Log.d("PIPOIDC_MODULE", "Found tokens for the old client Id. returning with expired.")
                return AccessTokenState.Expired(
                    Date(),
                    userinfo = jwtTokenParser.parseUserinfoToken(it.userinfoToken)
                )
            }
            Log.d("PIPOIDC_MODULE", "Returning no access token")
            return AccessTokenState.NoAccessToken
        } else {
            pipOidcTokens
        }

        // Example: an expired access token yields Expired with that token's own expiration time
        // and the parsed userinfo. An invalid one clears storage and reports NoAccessToken.
        return when (jwtTokenParser.getSignedTokenState(tokens.accessToken)) {
            TokenState.VALID -> {
                Log.d("PIPOIDC_MODULE", "Valid access token found.")
                AccessTokenState.Valid(
                    jwtTokenParser.parseUserinfoToken(tokens.userinfoToken)
                )
            }

            TokenState.EXPIRED -> {
                Log.d("PIPOIDC_MODULE", "Expired access token found.")
                AccessTokenState.Expired(
                    jwtTokenParser.getExpirationTimeFromToken(tokens.accessToken),
                    jwtTokenParser.parseUserinfoToken(tokens.userinfoToken)
                )
            }

            TokenState.INVALID -> {
                Log.e(
                    "PIPOIDC_MODULE",
                    "Invalid access token in storage. Clearing all token and returning no Valid access token."
                )
                // After this clear, a following getValidTokens finds nothing stored and goes down
                // the migration path.
                pipOidcTokensStorageRepository.clear()
                AccessTokenState.NoAccessToken
            }
        }
    }

    /**
     * Wraps getValidTokens and parses the userinfo token for every outcome that carries tokens.
     * NoValidTokens becomes NotLoggedIn, and a rate limit keeps its backoff expiry.
     */
    fun getValidSessionInfo(): ValidSessionResult {
        return when (val tokenResult = getValidTokens()) {
            is TokensResult.Success -> {
                Log.d("PIPOIDC_MODULE", "Retrieved a valid access token and refresh token.")
                ValidSessionResult.Success(
                    accessToken = tokenResult.accessToken,
                    userinfoToken = tokenResult.userinfoToken,
                    userinfo = jwtTokenParser.parseUserinfoToken(tokenResult.userinfoToken)
                )
            }

            is TokensResult.Failure.NoValidTokens -> {
                Log.i("PIPOIDC_MODULE", "No valid access token found")
                ValidSessionResult.Failure.NotLoggedIn()
            }

            is TokensResult.Failure.RateLimitExceeded -> {
                Log.i("PIPOIDC_MODULE", "Rate limit exceeded until ${tokenResult.backoffUntil}")
                ValidSessionResult.Failure.RateLimitExceeded(tokenResult.backoffUntil)
            }

            is TokensResult.Failure.NetworkFailure -> {
                Log.w(
                    "PIPOIDC_MODULE",
                    "Unable to fetch access token due to a network failure. Try again later."
                )

                // Network and unknown failures still carry the tokens getValidTokens returned with
                // them. These may be expired stored tokens or, after a failed migration, the old
                // client's tokens.
                ValidSessionResult.Failure.NetworkFailure(
                    accessToken = tokenResult.accessToken,
                    userinfoToken = tokenResult.userinfoToken,
                    userinfo = jwtTokenParser.parseUserinfoToken(tokenResult.userinfoToken),
                    exception = tokenResult.exception
                )
            }

            is TokensResult.Failure.UnknownException -> {
                Log.e(
                    "PIPOIDC_MODULE",
                    "Unexpected exception occurred when fetching userinfo we building a valid session.",
                    tokenResult.exception
                )

                ValidSessionResult.Failure.UnknownException(
                    accessToken = tokenResult.accessToken,
                    userinfoToken = tokenResult.userinfoToken,
                    userinfo = jwtTokenParser.parseUserinfoToken(tokenResult.userinfoToken),
                    message = tokenResult.message,
                    exception = tokenResult.exception
                )
            }
        }
    }

    /**
     * Runs a login without user interaction: an authorization request that returns a code,
     * followed by a code exchange. pipSession supplies an existing session id; when it is null, no
     * session id is sent and a no-session reply removes nothing.
     */
    fun nonInteractiveLogin(
        sdkLoginType: PipParameters.SdkLoginType,
        additionalQueryParameters: HashMap<String, String>,
        additionalHeaders: HashMap<String, String>,
        pipSession: PipSession?
    ): NonInteractiveLoginResult {
        // A new PKCE pair is made for each call. The challenge goes with the login request, and
        // the verifier from the same pair goes with the code exchange.
        val pkceData = PkceData()

        return try {
            // The same callback URI is sent on the login request and, as a string, on the code
            // exchange, so both requests name one redirect URI.
            val callbackUri = CallbackUri(clientId)

            when (val result = oidcClient.nonInteractiveLogin(
                codeChallenge = pkceData.challenge,
                additionalQueryParams = additionalQueryParameters,
                additionalHeaders = additionalHeaders,
                redirectUri = callbackUri,
                sdkType = sdkLoginType,
                sessionId = pipSession?.sessionId
            )) {
                is NoInteractionLoginResponse.Success -> {
                    // On success, exchangeCodeForTokens has already persisted the tokens and
                    // registered the SSO session before this result is built.
                    when (val pipCodeExchangeResult = exchangeCodeForTokens(
                        code = result.code,
                        codeVerifier = pkceData.verifier,
                        redirectUri = callbackUri.toString()
                    )) {
                        is CodeExchangeResult.Success -> {
                            Log.d("PIPOIDC_MODULE", "Successful login with non interactive login")
                            NonInteractiveLoginResult.Success(
                                accessToken = pipCodeExchangeResult.accessToken,
                                userinfoToken = pipCodeExchangeResult.userinfoToken,
                                userinfo = pipCodeExchangeResult.userinfo
                            )
                        }

                        is CodeExchangeResult.Failure.NetworkFailure -> {
                            Log.w(
                                "PIPOIDC_MODULE",
                                "Unable to do code exchange after non interactive login due to a network failure. Try again later."
                            )
                            NonInteractiveLoginResult.Failure.NetworkFailure(pipCodeExchangeResult.exception)
                        }

                        is CodeExchangeResult.Failure.UnknownException -> {
                            Log.e(
                                "PIPOIDC_MODULE",
                                "Unexpected exception occurred on code exchange after non interactive login.",
                                pipCodeExchangeResult.exception
                            )
                            // An unknown failure during the exchange is reported as
                            // TokenExchangeFailedException. Migration treats this differently from
                            // an unknown failure of the login call itself: it clears the old
                            // tokens only in this case.
                            NonInteractiveLoginResult.Failure.TokenExchangeFailedException(
                                pipCodeExchangeResult.message,
                                pipCodeExchangeResult.exception
                            )
                        }
                    }
                }

                is NoInteractionLoginResponse.Failure.NetworkFailure -> {
                    Log.w(
                        "PIPOIDC_MODULE",
                        "Unable to do non interactive login due to a network failure. Try again later."
                    )
                    NonInteractiveLoginResult.Failure.NetworkFailure(result.exception)
                }


                is NoInteractionLoginResponse.Failure.NoSessionException -> {
                    Log.i(
                        "PIPOIDC_MODULE",
                        "Non interactive login returned that there is no session."
                    )
                    // Only a session the caller supplied is removed from the SSO session service,
                    // after the server reports it has no such session.
                    pipSession?.let {
                        Log.i(
                            "PIPOIDC_MODULE",
                            "Removing session from the account manager."
                        )
                        ssoSessionService.removeSession(it)
                    }
                    NonInteractiveLoginResult.Failure.NoSessionException(result.errorDescription)
                }

                is NoInteractionLoginResponse.Failure.UnknownException -> {
                    Log.e(
                        "PIPOIDC_MODULE",
                        "Unexpected exception occurred calling non interactive login.",
                        result.exception
                    )
                    NonInteractiveLoginResult.Failure.UnknownException(
                        result.message,
                        result.exception
                    )
                }
            }
        } catch (exception: IOException) {
            // Catch order matters: IOException and TokenResponseException are matched before the
            // general Exception. An IOException becomes a network failure.
            Log.e(
                "PIPOIDC_MODULE",
                "Exception when performing non interactive nativeLogin: ${exception.message}",
                exception
            )
            NonInteractiveLoginResult.Failure.NetworkFailure(exception)
        } catch (exception: TokenResponseException) {
            Log.e(
                "PIPOIDC_MODULE",
                "Exception when performing non interactive nativeLogin: ${exception.message}",
                exception
            )
            // A TokenResponseException is reported as no session, but unlike the branch above it
            // does not remove pipSession. A null message becomes the text null through toString.
            NonInteractiveLoginResult.Failure.NoSessionException(exception.message.toString())
        } catch (exception: Exception) {
            Log.e(
                "PIPOIDC_MODULE",
                "Exception when performing non interactive nativeLogin: ${exception.message}",
                exception
            )
            // Any other exception becomes UnknownException, with the exception's message folded
            // into the text.
            NonInteractiveLoginResult.Failure.UnknownException(
                message = "Exception when performing non interactive login: ${exception.message}",
                exception = exception
            )
        }
    }

    /**
     * Redeems an authorization code. On success the side effects run in this order: an analytics
     * event, an SSO backoff reset, userinfo parsing, SSO session registration, then persisting all
     * three tokens. Failures change nothing stored.
     */
    fun exchangeCodeForTokens(
        code: String,
        codeVerifier: String,
        redirectUri: String
    ): CodeExchangeResult {
        return when (val result = oidcClient.exchangeCodeForTokens(
            code,
            codeVerifier,
            redirectUri
        )) {
            is CodeExchangeResponse.Success -> {
                Log.d(
                    "PIPOIDC_MODULE",
                    "Successfully exchanged code for tokens"
                )

                analyticsService.publishLoginTypeEvent(
                    transactionResult = result,
                    clientId = clientId
                )

                // Any successful code exchange resets the SSO backoff, whichever login path
                // produced the code.
                ssoBackoffManager.resetSsoBackoff()

                // Parsed once; the same userinfo goes into the session entry and into the returned
                // result.
                val userinfo = jwtTokenParser.parseUserinfoToken(result.userinfoToken)

                // Registered with the access token, the same value logout later passes to
                // removeSsoSessionForToken.
                ssoSessionService.addSession(result.accessToken, userinfo)

                // The persisted tokens are what getValidTokens and getAccessTokenState load next.
                pipOidcTokensStorageRepository.persist(
                    result.accessToken,
                    result.refreshToken,
                    result.userinfoToken
                )

                CodeExchangeResult.Success(
                    accessToken = result.accessToken,
                    refreshToken = result.refreshToken,
                    userinfoToken = result.userinfoToken,
                    userinfo = userinfo
                )
            }

            is CodeExchangeResponse.Failure.NetworkFailure -> {
                CodeExchangeResult.Failure.NetworkFailure(result.exception)
            }

            is CodeExchangeResponse.Failure.UnknownException -> {
                CodeExchangeResult.Failure.UnknownException(
                    result.message,
                    result.exception
                )
            }
        }
    }

    /**
     * Logs in with a session shared from elsewhere, using the APP_TO_APP login type and no extra
     * parameters or headers. Each NonInteractiveLoginResult case maps one to one onto an
     * SsoLoginResult.
     */
    fun loginPipSession(pipSession: PipSession): SsoLoginResult {
        return when (val result = nonInteractiveLogin(
            PipParameters.SdkLoginType.APP_TO_APP, hashMapOf(), hashMapOf(), pipSession
        )) {
            is NonInteractiveLoginResult.Success -> {
                SsoLoginResult.Success(
                    result.accessToken,
                    result.userinfoToken,
                    result.userinfo
                )
            }

            is NonInteractiveLoginResult.Failure.NetworkFailure -> {
                SsoLoginResult.Failure.NetworkFailure(result.exception)
            }

            is NonInteractiveLoginResult.Failure.NoSessionException -> {
                SsoLoginResult.Failure.NoSessionException(result.message)
            }

            is NonInteractiveLoginResult.Failure.TokenExchangeFailedException -> {
                SsoLoginResult.Failure.TokenExchangeFailedException(
                    result.message,
                    result.exception
                )
            }

            is NonInteractiveLoginResult.Failure.UnknownException -> {
                SsoLoginResult.Failure.UnknownException(result.message, result.exception)
            }
        }
    }

    /**
     * Takes a refresh token handed in from outside and uses it only when the SDK cannot produce
     * valid tokens itself.
     */
    fun handoverPipTokens(oldRefreshToken: String): RefreshResult {
        // getValidTokens may already refresh or migrate. Any non-success result, including a rate
        // limit or network failure, falls through to a refresh with the handed-over token, which
        // passes through the same backoff check.
        return when (val tokenResult = getValidTokens()) {
            is TokensResult.Success -> {
                Log.d(
                    "PIPOIDC_MODULE",
                    "The SDK already manages valid tokens and should ignore this handover of the (old?) refreshToken."
                )
                RefreshResult.Success(
                    tokenResult.accessToken,
                    tokenResult.userinfoToken
                )
            }

            else -> refreshTokens(oldRefreshToken)
        }
    }

    /**
     * Refreshes behind a backoff gate. While a backoff is active, no request is made and
     * RateLimitExceeded is returned with the backoff's expiry.
     */
    private fun refreshTokens(refreshToken: String): RefreshResult {

        when (val backoffCheckResult = refreshBackoffManager.getRefreshBackoffStatus()) {
            is RefreshBackoffResult.RefreshBackoff -> {
                return RefreshResult.Failure.RateLimitExceeded(backoffCheckResult.expiry)
            }

            // Empty branch: with no backoff active, execution continues to the request below.
            RefreshBackoffResult.NoRefreshBackoff -> {

            }
        }

        // On success the SSO session is synced before the new tokens are persisted, and the
        // backoff is cleared last.
        return when (val result = oidcClient.refreshTokens(refreshToken)) {
            is RefreshResponse.Success -> {
                Log.d("PIPOIDC_MODULE", "successfully refreshed tokens. Saving new tokens to storage")
                syncSsoSession(result)
                pipOidcTokensStorageRepository.persist(
                    accessToken = result.accessToken,
                    refreshToken = result.refreshToken,
                    userinfoToken = result.userinfoToken
                )
                refreshBackoffManager.clearRefreshBackoff()
                RefreshResult.Success(
                    accessToken = result.accessToken,
                    userinfoToken = result.userinfoToken
                )
            }

            is RefreshResponse.Failure.NetworkFailure -> {
                // setRefreshBackoff is called while building this log message, so this line is
                // what sets the backoff; removing or rewording the log would drop it. Only network
                // and unknown failures start a backoff.
                Log.w(
                    "PIPOIDC_MODULE",
                    "Unable to fetch tokens due to a network failure. Try again after ${refreshBackoffManager.setRefreshBackoff()}"
                )
                RefreshResult.Failure.NetworkFailure(result.exception)
            }

            is RefreshResponse.Failure.InvalidClientException -> {
                // The invalid client, invalid request and unauthorized client failures neither
                // clear storage nor set or clear the backoff.
                Log.i(
                    "PIPOIDC_MODULE",
                    "Token refresh failed because client authentication failed. Check your configuration."
                )
                RefreshResult.Failure.InvalidClientException(result.message)
            }

            is RefreshResponse.Failure.InvalidGrantException -> {
                Log.i(
                    "PIPOIDC_MODULE",
                    "Received invalid grant on token refresh. Clearing tokens and returning no valid access token."
                )
                // An invalid grant means the refresh token can no longer be used. Stored tokens
                // and the backoff are both cleared, so the next lookup finds no tokens.
                pipOidcTokensStorageRepository.clear()
                refreshBackoffManager.clearRefreshBackoff()

                RefreshResult.Failure.InvalidGrantException(result.message)
            }

            is RefreshResponse.Failure.InvalidRequestException -> {
                Log.i(
                    "PIPOIDC_MODULE",
                    "Failed token call due to the request being invalid. Check your configuration."
                )
                RefreshResult.Failure.InvalidRequestException(result.message)
            }

            is RefreshResponse.Failure.UnauthorizedClientException -> {
                Log.w(
                    "PIPOIDC_MODULE",
                    "This clientId is not authorized to use this authorization grant type."
                )
                RefreshResult.Failure.UnauthorizedClientException(result.message)
            }

            is RefreshResponse.Failure.UnknownException -> {
                // As with network failures, the backoff is set inside the message string.
                Log.e(
                    "PIPOIDC_MODULE",
                    "Unexpected exception occurred while refreshing tokens. Try again after ${refreshBackoffManager.setRefreshBackoff()}",
                    result.exception
                )
                RefreshResult.Failure.UnknownException(result.message, result.exception)
            }
        }
    }

    // Removes the sessions the server no longer knows and returns the remaining ones.
    fun getActiveSessions(sessions: List<PipSession>): List<PipSession> {
        // An empty list is returned at once, without a server call.
        if (sessions.isEmpty()) return sessions

        val sessionIds = sessions.map { it.sessionId }
        // The server answers with the ids it still treats as active. Matching is by sessionId
        // only, so entries sharing an id are kept or removed together.
        val activeSessionIds = oidcClient.checkSessions(sessionIds)

        val inactiveSessions = sessions.filterNot {
            activeSessionIds.contains(it.sessionId)
        }

        // Example: sessions A, B and C with active ids A and C remove B from the SSO session
        // service, and A and C are returned in input order.
        inactiveSessions.forEach {
            ssoSessionService.removeSession(it)
        }

        return sessions.filter {
            activeSessionIds.contains(it.sessionId)
        }
    }

    /**
     * Registers the refreshed session as shareable only when the SSO service has no entry for the
     * new access token. The email comes from an account-info request; if that fails, the session
     * is not stored and only an error is logged.
     */
    private fun syncSsoSession(refreshResult: RefreshResponse.Success) {
        if (ssoSessionService.getSsoSessionForToken(refreshResult.accessToken) == null) {
            Log.d("PIPOIDC_MODULE", "Refresh result has new session, need to retrieve email address")
            val userInfo = OoasClient().getAccountInfo(refreshResult.accessToken)
            if (userInfo is GetAccountInfoResult.Success) {
                val sessionId = JwtTokenParser().getSessionIdFromToken(refreshResult.accessToken)
                Log.d(
                    "PIPOIDC_MODULE",
                    "Email address successfully retrieved, storing refresh result as sharable session"
                )
                ssoSessionService.addSession(sessionId, userInfo)
            } else {
                Log.e(
                    "PIPOIDC_MODULE",
                    "Unable to store refresh result in session because no email could be retrieved $userInfo"
                )
            }
        } else {
            Log.d("PIPOIDC_MODULE", "Refresh result has same session as stored")
        }
    }

    /**
     * Starts the device authorization flow; the success result wraps the raw response.
     */
    fun startDeviceLogin(): StartDeviceLoginResult {
        return when (val result = oidcClient.startDeviceLogin()) {
            is StartDeviceLoginResponse.Success -> {
                StartDeviceLoginResult.Success(result)
            }

            is StartDeviceLoginResponse.Failure.InvalidClientId -> {
                StartDeviceLoginResult.Failure.InvalidClientId(clientId = result.clientId)
            }

            is StartDeviceLoginResponse.Failure.NetworkFailure -> {
                StartDeviceLoginResult.Failure.NetworkFailure(result.exception)
            }

            is StartDeviceLoginResponse.Failure.UnknownException -> {
                StartDeviceLoginResult.Failure.UnknownException(
                    result.message,
                    result.exception
                )
            }
        }
    }

    /**
     * Polls once with the device code. Continue results are singleton objects, matched without is.
     * Only Success persists tokens, and unlike exchangeCodeForTokens it neither registers an SSO
     * session nor publishes analytics.
     */
    fun pollDeviceLogin(deviceCode: String): DeviceLoginResult {
        return when (val result = oidcClient.pollDeviceLogin(deviceCode)) {
            is DevicePollResponse.Success -> {
                pipOidcTokensStorageRepository.persist(
                    accessToken = result.accessToken,
                    refreshToken = result.refreshToken,
                    userinfoToken = result.userinfoToken
                )
                DeviceLoginResult.Success(
                    accessToken = result.accessToken,
                    userinfoToken = result.userinfoToken,
                    userinfo = jwtTokenParser.parseUserinfoToken(result.userinfoToken)
                )
            }

            DevicePollResponse.DeviceContinue.AuthorizationPending -> DeviceLoginResult.Continue.AuthorizationPending

            DevicePollResponse.DeviceContinue.SlowDown -> DeviceLoginResult.Continue.SlowDown

            is DevicePollResponse.Failure.AccessDenied -> DeviceLoginResult.Failure.AccessDenied()

            is DevicePollResponse.Failure.ExpiredToken -> DeviceLoginResult.Failure.ExpiredToken()

            is DevicePollResponse.Failure.NetworkFailure -> DeviceLoginResult.Failure.NetworkFailure(
                result.exception
            )

            is DevicePollResponse.Failure.UnknownException -> DeviceLoginResult.Failure.UnknownException(
                result.message,
                result.exception
            )
        }
    }
}
