package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationResponseResult;

import li.b_2;

import pi.a_2;
import pi.o_2;
import pi.y_2;

public interface DeregistrationAPI {

    @o_2
    b_2<UmaDeregistrationRequestReturn> request(@y_2 String umaBaseUrl, @a_2 UmaDeregistrationRequestGet requestBody);

    @o_2
    b_2<UmaDeregistrationResponseResult> response(@y_2 String umaBaseUrl, @a_2 UmaDeregistrationResponsePost requestBody);
}
