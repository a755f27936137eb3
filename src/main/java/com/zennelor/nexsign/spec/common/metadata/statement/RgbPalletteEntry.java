/*
 * Represents one red, green, blue colour entry whose three components are all mandatory and must
 * each pass the unsigned-short check. Instances come from the Builder, which takes all three as
 * primitive ints, or from fromJson, and both paths call validate before returning.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

public class RgbPalletteEntry implements Message {

	/**
	 * Boxed so a JSON object lacking a component deserializes with null there; validate turns that
	 * into IllegalArgumentException naming the component.
	 */
	private final Integer r;
	private final Integer g;
	private final Integer b;

	public static RgbPalletteEntry fromJson(String json) {
		RgbPalletteEntry rgbPalletteEntry = null;
		// Parse errors of every kind are rethrown as IllegalArgumentException, while a null result
		// fails the checkState below with IllegalStateException.
		try {
			rgbPalletteEntry = GsonHelper.fromJson(json,
					RgbPalletteEntry.class);
		} catch (JsonSyntaxException e) {
			throw new IllegalArgumentException(e);
		} catch (NullPointerException
				| ClassCastException | JsonParseException e) {
			throw new IllegalArgumentException(e);
		}

		checkState(rgbPalletteEntry != null, "gson.fromJson() return NULL");
		rgbPalletteEntry.validate();

		return rgbPalletteEntry;
	}

	@Override
	public void validate() {
		// Components are checked in r, g, b order, so the first bad one decides the exception
		// message.
		checkArgument(r != null, "r is NULL");
		checkArgument(TypeValidator.isUnsignedShort(r), "r is invalid value : ",
				r);

		checkArgument(g != null, "g is NULL");
		checkArgument(TypeValidator.isUnsignedShort(g), "g is invalid value : ",
				g);

		checkArgument(b != null, "b is NULL");
		checkArgument(TypeValidator.isUnsignedShort(b), "b is invalid value : ",
				b);
	}

	private RgbPalletteEntry(Builder builder) {
		r = builder.r;
		g = builder.g;
		b = builder.b;
	}

	public static Builder newBuilder(int r, int g, int b) {
		return new Builder(r, g, b);
	}

	/**
	 * Unboxing cannot fail on a returned instance because validate has already rejected null
	 * components.
	 */
	public int getB() {
		return b;
	}

	public int getG() {
		return g;
	}

	public int getR() {
		return r;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "rgbPalletteEntry{" + "r=" + r + ", g=" + g + ", b=" + b + '}';
	}

	public static final class Builder implements Message.Builder {

		private final Integer r;
		private final Integer g;
		private final Integer b;

		/**
		 * Primitive parameters mean a builder-made entry never has a null component; only the
		 * range check can fail in build.
		 */
		public Builder(int r, int g, int b) {
			this.r = r;
			this.g = g;
			this.b = b;
		}

		@Override
		public RgbPalletteEntry build() {
			RgbPalletteEntry rgbPalEntr = new RgbPalletteEntry(this);
			rgbPalEntr.validate();
			return rgbPalEntr;
		}

	}

}
