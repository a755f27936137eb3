/*
 * Represents a transaction shown to the user: a content type, base64url content and optional PNG
 * display characteristics. newBuilder fixes the two required fields, and
 * setTcDisplayPngCharacteristics adds the optional descriptor. build and fromJson both run
 * validate before handing out an instance. validate also calls the descriptor's own validate when
 * a descriptor is present.
 */
package com.zennelor.nexsign.spec.uaf.common;

import encoding.BaseEncoding;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

public class Transaction implements Message {

	private final String contentType;
	private final String content;
	private final DisplayPngCharacteristicsDescriptor tcDisplayPNGCharacteristics;

	/**
	 * Malformed JSON and a null parse result surface as IllegalArgumentException, while invalid
	 * fields surface from validate as IllegalStateException.
	 */
	public static Transaction fromJson(String json) {
		Transaction instance = null;
		try {
			instance = GsonHelper.fromJson(json, Transaction.class);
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
		// Check content type
		Preconditions.checkState(contentType != null, "contentType is NULL");
		Preconditions.checkState(!contentType.isEmpty(), "contentType is EMPTY");
		// Check content
		Preconditions.checkState(content != null, "content is NULL");
		Preconditions.checkState(!content.isEmpty(), "content is EMPTY");
		try {
			byte[] decodedContent = BaseEncoding.base64Url().decode(content);
			// checkState throws IllegalStateException, which the catch below does not intercept.
			// An empty decode therefore reports this length message rather than the encoding
			// message.
			Preconditions.checkState(1 <= decodedContent.length, "Length of decoded content is smaller than 1(%d)", decodedContent.length);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("content is NOT encoded as base64url");
		}
		// Check tcDisplayPNGCharacteristics if set
		if (tcDisplayPNGCharacteristics != null) {
			// A missing descriptor is allowed. When one is present its own rules apply, and any
			// failure there propagates out of this validate.
			tcDisplayPNGCharacteristics.validate();
		}
	}

	private Transaction(Builder builder) {
		this.contentType = builder.contentType;
		this.content = builder.content;
		// Has OPTIONAL param
		this.tcDisplayPNGCharacteristics = builder.tcDisplayPNGCharacteristics;
	}

	public static Builder newBuilder(String contentType, String content) {
		return new Builder(contentType, content);
	}

	public static final class Builder implements Message.Builder {
		// Has OPTIONAL params
		private final String contentType;
		private final String content;
		private DisplayPngCharacteristicsDescriptor tcDisplayPNGCharacteristics;

		private Builder(String contentType, String content) {
			this.contentType = contentType;
			this.content = content;
		}

		@Override
		public Transaction build() {
			Transaction instance = new Transaction(this);
			instance.validate();
			return instance;
		}

		/**
		 * This setter is optional and may be skipped before build. Passing null clears the
		 * descriptor, so validate then skips it.
		 */
		public Builder setTcDisplayPngCharacteristics(DisplayPngCharacteristicsDescriptor tcDisplayPNGCharacteristics) {
			this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
			return this;
		}
	}

	public String getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public DisplayPngCharacteristicsDescriptor getTcDisplayPngCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		// Prints only contentType and content; the display descriptor is left out.
		return "Transaction{" +
				"contentType='" + contentType + '\'' +
				", content='" + content + '\'' + "}";
	}
}
