/*
 * Lombok's @Data generates the accessors, equals, hashCode and toString for this OTP validation
 * reply, and the Swagger annotations document each field, with valid and umaStatusCode marked
 * required.
 */
package com.zennelor.nexsign.spec.uma.message;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * OTP 검증 응답 데이터 클래스
 */
@Data
public class UmaOtpValidateResponse {
    @ApiModelProperty(value = "Operation Result Code", required = true)
    private String valid;

    @ApiModelProperty(value = "Verification Result (VERIFIED, EXPIRED, INVALID_OTP)")
    private String verificationResult;

    @ApiModelProperty(value = "RP Application Id")
    private String systemId;

    @ApiModelProperty(value = "RP User Id")
    private String userId;

    @ApiModelProperty(value = "RP Device Id")
    private String deviceId;

    @ApiModelProperty(value = "Transaction hash value used to issue an OTP ID")
    private String trnxHash;

    /**
     * Held as a String here, whereas UmaReceiveMessage keeps its status code as an int.
     */
    @ApiModelProperty(value = "Authentication code for registration", required = true)
    private String umaStatusCode;
}
