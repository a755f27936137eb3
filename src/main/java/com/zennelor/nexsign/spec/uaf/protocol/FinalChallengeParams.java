package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

/**
 * Final challenge parameters: appID, server challenge, facetID and channel binding data.
 */
public class FinalChallengeParams implements Message {
    private final String appID;
    private final String challenge;
    private final String facetID;
    /**
     * All four fields are required. channelBinding itself must be present, but its own fields may
     * be null.
     */
    private final ChannelBinding channelBinding;

    /**
     * Constructs an instance from a JSON object.
     *
     * @param json A JSON object.
     * @return An instance.
     * @throws IllegalArgumentException If a JSON object is null or invalid.
     */
    public static FinalChallengeParams fromJson(String json) {
        FinalChallengeParams finalChallengeParams;
        try {
            finalChallengeParams = GsonHelper.fromJson(json, FinalChallengeParams.class);
            Preconditions.checkArgument(finalChallengeParams != null, "gson.fromJson() return NULL");
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        finalChallengeParams.validate();
        return finalChallengeParams;
    }

    /**
     * Validate message.
     *
     * @throws IllegalStateException If the message is invalid.
     */
    @Override
    public void validate() {
        Preconditions.checkState(appID != null, "appID is NULL");
        // The appID length must be 1 to 512 characters. An empty appID fails here with a length
        // message and not an EMPTY message.
        Preconditions.checkState(Range.closed(1, 512).contains(appID.length()), "Length of appID is invalid(cur:%s, max:512)", appID.length());

        Preconditions.checkState(challenge != null, "challenge is NULL");
        // The emptiness check runs before the TypeValidator call, so an empty challenge gets its
        // own error message.
        Preconditions.checkState(!challenge.isEmpty(), "challenge is EMPTY");
        try {
            // A false result means the decoded length is out of range. An IllegalArgumentException
            // from decoding is treated as a bad base64url encoding and reported separately.
            Preconditions.checkState(TypeValidator.isValidServerChallenge(challenge), "Length of raw challenge is invalid(min:8, max:64)");
        } catch (IllegalArgumentException exception) {
            throw new IllegalStateException("challenge is NOT encoded as base64url");
        }

        Preconditions.checkState(facetID != null, "facetID is NULL");
        // The facetID follows the same 1 to 512 character rule as appID.
        Preconditions.checkState(Range.closed(1, 512).contains(facetID.length()), "Length of facetID is invalid(cur:%s, max:512)", facetID.length());

        // The message text says tlsData, but it refers to channelBinding, matching the tlsData
        // label in toString().
        Preconditions.checkState(channelBinding != null, "tlsData is NULL");
        // Nested validation throws IllegalStateException, so any failure inside channelBinding
        // surfaces as a failure of the whole parameter set.
        channelBinding.validate();
    }

    private FinalChallengeParams(Builder builder) {
        this.appID = builder.appID;
        this.challenge = builder.challenge;
        this.facetID = builder.facetID;
        this.channelBinding = builder.channelBinding;
    }

    /**
     * Creates a builder used to create instances of this class. <br>
     * {@code appID} must be initialized. <br>
     * {@code challenge} must be initialized. <br>
     * {@code facetID} must be initialized. <br>
     * {@code channelBinding} must be initialized. <br>
     *
     * @param appID    A appID.
     * @param challenge A challenge.
     * @param facetID  A facetID.
     * @param channelBinding  A channelBinding.
     *
     * @return A builder.
     */
    public static Builder newBuilder(String appID, String challenge, String facetID, ChannelBinding channelBinding) {
        return new Builder(appID, challenge, facetID, channelBinding);
    }

    /**
     * @return appID
     */
    public String getAppID() {
        return appID;
    }

    /**
     * @return channelBinding
     */
    public ChannelBinding getChannelBinding() {
        return channelBinding;
    }

    /**
     * @return facetID
     */
    public String getFacetID() {
        return facetID;
    }

    /**
     * @return challenge
     */
    public String getServerChallenge() {
        return challenge;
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
        return "FinalChallengeParams{"
                + "appID='"
                + appID
                + '\''
                + ", challenge='"
                + challenge
                + '\''
                + ", facetID='"
                + facetID
                + '\''
                + ", tlsData="
                + channelBinding
                + '}';
    }

    public static final class Builder implements Message.Builder {
        private final String appID;
        private final String challenge;
        private final String facetID;
        private final ChannelBinding channelBinding;

        private Builder(String appID, String challenge, String facetID, ChannelBinding channelBinding) {
            this.appID = appID;
            this.challenge = challenge;
            this.facetID = facetID;
            this.channelBinding = channelBinding;
        }

        /**
         * Constructs a FinalChallengeParams instance from builder data members.
         *
         * @return A FinalChallengeParams instance.
         * @throws IllegalStateException If building a builder data members are invalid.
         */
        @Override
        public FinalChallengeParams build() {
            FinalChallengeParams obj = new FinalChallengeParams(this);
            obj.validate();
            return obj;
        }
    }
}
