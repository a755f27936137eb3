package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaRegistrationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationResponseResult;

import li.b_2;

import pi.a_2;
import pi.o_2;
import pi.y_2;

public interface RegistrationAPI {

    @o_2
    b_2<UmaRegistrationRequestReturn> request(@y_2 String umaBaseUrl, @a_2 UmaRegistrationRequestGet requestBody);

    @o_2
    b_2<UmaRegistrationResponseResult> response(@y_2 String umaBaseUrl, @a_2 UmaRegistrationResponsePost requestBody);
}
