/*
 * Holds the result of validating a UMA token as plain strings: a status code, the validity flag
 * and scope, plus the application, client, user, device, key and signature details tied to the
 * token.
 */
package com.zennelor.nexsign.spec.uma.message;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field, so instances
 * are mutable and nothing here checks the values.
 */
@Data
public class UmaTokenValidateResponse {
    /**
     * required = true only marks the field in the generated Swagger docs, and no code here
     * enforces it.
     */
    @ApiModelProperty(required = true, value = "Operation Result Code")
    private String umaStatusCode;
    @ApiModelProperty(required = true, value = "Whether the token is valid")
    private String valid;
    @ApiModelProperty(required = true, value = "Authentication Scope")
    private String scope;
    @ApiModelProperty("RP App Id")
    private String appId;
    @ApiModelProperty("UMA Client Id")
    private String clientId;
    @ApiModelProperty("Authenticator used at authentication for token issuance")
    private String targetAuthenticator;
    @ApiModelProperty("RP User Id")
    private String userId;
    @ApiModelProperty("User Device Id")
    private String deviceId;
    @ApiModelProperty("Public key used when using a Base64Url encoded signature")
    private String publicKey;
    @ApiModelProperty("Public key algorithm")
    private String publicKeyAlgorithm;
    @ApiModelProperty("Original signature encoded in Base64Url")
    private String originTxData;
    @ApiModelProperty("TC image encoded in Base64Url")
    private String tcImage;
    @ApiModelProperty("Signature encoded in Base64Url")
    private String signature;
    @ApiModelProperty("Signature algorithm")
    private String signAlgorithm;
}
