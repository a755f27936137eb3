/*
 * Retrofit interface with one POST that sends a UmaDiscoverRequestGet body to a URL given per call
 * and parses the reply as UmaAuthenticatorsRequestReturn.
 */
package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaAuthenticatorsRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaDiscoverRequestGet;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AccountAPI {
    @POST
    Call<UmaAuthenticatorsRequestReturn> getAuthenticators(@Url String umaBaseUrl, @Body UmaDiscoverRequestGet requestBody);
}
