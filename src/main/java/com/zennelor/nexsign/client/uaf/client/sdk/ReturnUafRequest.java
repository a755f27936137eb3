/*
 * Pairs a transport-layer ReturnUafRequest with the response header map that came with it, and
 * forwards status, operation, request text and lifetime to SDK callers. The header map is stored
 * as passed and may be null, since only the request is checked.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import com.zennelor.nexsign.spec.uaf.transport.UafStatusCode;

import java.util.Map;

import com.google.common.base.Preconditions;

public class ReturnUafRequest {

    private final com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest returnUafRequest;
    private final Map<String, String> responseHeader;

    ReturnUafRequest(com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest returnUafRequest, Map<String, String> responseHeader) {
        Preconditions.checkArgument(returnUafRequest != null, "returnUafRequest is null");
        this.returnUafRequest = returnUafRequest;
        this.responseHeader = responseHeader;
    }

    /**
     * The return type is a boxed Long, which allows null. Unboxing it without a check would throw
     * NullPointerException in that case.
     */
    public Long getLifetimeMillis() {
        return returnUafRequest.getLifetimeMillis();
    }

    public String getOperation() {
        return returnUafRequest.getOperation();
    }

    public Map<String, String> getResponseHeader() {
        return responseHeader;
    }

    public int getStatusCode() {
        return returnUafRequest.getStatusCode();
    }

    public String getUafRequest() {
        return returnUafRequest.getUafRequest();
    }

    @Override
    public String toString() {
        // Shows the status code by name through UafStatusCode.stringValueOf and leaves out the
        // response header.
        return "ReturnUafRequest{" +
                "statusCode=" + UafStatusCode.stringValueOf(returnUafRequest.getStatusCode()) +
                ", uafRequest='" + returnUafRequest.getUafRequest() + '\'' +
                ", op='" + returnUafRequest.getOperation() + '\'' +
                ", lifetimeMillis=" + returnUafRequest.getLifetimeMillis() +
                '}';
    }
}
