/*
 * Parses, checks and re-serializes a JSON array of registration requests. fromJson turns Gson
 * failures into IllegalArgumentException, validates each parsed element, then passes the list to
 * the builder. The builder's build() copies the list and runs validate() again, which rejects a
 * null or empty list, null entries and entries with equal protocol versions. Lists assembled in
 * code through newBuilder go through the same validate().
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.util.GsonHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

public class RegistrationRequestList implements Message {

    /**
     * Holds the builder's ArrayList copy. Once build() returns, it is non-null and non-empty, and
     * no two entries share a version.
     */
    private final List<RegistrationRequest> uafRegRequest;

    public static RegistrationRequestList fromJson(String json) {
        // The TypeToken keeps the element type List<RegistrationRequest> past erasure, so Gson
        // creates RegistrationRequest objects rather than generic maps.
        Type typeOfT = new TypeToken<List<RegistrationRequest>>() {}.getType();

        final boolean IS_VALID_FROM_GSON;
        List<RegistrationRequest> parsed;
        try {
            parsed = GsonHelper.fromJson(json, typeOfT);
            IS_VALID_FROM_GSON = (parsed != null);
        }
        catch (JsonSyntaxException he) {
            // Each Gson failure is rethrown as IllegalArgumentException with the original as
            // cause, so callers handle one exception type for bad input.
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
        // A null parse result also counts as bad input and is stopped here, before the loop would
        // dereference it.
        Preconditions.checkArgument(IS_VALID_FROM_GSON, "gson.fromJson() return NULL");

        for (RegistrationRequest message : parsed) {
            Preconditions.checkArgument(message != null, "RegistrationRequestService list has NULL");
            message.validate();
        }

        // build() checks the whole list again and adds the non-empty and distinct-version rules,
        // so the JSON [] passes the loop above but fails here.
        RegistrationRequestList requestList = RegistrationRequestList.newBuilder(parsed).build();
        return requestList;
    }

    @Override
    public void validate() {
        Preconditions.checkState(uafRegRequest != null, "uafRegRequest is NULL");
        Preconditions.checkState(!uafRegRequest.isEmpty(), "uafRegRequest is EMPTY");

        // HashSet.add returns false for the second equal Version, so two requests whose headers
        // carry equal upv values end validation with "duplicate versions".
        Set<Version> givenVersionSet = new HashSet<>();

        for (RegistrationRequest registrationRequest : uafRegRequest) {
            Preconditions.checkState(registrationRequest != null, "uafRegRequest has NULL");

            final Version givenVersion = registrationRequest.getOperationHeader().getUpv();
            if (!givenVersionSet.add(givenVersion)) {
                throw new IllegalStateException("duplicate versions");
            }

            // An element's own checks run only after its version was recorded, so a duplicate
            // version is reported before any fault inside that element.
            registrationRequest.validate();
        }
    }

    // builder's constructor
    private RegistrationRequestList(Builder builder) {
        uafRegRequest = builder.uafRegRequest;
    }

    public static Builder newBuilder(List<RegistrationRequest> uafRegRequest) {
        return new Builder(uafRegRequest);
    }

    public static final class Builder implements Message.Builder {

        // mandatory fields
        private List<RegistrationRequest> uafRegRequest;

        // constructor
        private Builder(List<RegistrationRequest> uafRegRequest) {
            // A null argument leaves the field null, and build() then fails with "uafRegRequest is
            // NULL". A non-null list is copied, so later changes to the caller's list do not reach
            // the message.
            if (uafRegRequest != null) {
                this.uafRegRequest = new ArrayList<>(uafRegRequest);
            }
        }

        @Override
        public RegistrationRequestList build() {
            RegistrationRequestList message = new RegistrationRequestList(this);
            message.validate();
            return message;
        }
    }

    public List<RegistrationRequest> getRegistrationRequestList() {
        // Callers receive the result of ImmutableList.copyOf, not the field itself.
        return ImmutableList.copyOf(this.uafRegRequest);
    }

    @Override
    public String toJson() {
        // Serializes the bare list, giving a top-level JSON array in the shape fromJson reads
        // back.
        return GsonHelper.getGson().toJson(uafRegRequest);
    }

    @Override
    public String toString() {
        return "UafRegistrationRequest{" +
                "uafRegRequest=" + uafRegRequest +
                '}';
    }
}
