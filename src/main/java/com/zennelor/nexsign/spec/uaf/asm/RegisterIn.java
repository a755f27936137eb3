/*
 * Holds the four inputs of a registration request (application ID, user name, final challenge and
 * attestation type) as an immutable message. Instances come either from fromJson, which parses
 * through GsonHelper, or from newBuilder(...).build(). Both paths run validate before returning,
 * so a caller never receives an object that failed the checks. toJson writes the same fields back
 * through GsonHelper.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import encoding.BaseEncoding;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.registry.TagType;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

public class RegisterIn implements Message {

	private final String appID;
	private final String username;
	private final String finalChallenge;
	private final Short attestationType;

	/**
	 * Parse failures from GsonHelper are rethrown as IllegalArgumentException, and a null parse
	 * result is rejected the same way. Field problems surface from validate as
	 * IllegalStateException, so callers can tell malformed JSON from a well-formed but invalid
	 * message.
	 */
	public static RegisterIn fromJson(String json) {
		RegisterIn instance = null;
		try {
			instance = GsonHelper.fromJson(json, RegisterIn.class);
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
		// Check AppID
		Preconditions.checkState(this.appID != null, "appID is NULL");
		Preconditions.checkState(!this.appID.isEmpty(), "appID is EMPTY");
		// Check username
		Preconditions.checkState(username != null, "username is NULL");
		Preconditions.checkState(!username.isEmpty(), "username is EMPTY");
		// Check final challenge
		Preconditions.checkState(finalChallenge != null, "finalChallenge is NULL");
		Preconditions.checkState(!finalChallenge.isEmpty(), "finalChallenge is EMPTY");
		// The decoded bytes are discarded, since the call only proves that finalChallenge is
		// base64url. A decode IllegalArgumentException is turned into IllegalStateException to
		// match the other checks in validate.
		try {
			BaseEncoding.base64Url().decode(finalChallenge);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("finalChallenge is NOT encoded as base64url");
		}
		// Check attestation type
		Preconditions.checkState(attestationType != null, "attestationType is NULL");
		// The null check above must stay first because attestationType is a boxed Short that JSON
		// input can leave unset. Only a present value goes on to the unsigned range test and then
		// the TagType support lookup.
		Preconditions.checkState(TypeValidator.isUnsignedShort(attestationType),
				"attestationType is invalid value(cur:%d)",
				attestationType);
		// Check supported attestation type
		Preconditions.checkState(TagType.containAttestationType(attestationType), "attestationType is unsupported type");
	}

	private RegisterIn(Builder builder) {
		this.appID = builder.appID;
		this.username = builder.username;
		this.finalChallenge = builder.finalChallenge;
		this.attestationType = builder.attestationType;
	}

	/**
	 * attestationType is a primitive short here, so a builder can never carry a null attestation
	 * type; only JSON input can leave it unset. The other arguments are checked only when build
	 * runs validate.
	 */
	public static Builder newBuilder(String appId, String userName, String finalChallenge, short attestationType) {
		return new Builder(appId, userName, finalChallenge, attestationType);
	}

	public static final class Builder implements Message.Builder {
		private final String appID;
		private final String username;
		private final String finalChallenge;
		private final Short attestationType;

		private Builder(String appId, String userName, String finalChallenge, short attestationType) {
			this.appID = appId;
			this.username = userName;
			this.finalChallenge = finalChallenge;
			this.attestationType = attestationType;
		}

		@Override
		public RegisterIn build() {
			RegisterIn instance = new RegisterIn(this);
			instance.validate();
			return instance;
		}
	}

	public String getAppId() {
		return appID;
	}

	/**
	 * Unboxes the stored Short, which validate has already checked for null on every instance
	 * returned by fromJson or build.
	 */
	public short getAttestationType() {
		return attestationType;
	}

	public String getFinalChallenge() {
		return finalChallenge;
	}

	public String getUserName() {
		return username;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "RegisterIn{" +
				"appID='" + appID + '\'' +
				", username='" + username + '\'' +
				", finalChallenge='" + finalChallenge + '\'' +
				", attestationType=" + attestationType + "}";
	}
}
