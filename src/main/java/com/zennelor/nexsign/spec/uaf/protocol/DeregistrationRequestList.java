package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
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

import com.google.common.collect.ImmutableList;

/**
 * A list of deregistration requests, at most one per protocol version.
 */
public class DeregistrationRequestList implements Message {
    /**
     * Holds at least one request, with no two requests sharing the same header upv.
     */
    private final List<DeregistrationRequest> uafDeregRequest;

    /**
     * Constructs an instance from a JSON object.
     *
     * @param json A JSON object.
     * @return An instance.
     * @throws IllegalArgumentException If a JSON object is null or invalid.
     */
    public static DeregistrationRequestList fromJson(String json) {
        List<DeregistrationRequest> deregistrationRequests;
        try {
            Type listType = new TypeToken<List<DeregistrationRequest>>() {}.getType();
            // The JSON is a bare array and not an object wrapping uafDeregRequest. toJson() writes
            // the same bare-array shape.
            deregistrationRequests = GsonHelper.fromJson(json, listType);
            Preconditions.checkArgument(deregistrationRequests != null, "gson.fromJson() return NULL");
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // Each request is checked here, and build() then checks each one again along with the
        // version rule.
        for (DeregistrationRequest deregistrationRequest : deregistrationRequests) {
            Preconditions.checkArgument(deregistrationRequest != null, "DeregistrationRequest list has NULL");

            deregistrationRequest.validate();
        }

        // Rebuilding through the builder copies the list and applies the duplicate-version check
        // that per-item validation does not cover.
        return DeregistrationRequestList.newBuilder(deregistrationRequests).build();
    }

    /**
     * Validate message.
     */
    @Override
    public void validate() {
        Preconditions.checkState(uafDeregRequest != null, "uafDeregRequest is NULL");
        Preconditions.checkState(!uafDeregRequest.isEmpty(), "uafDeregRequest is EMPTY");

        // This depends on Version implementing equals() and hashCode(), so that equal versions are
        // detected by the set.
        Set<Version> versionSet = new HashSet<>();

        for (DeregistrationRequest item : uafDeregRequest) {
            Preconditions.checkState(item != null, "uafDeregRequest has NULL");
            // The header is read before item.validate(), so a null header throws
            // NullPointerException here and not the validate() message. For example, two requests
            // with the same upv fail on the second one.
            boolean existUpv = !versionSet.add(item.getOperationHeader().getUpv());
            if (existUpv) {
                throw new IllegalStateException("duplicate versions");
            }
            item.validate();
        }
    }

    private DeregistrationRequestList(Builder builder) {
        this.uafDeregRequest = builder.uafDeregRequest;
    }

    /**
     * Creates a builder used to create instances of this class. <br>
     *
     * @param uafDeregRequest A uafDeregRequest.
     * @return A builder.
     */
    public static Builder newBuilder(List<DeregistrationRequest> uafDeregRequest) {
        return new Builder(uafDeregRequest);
    }

    /**
     * @return uafDeregRequest
     */
    public List<DeregistrationRequest> getDeregistrationRequestList() {
        return ImmutableList.copyOf(uafDeregRequest);
    }

    /**
     * @return A JSON object of this instance.
     */
    @Override
    public String toJson() {
        // This serializes only the list, so the output is a JSON array that fromJson() can read
        // back.
        return GsonHelper.getGson().toJson(uafDeregRequest);
    }

    /**
     * @return A human readable string of this instance.
     */
    @Override
    public String toString() {
        return "UafDeregRequest{" + "uafDeregRequest=" + uafDeregRequest + '}';
    }

    /** This class use to create an instance of the DeregistrationRequestList class. */
    @SuppressWarnings("HiddenField")
    public static final class Builder implements Message.Builder {
        private List<DeregistrationRequest> uafDeregRequest;

        private Builder(List<DeregistrationRequest> uafDeregRequest) {
            // Copies the caller's list so that it cannot be changed after validation. A null input
            // leaves the field null, which validate() rejects.
            if (uafDeregRequest != null) this.uafDeregRequest = new ArrayList<>(uafDeregRequest);
        }

        /**
         * Constructs a DeregistrationRequestList instance from builder data members.
         *
         * @return A DeregistrationRequestList instance.
         * @throws IllegalStateException If building a builder data members are invalid.
         */
        @Override
        public DeregistrationRequestList build() {
            DeregistrationRequestList obj = new DeregistrationRequestList(this);
            obj.validate();
            return obj;
        }
    }
}
