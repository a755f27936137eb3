/*
 * Wraps a list of TrustedFacets entries. fromJson reads a JSON object holding that list, turns
 * Gson failures into IllegalArgumentException and validates the result. The builder copies the
 * list and validates in build(). Validation requires a non-null list and delegates to each entry's
 * own validate().
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

public class TrustedFacetsList implements Message {

    /**
     * Set from the builder's copy or filled directly by Gson in fromJson.
     */
    private final List<TrustedFacets> trustedFacets;

    public static TrustedFacetsList fromJson(String json) {
        final boolean IS_VALID_FROM_GSON;
        TrustedFacetsList parsed;
        try {
            // Read as an object with a trustedFacets field, unlike the registration list classes,
            // which parse a bare array.
            parsed = GsonHelper.fromJson(json, TrustedFacetsList.class);
            IS_VALID_FROM_GSON = (parsed != null);
        }
        catch (JsonSyntaxException he) {
            throw new IllegalArgumentException(he);
        }
        catch (NullPointerException npe) {
            throw new IllegalArgumentException(npe);
        }
        catch (ClassCastException cce) {
            throw new IllegalArgumentException(cce);
        }
        catch (JsonIOException jse) {
            throw new IllegalArgumentException(jse);
        }
        Preconditions.checkArgument(IS_VALID_FROM_GSON, "gson.fromJson() return NULL");

        TrustedFacetsList message = parsed;
        message.validate();
        return message;
    }

    @Override
    public void validate() {
        // Only null is rejected, so an empty list passes. No check compares versions across
        // entries.
        Preconditions.checkState(trustedFacets != null, "trustedFacets is NULL");

        for (TrustedFacets trustedFacet : trustedFacets) {
            Preconditions.checkState(trustedFacet != null, "trustedFacets has NULL");
            // Each entry must be non-null and pass its own version and id checks.
            trustedFacet.validate();
        }
    }

    // builder's constructor
    private TrustedFacetsList(Builder builder) {
        trustedFacets = builder.trustedFacets;
    }

    public static Builder newBuilder(List<TrustedFacets> trustedFacets) {
        return new Builder(trustedFacets);
    }

    public static final class Builder implements Message.Builder {

        // mandatory fields
        private List<TrustedFacets> trustedFacets;

        // constructor
        public Builder(List<TrustedFacets> trustedFacets) {
            // A null argument stays null, so build() fails with "trustedFacets is NULL".
            if (trustedFacets != null) {
                this.trustedFacets = new ArrayList<>(trustedFacets);
            }
        }

        @Override
        public TrustedFacetsList build() {
            TrustedFacetsList message = new TrustedFacetsList(this);
            message.validate();
            return message;
        }
    }

    public List<TrustedFacets> getTrustedFacetsList() {
        // ImmutableList.copyOf rejects null elements, which validate() has already ruled out.
        return ImmutableList.copyOf(this.trustedFacets);
    }

    @Override
    public String toJson() {
        // Serializes the wrapping object, matching the object shape fromJson parses.
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "TrustedFacetsList{" +
                "trustedFacets=" + trustedFacets +
                '}';
    }
}
