package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaAuthenticatorsRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaDiscoverRequestGet;

import li.b_2;

import pi.a_2;
import pi.o_2;
import pi.y_2;

public interface AccountAPI {
    @o_2
    b_2<UmaAuthenticatorsRequestReturn> getAuthenticators(@y_2 String umaBaseUrl, @a_2 UmaDiscoverRequestGet requestBody);
}
