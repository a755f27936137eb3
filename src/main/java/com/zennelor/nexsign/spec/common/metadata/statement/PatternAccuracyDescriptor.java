/*
 * Holds a pattern-based verification accuracy description with a required minComplexity and
 * optional maxRetries and blockSlowdown, built either through the nested Builder or by parsing
 * JSON with fromJson. Both paths end in validate, so every instance handed out has a non-null
 * minComplexity that passed the unsigned-long check, and any retry or slowdown value present
 * passed the unsigned-short check. toJson writes the same fields back out through GsonHelper.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

public class PatternAccuracyDescriptor implements Message {

	/**
	 * Boxed so that a JSON document missing the field leaves it null, which validate then rejects;
	 * the Builder path can never leave it null.
	 */
	private final Long minComplexity;
	/**
	 * Optional: null means absent and is skipped by validate, as is blockSlowdown below.
	 */
	private final Integer maxRetries;
	private final Integer blockSlowdown;

	public static PatternAccuracyDescriptor fromJson(
			String json) {
		PatternAccuracyDescriptor paDesc = null;
		// Every parse failure, malformed text included, surfaces as IllegalArgumentException
		// wrapping the cause, so callers handle one exception type.
		try {
			paDesc = GsonHelper.fromJson(json,
					PatternAccuracyDescriptor.class);
		} catch (JsonSyntaxException e) {
			throw new IllegalArgumentException(e);
		} catch (NullPointerException
				| ClassCastException | JsonParseException e) {
			throw new IllegalArgumentException(e);
		}

		// A null parse result raises IllegalStateException from Guava's checkState instead;
		// validate then raises IllegalArgumentException for bad field values.
		checkState(paDesc != null, "gson.fromJson() return NULL");
		paDesc.validate();

		return paDesc;
	}

	@Override
	public void validate() {
		checkArgument(minComplexity != null, "minComplexity is NULL");

		checkArgument(TypeValidator.isUnsignedLong(minComplexity),
				"minComplexity is invalid value : ", minComplexity);

		if (maxRetries != null) {
			checkArgument(TypeValidator.isUnsignedShort(maxRetries),
					"maxRetries is invalid value : ", maxRetries);
		}

		if (blockSlowdown != null) {
			checkArgument(TypeValidator.isUnsignedShort(blockSlowdown),
					"blockSlowdown is invalid value : ", blockSlowdown);
		}
	}

	private PatternAccuracyDescriptor(Builder builder) {
		minComplexity = builder.minComplexity;
		maxRetries = builder.maxRetries;
		blockSlowdown = builder.blockSlowdown;
	}

	public static Builder newBuilder(long minComplexity) {
		return new Builder(minComplexity);
	}

	public Integer getBlockSlowdown() {
		return blockSlowdown;
	}

	public Integer getMaxRetries() {
		return maxRetries;
	}

	/**
	 * Unboxing is sound because both construction paths run validate, which rejects a null
	 * minComplexity.
	 */
	public long getMinComplexity() {
		return minComplexity;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "PatternAccuracyDescriptor{" + "minComplexity=" + minComplexity
				+ ", maxRetries=" + maxRetries + ", blockSlowdown="
				+ blockSlowdown + '}';
	}

	public static final class Builder implements Message.Builder {

		private final Long minComplexity;
		private Integer maxRetries;
		private Integer blockSlowdown;

		/**
		 * minComplexity is the only mandatory value, so it is taken here; the optional values stay
		 * null until their setters run.
		 */
		public Builder(long minComplexity) {
			this.minComplexity = minComplexity;
		}

		@Override
		public PatternAccuracyDescriptor build() {
			PatternAccuracyDescriptor mPaDesc = new PatternAccuracyDescriptor(
					this);
			// Validation runs after construction, so a builder holding, say, a maxRetries outside
			// the unsigned-short range throws here and no invalid instance escapes.
			mPaDesc.validate();
			return mPaDesc;
		}

		/**
		 * Passing null clears a previously set value, which validate accepts as absent.
		 */
		public Builder setBlockSlowdown(Integer blockSlowdown) {
			this.blockSlowdown = blockSlowdown;
			return this;
		}

		public Builder setMaxRetries(Integer maxRetries) {
			this.maxRetries = maxRetries;
			return this;
		}

	}

}
