/*
 * Creates the SDK's Retrofit clients lazily on first access and reuses them afterwards. Both
 * API-host clients attach the access-token and required-scopes interceptors and differ only in
 * logging; the auth-host client carries just the common and logging interceptors. One shared
 * instance of each of those two interceptors serves both API clients.
 */
package kakao.auth.client

import retrofit2.Retrofit
import sdk.SdkDefaults
import common.SdkConfig
import okhttp3.OkHttpClient

private val kapiWithOAuthLazy = lazy {
    with(SdkConfig) {
        // OkHttp runs application interceptors in the order added, so the token is set before the
        // scope check, and logging, innermost, also sees any retried requests.
        createClient(
            "https://${SdkDefaults.getHosts().getApiHost()}",
            OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(accessTokenInterceptor)
                .addInterceptor(requiredScopesInterceptor)
                .addInterceptor(loggingInterceptor)
        )
    }
}

private val kauthLazy = lazy {
    with(SdkConfig) {
        createClient(
            "https://${SdkDefaults.getHosts().getAuthHost()}",
            OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(loggingInterceptor)
        )
    }
}

private val kapiWithOAuthNoLogLazy = lazy {
    with(SdkConfig) {
        createClient(
            "https://${SdkDefaults.getHosts().getApiHost()}",
            OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(accessTokenInterceptor)
                .addInterceptor(requiredScopesInterceptor)
        )
    }
}

private val accessTokenInterceptorLazy = lazy {
    AccessTokenInterceptor()
}

private val requiredScopesInterceptorLazy = lazy {
    RequiredScopesInterceptor()
}

internal val SdkConfig.accessTokenInterceptor: AccessTokenInterceptor
    get() = accessTokenInterceptorLazy.value

internal val SdkConfig.kapiWithOAuth: Retrofit
    get() = kapiWithOAuthLazy.value

internal val SdkConfig.kapiWithOAuthNoLog: Retrofit
    get() = kapiWithOAuthNoLogLazy.value

internal val SdkConfig.kauth: Retrofit
    get() = kauthLazy.value

internal val SdkConfig.requiredScopesInterceptor: RequiredScopesInterceptor
    get() = requiredScopesInterceptorLazy.value
