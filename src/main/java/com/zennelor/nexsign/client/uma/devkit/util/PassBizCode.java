package com.zennelor.nexsign.client.uma.devkit.util;

/**
 * Biz codes are the one-digit business type followed by the two-digit operation code.
 */
public class PassBizCode {
    public enum PassBizType {
        BANK("1"), CARD("2"), STOCK("3"),
        PORTAL_SHOPPING("4"), INSURANCE("5"),
        OTHERS("6");
        private final String code;
        PassBizType(String code) {
            this.code = code;
        }
        /**
         * Although private, this is reachable from getPassBizCode because the enum is nested in
         * the same top-level class.
         */
        private String getCode() {
            return code;
        }
    }

    public enum PassOperationType {
        BIND("01"), LOGIN("02"), TRANSFER("03"), ETC("98"), UNBIND("99");
        private final String code;
        PassOperationType(String code) {
            this.code = code;
        }
        private String getCode() {
            return code;
        }
    }

    /**
     * Return the biz code made of the business type code followed by the operation code
     * @param bizType defined in PassBizType
     * @param operationType defined in PassOperationType
     * @return biz code (one-digit type followed by two-digit operation)
     */
    public static String getPassBizCode(PassBizType bizType, PassOperationType operationType) {
        // For example, BANK with LOGIN gives "1" + "02" = "102".
        return bizType.getCode() + operationType.getCode();
    }
}
