/*
 * Response body for an OTP issue call, holding a status code and an OTP id.
 */
package com.zennelor.nexsign.spec.uma.message;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString.
 */
@Data
public class UmaOtpIssueResponse {
    @ApiModelProperty(required = true, value = "Operation Result Code")
    private String umaStatusCode;

    @ApiModelProperty(required = true, value = "OTP ID used to issue OTP")
    private String otpId;
}
