package app.login;

import naverapi.DeleteTokenListener;

/**
 * Result of the Naver log-in run by NaverLoginActivity; the Naver SDK reports log-in and token
 * deletion through the same three calls.
 */
public interface NaverLoginCallback extends DeleteTokenListener {
}
