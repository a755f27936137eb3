package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationResponseResult;

import li.b_2;

import pi.a_2;
import pi.o_2;
import pi.y_2;

public interface AuthenticationAPI {

    @o_2
    b_2<UmaAuthenticationRequestReturn> request(@y_2 String umaBaseUrl, @a_2 UmaAuthenticationRequestGet requestBody);

    @o_2
    b_2<UmaAuthenticationResponseResult> response(@y_2 String umaBaseUrl, @a_2 UmaAuthenticationResponsePost requestBody);
}
