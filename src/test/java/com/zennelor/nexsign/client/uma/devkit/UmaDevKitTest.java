/*
 * Builds a URI with every builder field filled, parses it in the same context, and asserts five of
 * the fields. The list order and a header map entry are included in the checks.
 */
package com.zennelor.nexsign.client.uma.devkit;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.zennelor.nexsign.client.uma.sdk.builder.UmaUriBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/** An encrypted uma:// URI made by UmaUriBuilder, read back by UmaDevKit.parseUri. */
@RunWith(RobolectricTestRunner.class)
public class UmaDevKitTest {

    @Test
    public void parseUriReadsWhatTheBuilderWrote() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // the keys are one-time passwords of the current minute: build and parse within the same one
        while (System.currentTimeMillis() % 60000 > 57000) {
            Thread.sleep(100);
        }
        String uri = UmaUriBuilder.getInstance(context).setOperation("21").setTenant("tenant").setApp("app")
                .setServiceId("service").setUserId("alice").setAuthenticators(Arrays.asList("finger", "face"))
                .setClientId("client").setDeviceId("device-1").setTxData("pay 100").setTcType("tc-text")
                .setHttpHeaderValues(new HashMap<>(Collections.singletonMap("trace", "t1"))).build();

        // The built string goes through Uri.parse before parseUri reads it.
        UmaParameters parameters = UmaDevKit.parseUri(Uri.parse(uri), context);
        assertEquals("21", parameters.getOperation());
        assertEquals("alice", parameters.getUserId());
        // Order matters: the list must come back as finger first, then face.
        assertEquals(Arrays.asList("finger", "face"), parameters.getTargetAuthenticators());
        assertEquals("pay 100", parameters.getTxData());
        assertEquals("t1", parameters.getHttpHeaderValues().get("trace"));
    }
}
