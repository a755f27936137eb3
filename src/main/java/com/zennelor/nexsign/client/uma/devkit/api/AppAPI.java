package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaVersionRequestReturn;

import li.b_2;

import pi.f;
import pi.i_2;
import pi.t;
import pi.y_2;

public interface AppAPI {
    @f
    b_2<UmaVersionRequestReturn> getAppInfo(@i_2("clientId") String clientId, @y_2() String umaBaseUrl, @t("systemId") String systemId);
}
