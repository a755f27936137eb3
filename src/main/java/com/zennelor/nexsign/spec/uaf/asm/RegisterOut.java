/*
 * Carries the result of a registration: a base64url assertion and the name of its assertion
 * scheme. fromJson and newBuilder(...).build() both end in validate, which checks that the
 * assertion is non-empty and decodes as base64url and that AssertionSchemes.contains accepts the
 * scheme. toJson writes the two fields back through GsonHelper.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import encoding.BaseEncoding;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

public class RegisterOut implements Message {

	private final String assertion;
	private final String assertionScheme;

	/**
	 * Malformed JSON and a null parse result become IllegalArgumentException, while failed field
	 * checks from validate become IllegalStateException.
	 */
	public static RegisterOut fromJson(String json) {
		RegisterOut instance = null;
		try {
			instance = GsonHelper.fromJson(json, RegisterOut.class);
		} catch (JsonSyntaxException | NullPointerException e) {
			throw new IllegalArgumentException(e);
		} catch (ClassCastException | JsonIOException e) {
			throw new IllegalArgumentException(e);
		}
		Preconditions.checkArgument(instance != null, "gson.fromJson() return NULL");
		instance.validate();
		return instance;
	}

	@Override
	public void validate() {
		// Check assertion
		Preconditions.checkState(assertion != null, "assertion is NULL");
		Preconditions.checkState(!assertion.isEmpty(), "assertion is EMPTY");
		// Decoding only tests the encoding and the bytes are dropped. A decode failure is reported
		// as IllegalStateException, like the other field checks.
		try {
			BaseEncoding.base64Url().decode(assertion);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("assertion is NOT encoded as base64url");
		}
		// Check assertion scheme
		Preconditions.checkState(assertionScheme != null, "assertionScheme is NULL");
		// Check supported assertion scheme
		Preconditions.checkState(AssertionSchemes.contains(assertionScheme), "assertionScheme is unsupported");
	}

	private RegisterOut(Builder builder) {
		this.assertion = builder.assertion;
		this.assertionScheme = builder.assertionScheme;
	}

	/**
	 * Neither argument is checked here; a null or unsupported value is rejected only when build
	 * runs validate.
	 */
	public static Builder newBuilder(String assertion, String assertionScheme) {
		return new Builder(assertion, assertionScheme);
	}

	public static final class Builder implements Message.Builder {

		private final String assertion;
		private final String assertionScheme;

		private Builder(String assertion, String assertionScheme) {
			this.assertion = assertion;
			this.assertionScheme = assertionScheme;
		}

		@Override
		public RegisterOut build() {
			RegisterOut instance = new RegisterOut(this);
			instance.validate();
			return instance;
		}
	}

	public String getAssertion() {
		return assertion;
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "RegisterOut{" +
				"assertion='" + assertion + '\'' +
				", assertionScheme='" + assertionScheme + '\'' + "}";
	}
}
