/*
 * Wraps a list of verification method descriptors that must all hold together, read from and
 * written as a bare JSON array rather than an object. fromJson parses the array, validates each
 * element, then passes the list through the Builder, whose build copies it and validates again,
 * also rejecting an empty list. toJson emits just the list, so its output is the form fromJson
 * reads.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;

public class VerificationMethodAndCombinations implements Message {

	private final List<VerificationMethodDescriptor> descriptors;

	public static VerificationMethodAndCombinations fromJson(
			String json) {
		List<VerificationMethodDescriptor> desc = null;

		// A TypeToken carries the element type that List.class alone would lose to erasure, so
		// Gson builds VerificationMethodDescriptor elements.
		Type t = new TypeToken<List<VerificationMethodDescriptor>>() {}
				.getType();

		try {
			desc = GsonHelper.fromJson(json, t);
		} catch (JsonSyntaxException e) {
			throw new IllegalArgumentException(e);
		} catch (NullPointerException
				| ClassCastException | JsonParseException e) {
			throw new IllegalArgumentException(e);
		}

		// An empty array passes this check and the loop below, then fails later in build with
		// "mDescriptors is EMPTY".
		checkState(desc != null, "gson.fromJson() return NULL");

		// Null elements fail here with IllegalStateException, before build's own null check could
		// raise IllegalArgumentException.
		for (VerificationMethodDescriptor i : desc) {
			checkState(i != null, "Descriptor list has NULL");
			i.validate();
		}

		return newBuilder(desc).build();
	}

	@Override
	public void validate() {
		checkArgument(descriptors != null, "mDescriptors is NULL");
		checkArgument(!descriptors.isEmpty(), "mDescriptors is EMPTY");

		for (VerificationMethodDescriptor i : descriptors) {
			checkArgument(i != null, "mDescriptors has NULL");
			i.validate();
		}
	}

	private VerificationMethodAndCombinations(Builder builder) {
		descriptors = builder.descriptors;
	}

	public static Builder newBuilder(
			List<VerificationMethodDescriptor> descriptors) {
		return new Builder(descriptors);
	}

	/**
	 * Returns a fresh immutable copy on each call, so callers cannot change the held list; the
	 * copy never meets a null element because validate rejected them.
	 */
	public List<VerificationMethodDescriptor> getVerificationMethodDescriptorList() {
		return ImmutableList.copyOf(descriptors);
	}

	@Override
	public String toJson() {
		return GsonHelper.getGson().toJson(descriptors);
	}

	@Override
	public String toString() {
		return "VerificationMethodANDCombinations{" + "Descriptors="
				+ descriptors + '}';
	}

	public static final class Builder implements Message.Builder {

		private List<VerificationMethodDescriptor> descriptors;

		/**
		 * The list is copied so later changes to the caller's list do not reach the built object;
		 * a null list stays null and build rejects it.
		 */
		public Builder(List<VerificationMethodDescriptor> descriptors) {
			if (descriptors != null) {
				this.descriptors = new ArrayList<>(descriptors);
			}
		}

		@Override
		public VerificationMethodAndCombinations build() {
			VerificationMethodAndCombinations combinations =
					new VerificationMethodAndCombinations(this);
			combinations.validate();
			return combinations;
		}

	}

}
