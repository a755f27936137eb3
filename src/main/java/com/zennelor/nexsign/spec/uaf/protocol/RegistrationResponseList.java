/*
 * Parses, checks and re-serializes a JSON array of registration responses. fromJson turns Gson
 * failures into IllegalArgumentException, requires each parsed element to be non-null and valid,
 * then builds the list object. Construction always ends in validate(), which needs a non-empty
 * list whose entries all pass their own validate() and carry distinct protocol versions.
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

public class RegistrationResponseList implements Message {

    private final List<RegistrationResponse> uafRegResponse;

    public static RegistrationResponseList fromJson(String json) {
        // Without the TypeToken, erasure would leave Gson unaware of the element type, and the
        // entries would not become RegistrationResponse objects.
        Type typeOfT = new TypeToken<List<RegistrationResponse>>() {}.getType();

        final boolean IS_VALID_FROM_GSON;
        List<RegistrationResponse> parsed;
        try {
            parsed = GsonHelper.fromJson(json, typeOfT);
            IS_VALID_FROM_GSON = (parsed != null);
        }
        catch (JsonSyntaxException he) {
            // Every parser failure reaches the caller as IllegalArgumentException, with the Gson
            // or runtime exception kept as cause.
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

        // A null element fails here with IllegalArgumentException. An element's own validate()
        // failure surfaces as IllegalStateException.
        for (RegistrationResponse message : parsed) {
            Preconditions.checkArgument(message != null, "RegistrationResponseService list has NULL");
            message.validate();
        }

        // build() runs validate() over the copied list, adding the emptiness and duplicate-version
        // checks that the loop above does not make.
        RegistrationResponseList responseList = RegistrationResponseList.newBuilder(parsed).build();
        return responseList;
    }

    @Override
    public void validate() {
        Preconditions.checkState(uafRegResponse != null, "uafRegResponse is NULL");
        Preconditions.checkState(!uafRegResponse.isEmpty(), "uafRegResponse is EMPTY");

        // Records each upv seen. Two responses with equal versions make add return false and raise
        // IllegalStateException.
        Set<Version> givenVersionSet = new HashSet<>();

        for (RegistrationResponse registrationResponse : uafRegResponse) {
            Preconditions.checkState(registrationResponse != null, "uafRegResponse has NULL");

            final Version givenVersion = registrationResponse.getOperationHeader().getUpv();
            if (!givenVersionSet.add(givenVersion)) {
                throw new IllegalStateException("duplicate versions");
            }

            // Called after the version check, so a repeated version is reported even when that
            // response is otherwise valid.
            registrationResponse.validate();
        }
    }

    // builder's constructor
    private RegistrationResponseList(Builder builder) {
        uafRegResponse = builder.uafRegResponse;
    }

    public static Builder newBuilder(List<RegistrationResponse> uafRegResponse) {
        return new Builder(uafRegResponse);
    }

    public static final class Builder implements Message.Builder {

        // mandatory fields
        private List<RegistrationResponse> uafRegResponse;

        // constructor
        public Builder(List<RegistrationResponse> uafRegResponse) {
            // This constructor is public, so new Builder(list) works as well as newBuilder(list).
            // Both copy a non-null list and leave null as null for validate() to reject.
            if (uafRegResponse != null) {
                this.uafRegResponse = new ArrayList<>(uafRegResponse);
            }
        }

        @Override
        public RegistrationResponseList build() {
            RegistrationResponseList message = new RegistrationResponseList(this);
            message.validate();
            return message;
        }
    }

    public List<RegistrationResponse> getRegistrationResponseList() {
        return ImmutableList.copyOf(this.uafRegResponse);
    }

    @Override
    public String toJson() {
        // Produces a bare JSON array, the same shape fromJson expects.
        return GsonHelper.getGson().toJson(uafRegResponse);
    }

    @Override
    public String toString() {
        return "UafRegistrationResponse{" +
                "uafRegResponse=" + uafRegResponse +
                '}';
    }
}
