/*
 * Logout reply holding only an integer status code, where -1 marks an absent code.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.google.common.base.Preconditions;
import lombok.Getter;

@Getter
public class UmaLogoutRequestReturn extends UmaMessage {
    private final int umaStatusCode;

    public UmaLogoutRequestReturn(int umaStatusCode) {
        this.umaStatusCode = umaStatusCode;
    }

    @Override
    public void validate() {
        // Any other value passes, including 0.
        Preconditions.checkArgument(umaStatusCode != -1, "umaStatusCode is null");
    }
}
