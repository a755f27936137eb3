/*
 * Reply to a token issue request: Lombok @Data generates the accessors, and both fields are marked
 * required in the Swagger model.
 */
package com.zennelor.nexsign.spec.uma.message;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 토큰 발급 응답 데이터 클래스
 */
@Data
public class UmaTokenIssueResponse {
    @ApiModelProperty(value = "Operation Result Code", required = true)
    private String umaStatusCode;

    @ApiModelProperty(value = "Authentication code for registration", required = true)
    private String authorizationCode;
}
