/*
 * Declares an empty final class with no fields or methods.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.androidfingerprint;

public final class AndroidFingerprintUtil {

}
