/*
 * Value holder for a session id and token, plus a static string decoder used across the package.
 */
package com.ixvivia.appiron.android;

public class AppIronResult {
    private String sessionId;
    private String token;

    /**
     * Leaves both sessionId and token null.
     */
    public AppIronResult() {
    }

    public AppIronResult(final String sessionId, final String token) {
        this.sessionId = sessionId;
        this.token = token;
    }

    // Decodes from the end, XOR-ing characters with two alternating keys
    public static String decodeString(Object encoded) {
        // A non-String argument fails the cast, and null throws at length().
        String text = ((String) encoded);
        int length = text.length();
        char[] chars = new char[length];
        int index = (length - 1);
        // Works backwards in pairs: the last character uses 124 and the one before it uses 20. For
        // length 4, indexes 3, 2, 1, 0 use 124, 20, 124, 20; for an odd length, the lone first
        // character uses 124 and the loop breaks.
        while (index >= 0) {
            char current = text.charAt(index);
            int previous = (index - 1);
            chars[index] = ((char) (current ^ 124));
            if (previous < 0) {
                break;
            }
            index = (previous - 1);
            chars[previous] = ((char) (text.charAt(previous) ^ 20));
        }
        return new String(chars);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }
}
