package auth

import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import sdk.SdkDefaults
import snsstub.TestAccount
import java.util.UUID

/**
 * Stand-in for the Kakao SDK (not served): the consent to more scopes, which snsstub.TestAccount
 * gives (or cancels when TestAccount.cancel is set), answered with an authorization code.
 */
class ScopeApi {
    fun incrementalAuthorizeWithAuthenticationCode(
        clientId: String,
        scopes: List<String>,
        token: OAuthToken?,
        redirectUri: String,
        callback: (String?, Throwable?) -> Unit
    ) {
        if (TestAccount.cancel || token == null) callback(null, ClientError(ClientErrorCause.Cancelled))
        else callback(UUID.randomUUID().toString(), null)
    }

    companion object {
        @JvmField val instance = ScopeApi()

        fun getScopeRedirectUri() = "kakao${SdkDefaults.getContextInfo().f()}://oauth"
    }
}
