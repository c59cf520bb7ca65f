/*
 * Declares the login service calls for Retrofit, which builds the implementation; each method
 * returns a Call that the caller must execute or enqueue. Paths are relative, so they resolve
 * against the Retrofit base URL, which must end in a slash. The token path serves three grants
 * (code exchange, refresh and device polling), which differ only in their form fields and the
 * defaulted grant_type. Success bodies are decoded into the Success types of the response
 * wrappers.
 */
package net.pellatix.pipoidcsdk.client.oidc

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The OIDC login service's endpoints, relative to the base URL.
 */
internal interface OidcClientAdapter {
    /**
     * The query string fixes a code response, prompt=none so the service shows no UI, and PKCE
     * with S256, so codeChallenge must be the S256 challenge of the verifier later sent to
     * exchangeCodeForTokens; Retrofit leaves out appToAppSessionId when it is null.
     */
    @GET("authorize?response_type=code&prompt=none&code_challenge_method=S256")
    fun noInteractionLogin(
        @Query("client_id") clientId: String,
        @Query("code_challenge") codeChallenge: String,
        @Query("redirect_uri") redirectUri: String,
        @Query("sdk_login_type") sdkLoginType: String,
        @Query("app_to_app_session_id") appToAppSessionId: String?,
        @QueryMap additionalQueryParameters: Map<String, String>,
        @HeaderMap additionalHeaders: Map<String, String>,
    ): Call<Unit>

    /**
     * The header value is sent exactly as given, so the caller must include the scheme prefix.
     */
    @POST("logout")
    fun logout(@Header("Authorization") authorization: String): Call<Unit>

    /**
     * Form-encoded code exchange; under OAuth the redirectUri must equal the one used on the
     * authorize request, and codeVerifier must be the PKCE verifier behind that request's
     * challenge.
     */
    @FormUrlEncoded
    @POST("token")
    fun exchangeCodeForTokens(
        @Field("code") code: String,
        @Field("code_verifier") codeVerifier: String,
        @Field("client_id") clientId: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("grant_type") grantType: String = "authorization_code",
    ): Call<CodeExchangeResponse.Success>

    /**
     * Trades a refresh token for new tokens; the grant_type default selects the refresh grant at
     * the shared token path.
     */
    @FormUrlEncoded
    @POST("token")
    fun refreshTokens(
        @Field("refresh_token") refreshToken: String,
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String = "refresh_token",
    ): Call<RefreshResponse.Success>

    /**
     * Retrofit repeats a List query once per element, so the list ["a", "b"] becomes
     * session_id=a&session_id=b.
     */
    @GET("sessions/check")
    fun checkSessions(
        @Query("client_id") clientId: String,
        @Query("session_id") sessionIds: List<String>,
    ): Call<List<String>>

    /**
     * Starts the device flow; only the client id is sent.
     */
    @FormUrlEncoded
    @POST("device/authorize")
    fun startDeviceLogin(@Field("client_id") clientId: String): Call<StartDeviceLoginResponse.Success>

    /**
     * Polls the shared token path with the device_code grant type, using the deviceCode returned
     * by startDeviceLogin.
     */
    @FormUrlEncoded
    @POST("token")
    fun checkDeviceLogin(
        @Field("device_code") deviceCode: String,
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String = "urn:ietf:params:oauth:grant-type:device_code",
    ): Call<DevicePollResponse.Success>
}
