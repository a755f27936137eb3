/*
 * Retrofit interface for deregistration as two POST calls, each sent to a URL given per call
 * through @Url, since the annotations carry no path.
 */
package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationResponseResult;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface DeregistrationAPI {

    /**
     * request returns the request-stage reply, and response posts the follow-up body and returns
     * the final result, each with its own deregistration message type.
     */
    @POST
    Call<UmaDeregistrationRequestReturn> request(@Url String umaBaseUrl, @Body UmaDeregistrationRequestGet requestBody);

    @POST
    Call<UmaDeregistrationResponseResult> response(@Url String umaBaseUrl, @Body UmaDeregistrationResponsePost requestBody);
}
