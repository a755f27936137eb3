package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.ImmutableList;

/**
 * Deregistration request message.
 */
public class DeregistrationRequest implements ProtocolMessage {
    /**
     * Both fields are required. validate() rejects a null header and a null or empty
     * authenticators list.
     */
    private final OperationHeader header;
    private final List<DeregisterAuthenticator> authenticators;

    /**
     * Constructs an instance from a JSON object.
     *
     * @param json A JSON object.
     * @return An instance.
     * @throws IllegalArgumentException If a JSON object is null or invalid.
     */
    public static DeregistrationRequest fromJson(String json) {
        DeregistrationRequest deregistrationRequest;
        try {
            // Gson builds the list directly. The defensive copy made in the Builder is not applied
            // on this path.
            deregistrationRequest = GsonHelper.fromJson(json, DeregistrationRequest.class);
            Preconditions.checkArgument(deregistrationRequest != null, "gson.fromJson() return NULL");
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        deregistrationRequest.validate();
        return deregistrationRequest;
    }

    /**
     * Validate message.
     *
     * @throws IllegalStateException If the message is invalid.
     */
    @Override
    public void validate() {
        Preconditions.checkState(header != null, "header is NULL");
        // The op null check must come before equals() to avoid a NullPointerException.
        Preconditions.checkState(header.getOp() != null, "header.op is NOT initialized");
        // This is an exact, case-sensitive match, so "dereg" or "DEREG" is rejected.
        Preconditions.checkState(header.getOp().equals("Dereg"), "header.op must be \"Dereg\"(cur:%s)", header.getOp());
        // The op check above comes first, so a wrong operation is reported before any other header
        // error.
        header.validate();

        Preconditions.checkState(authenticators != null, "authenticators is NULL");
        Preconditions.checkState(!authenticators.isEmpty(), "authenticators is EMPTY");

        for (DeregisterAuthenticator item : authenticators) {
            // Null entries are rejected one by one, because a non-empty list can still contain
            // nulls.
            Preconditions.checkState(item != null, "authenticators has NULL");
            item.validate();
        }
    }

    private DeregistrationRequest(Builder builder) {
        this.header = builder.header;
        this.authenticators = builder.authenticators;
    }

    /**
     * Creates a builder used to create instances of this class. <br>
     *
     * @param header         A header.
     * @param authenticators A authenticators.
     * @return A builder.
     */
    public static Builder newBuilder(OperationHeader header, List<DeregisterAuthenticator> authenticators) {
        return new Builder(header, authenticators);
    }

    /**
     * @return authenticators
     */
    public List<DeregisterAuthenticator> getDeregAuthenticatorList() {
        return ImmutableList.copyOf(authenticators);
    }

    /**
     * @return header
     */
    @Override
    public OperationHeader getOperationHeader() {
        return header;
    }

    /**
     * @return A JSON object of this instance.
     */
    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * @return A human readable string of this instance.
     */
    @Override
    public String toString() {
        return "DeregistrationRequest{"
                + "header="
                + header
                + ", authenticators="
                + authenticators
                + '}';
    }

    /** This class use to create an instance of the DeregistrationRequest class. */
    @SuppressWarnings("HiddenField")
    public static final class Builder implements Message.Builder {
        private final OperationHeader header;
        private List<DeregisterAuthenticator> authenticators;

        public Builder(OperationHeader header, List<DeregisterAuthenticator> authenticators) {
            this.header = header;
            // This copies the caller's list so that later changes to it do not affect the built
            // request. A null list stays null and is rejected by validate().
            if (authenticators != null) this.authenticators = new ArrayList<>(authenticators);
        }

        /**
         * Constructs a DeregistrationRequest instance from builder data members.
         *
         * @return A DeregistrationRequest instance.
         * @throws IllegalStateException If building a builder data members are invalid.
         */
        @Override
        public DeregistrationRequest build() {
            DeregistrationRequest obj = new DeregistrationRequest(this);
            obj.validate();
            return obj;
        }
    }
}
