/*
 * Defines the ASM status codes as short constants and keeps a map from each code to its constant
 * name. The map is filled once in the static block and serves membership tests and readable names.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import java.util.HashMap;
import java.util.Map;

public final class StatusCode {

	/**
	 No errors.
	 */
	public static final short UAF_ASM_STATUS_OK = 0x00;
	/**
	 An unknown or unspecified error occurred.
	 */
	public static final short UAF_ASM_STATUS_ERROR = 0x01;
	/**
	 The user lacks authorization to perform the requested operation.
	 */
	public static final short UAF_ASM_STATUS_ACCESS_DENIED = 0x02;
	/**
	 User has cancelled the operation.
	 */
	public static final short UAF_ASM_STATUS_USER_CANCELLED = 0x03;

	/**
	 * Throws even if the constructor is reached through reflection, so the class stays a pure
	 * holder of constants.
	 */
	private StatusCode() {
		throw new AssertionError();
	}

	private static Map<Short, String> sStatusCode;

	static {
		sStatusCode = new HashMap<>();
		sStatusCode.put(UAF_ASM_STATUS_OK, "UAF_ASM_STATUS_OK");
		sStatusCode.put(UAF_ASM_STATUS_ERROR, "UAF_ASM_STATUS_ERROR");
		sStatusCode.put(UAF_ASM_STATUS_ACCESS_DENIED, "UAF_ASM_STATUS_ACCESS_DENIED");
		sStatusCode.put(UAF_ASM_STATUS_USER_CANCELLED, "UAF_ASM_STATUS_USER_CANCELLED");
	}

	public static boolean contains(Short keycode) {
		return keycode != null && sStatusCode.containsKey(keycode);
	}

	/**
	 * Returns the constant name, for example 0x02 gives "UAF_ASM_STATUS_ACCESS_DENIED". A null or
	 * unmapped code such as 0x05 gives an empty string rather than null.
	 */
	public static String stringValueOf(Short keycode) {
		return (keycode == null || !contains(keycode)) ? "" : sStatusCode.get(keycode);
	}
}
