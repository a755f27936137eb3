/*
 * Retrofit interface for registration as two POST calls, each sent to a URL given per call through
 * @Url, since the annotations carry no path.
 */
package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaRegistrationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationResponseResult;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface RegistrationAPI {

    /**
     * request returns the request-stage reply, and response posts the follow-up body and returns
     * the final result, each with its own registration message type.
     */
    @POST
    Call<UmaRegistrationRequestReturn> request(@Url String umaBaseUrl, @Body UmaRegistrationRequestGet requestBody);

    @POST
    Call<UmaRegistrationResponseResult> response(@Url String umaBaseUrl, @Body UmaRegistrationResponsePost requestBody);
}
