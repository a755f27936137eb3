package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaAuthenticatorsRequestReturn;

import li.b_2;

import pi.f;
import pi.y_2;

public interface SharedDeviceAccoutAPI {
    @f
    b_2<UmaAuthenticatorsRequestReturn> hasSharedDeviceTemplate(@y_2 String umaBaseUrl);
}
