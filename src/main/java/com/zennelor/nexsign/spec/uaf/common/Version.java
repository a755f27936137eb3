/*
 * Models a protocol version as a major/minor pair of boxed shorts, with UPV10 and UPV11 prebuilt.
 * Instances are immutable and are validated on creation by build or fromJson. equals, hashCode and
 * compareTo all work on the two components, with major deciding first and minor breaking ties.
 */
package com.zennelor.nexsign.spec.uaf.common;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

public final class Version implements Message, Comparable<Version> {

	/**
	 * These constants go through build, so the static initializer runs validate on each one, and a
	 * failure would surface when the class loads.
	 */
	public static final Version UPV10 = Version.newBuilder(1, 0).build();
	public static final Version UPV11 = Version.newBuilder(1, 1).build();

	private final Short major;
	private final Short minor;

	public static Version fromJson(String json) {
		Version instance = null;
		try {
			instance = GsonHelper.fromJson(json, Version.class);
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
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj != null && obj instanceof Version) {
			Version other = (Version) obj;
			// Uses Short.equals on the boxed components, which relies on validate having ruled out
			// null for both.
			if (other.major.equals(this.major) && other.minor.equals(this.minor)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Example: UPV10 gives 17*31+1 = 528, then 528*31+0 = 16368; UPV11 gives 16369.
		int magic = 17;
		magic = magic * 31 + major.shortValue();
		magic = magic * 31 + minor.shortValue();
		return magic;
	}

	@Override
	public void validate() {
		// Check major
		Preconditions.checkState(major != null, "major is NULL");
		Preconditions.checkState(TypeValidator.isUnsignedShort(major), "major is invalid value", major);
		// Check minor
		Preconditions.checkState(minor != null, "minor is NULL");
		Preconditions.checkState(TypeValidator.isUnsignedShort(minor), "minor is invalid value", minor);
	}

	private Version(Builder builder) {
		this.major = builder.major;
		this.minor = builder.minor;
	}

	@Override
	public int compareTo(Version another) {
		// The Short operands are unboxed and widened to int, so the subtraction cannot overflow.
		// For example, 1.1 against 1.0 gives a major difference of 0, then minor 1 - 0 = 1.
		int diff = this.major - another.major;
		return diff != 0 ? diff : this.minor - another.minor;
	}

	public static Builder newBuilder(int major, int minor) {
		return new Builder(major, minor);
	}

	public static final class Builder implements Message.Builder {
		private final Short major;
		private final Short minor;

		private Builder(int major, int minor) {
			// The cast narrows int to short and keeps only the low 16 bits, so 70000 becomes 4464
			// before validate sees it.
			this.major = (short) major;
			this.minor = (short) minor;
		}

		@Override
		public Version build() {
			Version instance = new Version(this);
			instance.validate();
			return instance;
		}
	}

	public short getMajor() {
		return major;
	}

	public short getMinor() {
		return minor;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "Version{" +
				"major=" + major +
				", minor=" + minor +
				"}";
	}
}
