/*
 * Carries the endpoint details of one network exchange, read from an Intent or passed in directly.
 * The base URL and the request and response paths are fixed at construction, and the request and
 * response parameters may be set later.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import android.content.Intent;

public class NetworkMessage {
    /**
     * A missing URL or path extra becomes a null field. Each parameter setter is called only when
     * its extra is present, so an absent parameter stays null.
     */
    public static NetworkMessage buildNetworkMessage(Intent intent) {
        String baseUrl              = intent.getStringExtra("base_url");
        String requestPath         = intent.getStringExtra("request_path");
        String requestParam         = intent.getStringExtra("request_param");
        String responsePath     = intent.getStringExtra("response_path");
        String responseParam     = intent.getStringExtra("response_param");

        NetworkMessage message = new NetworkMessage(baseUrl, requestPath, responsePath);
        if(requestParam != null) {
            message.setRequestParam(requestParam);
        }

        if(responseParam != null) {
            message.setResponseParam(responseParam);
        }

        return message;
    }

    private final String baseUrl;
    private final String requestPath;
    private final String responsePath;

    /**
     * Unlike the fields above, these are mutable and stay null until their setter runs.
     */
    private String requestParam;
    private String responseParam;

    public NetworkMessage(String baseUrl, String requestPath, String responsePath) {
        this.baseUrl = baseUrl;
        this.requestPath = requestPath;
        this.responsePath = responsePath;
    }

    public void setRequestParam(String requestParam) {
        this.requestParam = requestParam;
    }

    public void setResponseParam(String responseParam) {
        this.responseParam = responseParam;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public String getRequestPath() {
        return requestPath;
    }

    public String getResponseParam() {
        return responseParam;
    }

    public String getResponsePath() {
        return responsePath;
    }
}
