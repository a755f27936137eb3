/*
 * Adds the stored access token as a bearer header to each request and, when the server answers
 * with an InvalidToken error, retries once with a newer token. Refreshing runs under a lock on
 * this instance, so concurrent failures are checked one at a time.
 */
package kakao.auth.client

import com.kakao.sdk.common.model.ApiError
import com.kakao.sdk.common.model.ApiErrorCause
import com.kakao.sdk.common.model.ApiErrorResponse
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import auth.AuthApiManager
import auth.TokenManagerProvider
import json.JsonParser
import common.SdkException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

internal class AccessTokenInterceptor(
    private val tokenManagerProvider: TokenManagerProvider = TokenManagerProvider.getInstance(),
    private val manager: AuthApiManager = AuthApiManager.getInstance()
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken = tokenManagerProvider.tokenApi.getToken()?.accessToken
        // With no stored token the request is never sent and a TokenNotFound client error is
        // thrown.
        val authRequest = accessToken?.let { chain.request().withBearerToken(it) }
            ?: throw SdkException(ClientError(ClientErrorCause.TokenNotFound))

        val authResponse = chain.proceed(authRequest)
        // string() consumes the body, so it is saved and reattached to a rebuilt response that
        // callers can still read.
        val bodyStr = authResponse.body?.string()
        val newResponse = authResponse.newBuilder().body(
            bodyStr?.let {
                it.toResponseBody(
                    authResponse.body!!.contentType()
                )
            }
        ).build()

        val body = bodyStr?.let {
            it.toResponseBody(authResponse.body!!.contentType())
        }

        if (!newResponse.isSuccessful) {
            val apiErrorResponse = bodyStr?.let {
                JsonParser.fromJson<ApiErrorResponse?>(
                    it,
                    ApiErrorResponse::class.java
                )
            }
            // A missing body or an unparsed cause skips all retry handling and returns the
            // response unchanged.
            val apiErrorCause = apiErrorResponse?.let {
                JsonParser.fromJson<ApiErrorCause>(
                    it.b().toString(), ApiErrorCause::class.java
                )
            }
            if (apiErrorCause != null) {
                val apiError =
                    ApiError(newResponse.code, apiErrorCause, apiErrorResponse)
                // Only an InvalidToken cause leads to a retry; any other recognised cause returns
                // the error response as is.
                if (apiError.b() == ApiErrorCause.InvalidToken) {
                    synchronized(this) {
                        tokenManagerProvider.tokenApi.getToken()?.let { oldToken ->
                            // Another request may already have replaced the token; refresh only if it is unchanged
                            val needToUpdateToken = oldToken.accessToken != accessToken

                            // Example: the request went out with token A; if storage now holds B,
                            // B is reused without refreshing, and if it still holds A,
                            // refreshToken fetches a new one, with any failure wrapped in
                            // SdkException.
                            val token = if (needToUpdateToken) {
                                oldToken.accessToken
                            } else {
                                try {
                                    manager.refreshToken(oldToken).accessToken
                                } catch (e: Throwable) {
                                    throw SdkException(e)
                                }
                            }

                            // The check_access_token endpoint is never retried and gets the
                            // original error, as does the case of no stored token; the retry's own
                            // response is returned without inspection.
                            if (!authRequest.url.toString()
                                    .contains("/v1/user/check_access_token")
                            ) {
                                return chain.proceed(authRequest.withBearerToken(token))
                            }
                        }
                    }
                } else {
                    return newResponse
                }
            }
        }
        return newResponse
    }
}
