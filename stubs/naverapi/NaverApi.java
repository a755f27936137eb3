package naverapi;

import android.content.Context;

import callback.ApiCallback;
import naverlogin.NaverIdLogin;
import profile.ProfileResponse;
import snsstub.TestAccount;

/**
 * Stand-in for the Naver login SDK (not served): the profile of the signed-in snsstub.TestAccount
 * and the deletion of its token.
 */
public class NaverApi {

    public void fetchProfile(ApiCallback<ProfileResponse> callback) {
        if (NaverIdLogin.INSTANCE.getState() != NaverState.OK) {
            callback.onFailure(401, "no access token");
        } else {
            callback.onSuccess(new ProfileResponse(new ProfileResponse.Profile(TestAccount.id, TestAccount.name, TestAccount.email)));
        }
    }

    public void deleteToken(Context context, DeleteTokenListener callback) {
        if (NaverIdLogin.INSTANCE.getState() != NaverState.OK) {
            callback.onFailure(401, "no access token");
        } else {
            NaverIdLogin.INSTANCE.logout();
            callback.onSuccess();
        }
    }
}
