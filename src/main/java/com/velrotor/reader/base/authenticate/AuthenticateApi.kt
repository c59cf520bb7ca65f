/*
 * Declares the publisher's two form-encoded POST endpoints for Retrofit, whose JSON answers come
 * back as RxJava 2 Singles. Because @Url takes each call's relative path, one instance serves both
 * endpoints.
 */
package com.velrotor.reader.base.authenticate

import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The publisher's authenticate.php and validate_user.php; the url is relative to the base URL and
 * carries the extra parameter.
 */
interface AuthenticateApi {

    @FormUrlEncoded
    @POST
    fun authenticate(
        @Url url: String,
        @Field("customer") customer: String?,
        @Field("catalog") catalog: Int?,
        @Field("div") div: String?,
        @Field("device_id") deviceId: String?,
        @Field("intent") intent: String?,
        @Field("argument") argument: String?,
        @Field("user_agent") userAgent: String,
        @Field("os_version") osVersion: String,
    ): Single<AuthenticateResponseKt>

    @FormUrlEncoded
    @POST
    fun validateUser(
        @Url url: String,
        @Field("config") config: String,
        @Field("customer") customer: String?,
        @Field("catalog") catalog: String?,
        @Field("div") div: String?,
        @Field("device_id") deviceId: String?,
        @Field("user_agent") userAgent: String,
    ): Single<ValidateUserResponse>

    companion object {
        fun create(baseUrl: String): AuthenticateApi = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(AuthenticateApi::class.java)
    }
}
