/*
 * Declares the Retrofit HTTP endpoints for UAF traffic; every method takes its target as an @Url
 * path that Retrofit resolves against the configured base URL, and returns a Call for the caller
 * to execute.
 */
package com.zennelor.nexsign.client.uaf.client.common.http;

import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacetsList;
import com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface UafRetrofitAPI {
    @GET
    Call<TrustedFacetsList> getTrustedFacetList(@Url String uri);

    @POST
    Call<ReturnUafRequest> postRequest(@Url String uri, @Body RequestBody body);

    @POST
    Call<String> posetResponse(@Url String uri, @Body String body);

    @GET
    Call<ReturnUafRequest> getRequest(@Url String uri);

    @POST
    Call<String> getResponse(@Url String uri, @Body String body);

}
