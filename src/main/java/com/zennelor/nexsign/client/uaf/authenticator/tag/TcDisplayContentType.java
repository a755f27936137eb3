package com.zennelor.nexsign.client.uaf.authenticator.tag;

/**
 * The MIME types a transaction confirmation display can show.
 */
public final class TcDisplayContentType {

    private TcDisplayContentType() {
    }

    public static boolean contains(String contentType) {
        // An exact, case-sensitive match; null gives false.
        return "image/png".equals(contentType) || "text/plain".equals(contentType);
    }
}
