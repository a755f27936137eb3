/*
 * Describes one user verification method: a required method code plus optional code, biometric and
 * pattern accuracy descriptors. Builder and fromJson both end in validate, which checks the code
 * against UserVerification and the unsigned-long range and then validates each accuracy descriptor
 * that is present, so one bad nested value fails the whole descriptor.
 * VerificationMethodAndCombinations groups these and validates each of them again.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.common.registry.UserVerification;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

public class VerificationMethodDescriptor implements Message {

	/**
	 * Boxed so a missing userVerification in JSON shows up as null and is rejected instead of
	 * defaulting to zero.
	 */
	private final Integer userVerification;
	/**
	 * Each accuracy descriptor is optional; null means not given and skips its validation.
	 */
	private final CodeAccuracyDescriptor caDesc;
	private final BiometricAccuracyDescriptor baDesc;
	private final PatternAccuracyDescriptor paDesc;

	public static VerificationMethodDescriptor fromJson(
			String json) {
		VerificationMethodDescriptor desc = null;
		try {
			desc = GsonHelper.fromJson(json,
					VerificationMethodDescriptor.class);
		} catch (JsonSyntaxException e) {
			throw new IllegalArgumentException(e);
		} catch (NullPointerException
				| ClassCastException | JsonParseException e) {
			throw new IllegalArgumentException(e);
		}

		checkState(desc != null, "gson.fromJson() return NULL");
		desc.validate();

		return desc;
	}

	@Override
	public void validate() {
		checkArgument(userVerification != null, "userVerification is NULL");

		// The registry membership check runs before the range check, so an unregistered code
		// reports "userVerification is invalid(...)" with the value in the message.
		checkArgument(UserVerification.contains(userVerification),
				"userVerification is invalid(" + userVerification + ")");

		checkArgument(TypeValidator.isUnsignedLong(userVerification),
				"userVerification is invalid value : ", userVerification);

		// Nested descriptors that Gson filled in while parsing this object never went through
		// their own fromJson or build, so this is where their values get checked.
		if (caDesc != null) {
			caDesc.validate();
		}

		if (baDesc != null) {
			baDesc.validate();
		}

		if (paDesc != null) {
			paDesc.validate();
		}
	}

	private VerificationMethodDescriptor(Builder builder) {
		userVerification = builder.userVerification;
		caDesc = builder.caDesc;
		baDesc = builder.baDesc;
		paDesc = builder.paDesc;
	}

	public static Builder newBuilder(int userVerification) {
		return new Builder(userVerification);
	}

	public BiometricAccuracyDescriptor getBaDesc() {
		return baDesc;
	}

	public CodeAccuracyDescriptor getCaDesc() {
		return caDesc;
	}

	/**
	 * Returns the userVerification code; unboxing is sound because validate rejects null.
	 */
	public int getMethod() {
		return userVerification;
	}

	public PatternAccuracyDescriptor getPaDesc() {
		return paDesc;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "VerificationMethodDescriptor{" + ("userVerification=")
				+ userVerification + ", caDesc=" + caDesc + ", baDesc="
				+ baDesc + ", paDesc=" + paDesc + '}';
	}

	public static final class Builder implements Message.Builder {

		private final Integer userVerification;
		private CodeAccuracyDescriptor caDesc;
		private BiometricAccuracyDescriptor baDesc;
		private PatternAccuracyDescriptor paDesc;

		/**
		 * Only the method code is mandatory; the accuracy descriptors stay null until set.
		 */
		public Builder(int userVerification) {
			this.userVerification = userVerification;
		}

		@Override
		public VerificationMethodDescriptor build() {
			VerificationMethodDescriptor desc =
					new VerificationMethodDescriptor(this);
			// Validating here means a builder given an unregistered code, or an invalid nested
			// descriptor, throws IllegalArgumentException from build.
			desc.validate();
			return desc;
		}

		public Builder setBaDesc(BiometricAccuracyDescriptor baDesc) {
			this.baDesc = baDesc;
			return this;
		}

		public Builder setCaDesc(CodeAccuracyDescriptor caDesc) {
			this.caDesc = caDesc;
			return this;
		}

		public Builder setPaDesc(PatternAccuracyDescriptor paDesc) {
			this.paDesc = paDesc;
			return this;
		}

	}

}
