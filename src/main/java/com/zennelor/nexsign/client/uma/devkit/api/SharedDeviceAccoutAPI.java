/*
 * Retrofit GET to a per-call URL with no body, header or query, whose reply is parsed into the
 * same UmaAuthenticatorsRequestReturn type as AccountAPI.
 */
package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaAuthenticatorsRequestReturn;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface SharedDeviceAccoutAPI {
    @GET
    Call<UmaAuthenticatorsRequestReturn> hasSharedDeviceTemplate(@Url String umaBaseUrl);
}
