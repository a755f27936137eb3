/*
 * Provides static helpers that translate between authenticator labels, numeric user-verification
 * codes, offline authenticator types and biometrics names. It also computes a key-hash string from
 * the app's signing certificate and tests whether optional biometrics module classes are on the
 * classpath. The converters chain: for example, "sd-face" becomes "16", which becomes
 * "offline-face", which maps to "face".
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import com.google.common.io.BaseEncoding;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.zennelor.nexsign.client.uaf.client.common.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UAFAuthenticatorChecker {
    private static final String TAG = "UAFAuthenticatorChecker";

    private UAFAuthenticatorChecker() {}

    /**
     * @param userVerification converting input argument
     * @return converted data
     */
    public static String convertUserVerificationIntoNumericString(String userVerification) {
        // Labels other than the three listed return an empty string. A null label throws
        // NullPointerException, because a switch on a String dereferences it.
        String numericString = "";

        switch (userVerification) {
            case "sd-voice":
                numericString = "8";
                break;
            case "sd-face":
                numericString = "16";
                break;
            case "sd-face-voice":
                numericString = "1048";
                break;
        }
        return numericString;
    }


    /**
     * Numeric user verification type convert to offline authenticator type
     *
     * @param type numeric user verification type
     * @return offline authenticator type
     */
    public static String convertUserVerificationTypeToOfflineAuthenticatorType(
            String type) {
        String result = "";

        // Codes "2" and "4" have no source in convertUserVerificationIntoNumericString, so the
        // fingerprint and passcode types come only from callers that pass those codes directly.
        switch (type) {
            case "2":
                result = "offline-fingerprint";
                break;
            case "16":
                result = "offline-face";
                break;
            case "8":
                result = "offline-voice";
                break;
            case "1048":
                result = "offline-face-voice";
                break;
            case "4":
                result = "offline-passcode";
                break;
            default:
                result = "";
                break;
        }

        return result;
    }

    /**
     * Authenticator type convert to biometrics type
     *
     * @param type authenticator type
     * @return biometrics type
     */
    public static String getBiometricsType(String type) {
        String result = "";

        // The sd- and offline- labels of each modality map to the same name, and unknown labels
        // fall through to an empty string.
        switch (type) {
            case "sd-face":
            case "offline-face":
                result = "face";
                break;

            case "sd-voice":
            case "offline-voice":
                result = "voice";
                break;

            case "offline-face-voice":
            case "sd-face-voice":
                result = "faceandvoice";
                break;

            case "offline-fingerprint":
                result = "android_fingerprint";
                break;

            case "offline-passcode":
                result = "passcode";
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * @return hashed signature value
     */
    public static String getHashOfSignature(Context context) {
        if (context == null) {
            Log.w(TAG, "packageManager is null.");
            return null;
        }

        PackageManager packageManager = context.getPackageManager();

        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // Only the first signature is hashed, because the loop returns during its first pass. If
        // SHA1 is unavailable, every pass is skipped and the method ends with null.
        for (Signature signature : packageInfo.signatures) {
            MessageDigest messageDigest;

            try {
                messageDigest = MessageDigest.getInstance("SHA1");
            } catch (NoSuchAlgorithmException e) {
                continue;
            }

            messageDigest.update(signature.toByteArray());
            // A SHA-1 digest is 20 bytes, so the unpadded Base64 part is always 27 characters
            // after the fixed prefix.
            return "android:apk-key-hash:" + BaseEncoding.base64().omitPadding().encode(messageDigest.digest());
        }

        return null;
    }

    /**
     * @return check whether exists a SDSFaceBiometricsModule class or not
     */
    public static boolean isExistSDSFaceBiometricsModule(){
        try {
            // Class.forName also initializes the class, so any static initializer of the module
            // runs during this check.
            Class.forName("com.zennelor.nexsign.client.biometrics.sdsface.SDSFaceBiometricsModule");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * @return check whether exists a sensory module class or not
     */
    public static boolean isExistSensoryBiometricsModule(){
        try {
            // This is the same presence test for the sensory module: a class missing from the
            // build yields false.
            Class.forName("com.zennelor.nexsign.client.biometrics.sensory.SensoryBiometricsModule");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
