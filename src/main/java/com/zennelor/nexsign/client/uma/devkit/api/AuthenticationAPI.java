/*
 * Retrofit interface for the two POST exchanges of authentication. The annotations carry no path,
 * so each call gets its full target from the @Url argument.
 */
package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationResponseResult;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AuthenticationAPI {

    /**
     * request posts the request-stage body and returns its reply, and response posts the follow-up
     * body and returns the result. Both use the same message types as ConfirmationAPI.
     */
    @POST
    Call<UmaAuthenticationRequestReturn> request(@Url String umaBaseUrl, @Body UmaAuthenticationRequestGet requestBody);

    @POST
    Call<UmaAuthenticationResponseResult> response(@Url String umaBaseUrl, @Body UmaAuthenticationResponsePost requestBody);
}
