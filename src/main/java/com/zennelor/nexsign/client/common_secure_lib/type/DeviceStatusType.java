package com.zennelor.nexsign.client.common_secure_lib.type;

/**
 * Authenticator에 대한 Device의 상태를 확인하기 위한 인자.
 */
public enum DeviceStatusType {
    /**
     * Device에서 TEE를 지원함.
     */
    TEE_SUPPORTED,
    /**
     * Device에서 TEE를 지원하지 않음.
     */
    TEE_NOT_SUPPORTED,
    /**
     * Authenticator가 TEE 상에서 활성화 되어 있음.
     */
    TEE_ACTIVATED,
    /**
     * Authenticator가 TEE 상에서 비활성화 되어 있음.
     */
    TEE_NOT_ACTIVATED,
    /**
     * firmware 업데이트가 필요한 상태.
     */
    FIRMWARE_UPDATE_REQUIRED,
    /**
     * ProxyApp을 설치하지 않은 상태.
     */
    INSTALL_PROXYAPP_REQUIRED,
    /**
     * TEE에게 연결할 수 없는 상태.
     */
    TEE_PROXY_UNREACHABLE_ERROR,
    /**
     * 보안 정책이 업데이트 되지 않은 상태.
     */
    SECURITY_POLICY_UPDATE_REQUIRED,
    /**
     * License가 필요한 상태.
     */
    TEE_LICENSE_REQUIRED,
}
