/*
 * Adapts Retrofit's callback into two abstract hooks: onSuccess with the decoded body, or
 * onFailure with a numeric status code and message. Successful HTTP responses go straight to
 * onSuccess. Error responses have their body parsed leniently by Gson into ExceptionVO, whose
 * status and message are forwarded. Transport failures and unreadable error bodies map to fixed
 * UMA codes.
 */
package com.zennelor.nexsign.client.uma.devkit.api.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.client.uma.devkit.exception.ExceptionVO;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class UmaCallback<T> implements Callback<T> {
    public abstract void onFailure(int statusCode, String errorMessage);

    public abstract void onSuccess(T response);

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(UmaStatusCode.UMA_NETWORK_ERROR.getCode(), "Network Error: " + t.toString());
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response.body());
            return;
        }

        try {
            Gson gson = new GsonBuilder().setLenient().create();
            // A null error body, or an empty one that Gson decodes to null, ends in a
            // NullPointerException that the second catch reports with the HTTP status message.
            ExceptionVO exceptionVO = gson.fromJson(response.errorBody().string(), ExceptionVO.class);
            onFailure(exceptionVO.getUmaStatusCode(), exceptionVO.getErrorMessage());
        } catch (IOException | IllegalStateException e) {
            onFailure(UmaStatusCode.UMA_EXPECTATION_FAILED.getCode(), "message: " + e.getMessage());
        } catch (JsonSyntaxException | NullPointerException e2) {
            onFailure(UmaStatusCode.UMA_EXPECTATION_FAILED.getCode(), "message: " + response.message());
        }
    }
}
