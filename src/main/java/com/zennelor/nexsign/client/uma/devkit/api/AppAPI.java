/*
 * Retrofit GET for app info that adds a clientId header and a systemId query parameter to the
 * per-call URL; Retrofit leaves either out when its value is null.
 */
package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaVersionRequestReturn;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AppAPI {
    @GET
    Call<UmaVersionRequestReturn> getAppInfo(@Header("clientId") String clientId, @Url() String umaBaseUrl, @Query("systemId") String systemId);
}
