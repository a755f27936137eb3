package com.zennelor.nexsign.client.common_secure_lib.exception;

/**
 * A secure storage could not be read or written.
 */
public class SecureStorageIOException extends RuntimeException {
}
