/*
 * Detects an InsufficientScope error that lists required scopes, has the user grant those scopes,
 * obtains a new access token and resends the request with it. The callback-based token fetch,
 * incremental authorization and token issue are chained while the calling thread waits on a latch
 * until the chain ends.
 */
package kakao.auth.client

import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ApiError
import com.kakao.sdk.common.model.ApiErrorCause
import com.kakao.sdk.common.model.ApiErrorResponse
import com.kakao.sdk.common.model.ApplicationContextInfo
import auth.ScopeApi
import auth.TokenApi
import sdk.SdkDefaults
import json.JsonParser
import common.SdkException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.util.concurrent.CountDownLatch

internal class RequiredScopesInterceptor(
    private val contextInfo: ApplicationContextInfo = SdkDefaults.getContextInfo()
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // As in AccessTokenInterceptor, the consumed body is saved and reattached to a rebuilt
        // response.
        val bodyStr = response.body?.string()
        val newResponse = response.newBuilder().body(
            bodyStr?.let { it.toResponseBody(response.body!!.contentType()) }
        ).build()

        val body = bodyStr?.let {
            it.toResponseBody(response.body!!.contentType())
        }

        if (!newResponse.isSuccessful) {
            val errorResponse = bodyStr?.let {
                JsonParser.fromJson<ApiErrorResponse?>(
                    it,
                    ApiErrorResponse::class.java
                )
            }
            val apiErrorCause = errorResponse?.let {
                JsonParser.fromJson<ApiErrorCause>(
                    it.b().toString(), ApiErrorCause::class.java
                )
            }
            // A missing body or unparsed cause lets the response pass through unchanged.
            if (apiErrorCause != null) {
                val apiError = ApiError(newResponse.code, apiErrorCause, errorResponse)
                val requiredScopes = apiError.c().d()
                if (apiError.b() == ApiErrorCause.InsufficientScope) {
                    // Without scopes to request the error cannot be resolved, so it is rethrown as
                    // an Unknown error carrying the same values instead of being returned.
                    if (requiredScopes == null || requiredScopes.isEmpty()) {
                        throw SdkException(
                            ApiError(
                                apiError.d(),
                                ApiErrorCause.Unknown,
                                ApiErrorResponse(
                                    ApiErrorCause.Unknown.i(),
                                    "requiredScopes not exist",
                                    null,
                                    apiError.c().d(),
                                    apiError.c().a()
                                )
                            )
                        )
                    } else {
                        // Written from SDK callbacks and read after await, which makes those
                        // writes visible to this thread.
                        var incrementalToken: OAuthToken? = null
                        var exception: Throwable? = null

                        // Blocks until the token fetch, the scope authorization and the token issue have finished
                        val latch = CountDownLatch(1)
                        // Every path counts down exactly once: an error at any step records the
                        // exception and releases the wait, otherwise the next step starts inside
                        // the previous callback.
                        TokenApi.instance.fetchToken { token, tokenError ->
                            if (tokenError != null) {
                                exception = tokenError
                                latch.countDown()
                            } else {
                                val redirectUri = ScopeApi.getScopeRedirectUri()
                                ScopeApi.instance.incrementalAuthorizeWithAuthenticationCode(
                                    clientId = contextInfo.f(),
                                    scopes = requiredScopes,
                                    token = token,
                                    redirectUri = redirectUri,
                                    callback = { authCode, authCodeError ->
                                        if (authCodeError != null) {
                                            exception = authCodeError
                                            latch.countDown()
                                        } else {
                                            // Both the issued token and any error are recorded;
                                            // the token wins below, so the error matters only when
                                            // no token came back.
                                            TokenApi.instance.issueAccessToken(
                                                authCode!!,
                                                redirectUri
                                            ) { incrementalOAuthToken, incrementalAuthorizeError ->
                                                incrementalToken = incrementalOAuthToken
                                                exception = incrementalAuthorizeError
                                                latch.countDown()
                                            }
                                        }
                                    }
                                )
                            }
                        }
                        // Blocks the thread running this request until one of those paths counts
                        // down.
                        latch.await()
                        // With a new token the original request is resent and that response
                        // returned unexamined; otherwise the recorded exception is wrapped and
                        // thrown.
                        val incTokenResponse =
                            incrementalToken?.accessToken?.let {
                                newResponse.request.withBearerToken(it)
                            }?.let { newRequest ->
                                chain.proceed(newRequest)
                            }

                        return incTokenResponse ?: throw SdkException(exception!!)
                    }
                }
            }
        }

        // Successful responses and other error causes return the rebuilt response.
        return newResponse
    }
}
