/*
 * Returns a copy of a request carrying exactly one bearer Authorization header.
 */
package kakao.auth.client

import okhttp3.Request

internal fun Request.withBearerToken(accessToken: String): Request =
    newBuilder()
        .removeHeader("Authorization")
        .addHeader("Authorization", "Bearer $accessToken")
        .build()
