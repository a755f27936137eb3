package com.zennelor.nexsign.client.uaf.client.common.message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;

import java.util.ArrayList;
import java.util.List;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;

/**
 * The implementation of {@code DiscoveryData} element.
 *
 * <p>{@code DiscoveryData} contains the supported versions, the client vendor and version,
 * and the list of available Authenticators.
 */
public class DiscoveryData implements Message {
    /**
     * [Mandatory]
     *
     * <p>A list of supported {@code Version}.
     */
    private final List<Version> supportedUAFVersions;

    /**
     * [Mandatory]
     *
     * <p>The name of the vendor of the client.
     */
    private final String clientVendor;

    /**
     * [Mandatory]
     *
     * <p>The {@code Version} of the client software.
     */
    private final Version clientVersion;

    /**
     * [Mandatory]
     *
     * <p>The list of available {@code Authenticator}s.
     */
    private final List<Authenticator> availableAuthenticators;

    /**
     * Takes the builder's lists as they are; they were already copied in the Builder constructor.
     */
    private DiscoveryData(Builder builder) {
        this.supportedUAFVersions = builder.supportedUAFVersions;
        this.clientVendor = builder.clientVendor;
        this.clientVersion = builder.clientVersion;
        this.availableAuthenticators = builder.availableAuthenticators;
    }

    /**
     * Creates a new {@code DiscoveryData} instance from a json string and also validates the created object.
     *
     * @param json the json string to create an instance
     * @return the created {@code DiscoveryData} instance
     * @throws IllegalArgumentException when a Gson object fails to parse the json string,
     * or when the data of the specified json string is invalid.
     * @throws IllegalStateException when the return result is {@code null} after the parsing of the json string.
     */
    public static DiscoveryData fromJson(String json) {
        DiscoveryData discoveryData;
        boolean hasResult;

        // Only JsonSyntaxException is caught here, unlike in Authenticator.fromJson; any other exception from Gson
        // propagates unwrapped.
        try {
            Gson gson = new Gson();
            discoveryData = gson.fromJson(json, DiscoveryData.class);

            hasResult = null != discoveryData;
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        }

        // Gson returns null for empty input, which is reported as IllegalStateException after the
        // try block.
        checkState(hasResult, "gson.fromJson() return NULL");

        // Also validates each nested Authenticator and Version, because Gson skips both builders.
        discoveryData.validate();

        return discoveryData;
    }

    /**
     * Creates a new {@code DiscoveryData} instance from a json string.
     *
     * @param json the json string to create an instance
     * @param doValidation choose whether to validate the integrity of the data
     * @return the created {@code DiscoveryData} instance
     * @throws IllegalArgumentException when a Gson object fails to parse the json string,
     * or when the data of the specified json string is invalid.
     * @throws IllegalStateException when the return result is {@code null} after the parsing of the json string.
     */
    public static DiscoveryData fromJson(String json, boolean doValidation) {
        DiscoveryData discoveryData;
        boolean hasResult;

        try {
            Gson gson = new Gson();
            discoveryData = gson.fromJson(json, DiscoveryData.class);

            hasResult = null != discoveryData;
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        }

        checkState(hasResult, "gson.fromJson() return NULL");

        // When doValidation is false, fields may be null. The list getters then fail, because they
        // copy the lists without a null check.
        if (doValidation) {
            discoveryData.validate();
        }

        return discoveryData;
    }

    /**
     * Creates and returns a new {@code DiscoveryData.Builder} object.
     *
     * @param supportedUAFVersions  [Mandatory] a list of supported {@code Version}
     * @param clientVendor          [Mandatory] the name of the vendor of the client
     * @param clientVersion         [Mandatory] the {@code Version} of the client software
     * @param availableAuthenticators [Mandatory] the list of available {@code Authenticator}s
     * @return the new {@code DiscoveryData.Builder} object
     */
    public static Builder newBuilder(
            List<Version> supportedUAFVersions,
            String clientVendor,
            Version clientVersion,
            List<Authenticator> availableAuthenticators
    ) {
        return new Builder(
                supportedUAFVersions,
                clientVendor,
                clientVersion,
                availableAuthenticators
        );
    }

    public List<Authenticator> getAvailableAuthenticatorList() {
        // Returns a copy, so callers cannot change this object's list. The list must be non-null,
        // which is guaranteed only after validation.
        return ImmutableList.copyOf(this.availableAuthenticators);
    }

    public String getClientVendor() {
        return this.clientVendor;
    }

    public Version getClientVersion() {
        return this.clientVersion;
    }

    public List<Version> getSupportedUAFVersionList() {
        return ImmutableList.copyOf(this.supportedUAFVersions);
    }

    @Override
    public String toJson() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("DiscoveryData{");
        builder.append("supportedUAFVersions=").append(this.supportedUAFVersions);
        builder.append(", clientVendor='").append(this.clientVendor).append('\'');
        builder.append(", clientVersion=").append(this.clientVersion);
        builder.append(", availableAuthenticators=").append(this.availableAuthenticators);
        builder.append('}');

        return builder.toString();
    }

    /**
     * supportedUAFVersions must be non-empty. availableAuthenticators may be empty but may not be
     * null or contain null. Every nested element is validated recursively.
     */
    @Override
    public void validate() {
        // - supportedUAFVersions
        {
            boolean isNonNull = (null != this.supportedUAFVersions);
            checkArgument(isNonNull, "supportedUAFVersions is NULL");

            boolean isNonEmpty = !this.supportedUAFVersions.isEmpty();
            checkArgument(isNonEmpty, "supportedUAFVersions is EMPTY");

            for (Version version : this.supportedUAFVersions) {
                isNonNull = (null != version);
                checkArgument(isNonNull, "supportedUAFVersions has NULL");

                version.validate();
            }
        }

        // - clientVendor
        {
            boolean isNonNull = (null != this.clientVendor);
            checkArgument(isNonNull, "clientVendor is NULL");

            boolean isNonEmpty = !this.clientVendor.isEmpty();
            checkArgument(isNonEmpty, "clientVendor is EMPTY");
        }

        // - clientVersion
        {
            boolean isNonNull = (null != this.clientVersion);
            checkArgument(isNonNull, "clientVersion is NULL");

            this.clientVersion.validate();
        }

        // - availableAuthenticators
        {
            boolean isNonNull = (null != this.availableAuthenticators);
            checkArgument(isNonNull, "availableAuthenticators is NULL");

            for (Authenticator authenticator : this.availableAuthenticators) {
                isNonNull = (null != authenticator);
                checkArgument(isNonNull, "availableAuthenticators has NULL");

                authenticator.validate();
            }
        }
    }

    /**
     * The builder class of {@code DiscoveryData}.
     */
    public static final class Builder implements Message.Builder {
        /**
         * [Mandatory]
         *
         * <p>A list of supported {@code Version}.
         */
        private List<Version> supportedUAFVersions;

        /**
         * [Mandatory]
         *
         * <p>The name of the vendor of the client.
         */
        private final String clientVendor;

        /**
         * [Mandatory]
         *
         * <p>The {@code Version} of the client software.
         */
        private final Version clientVersion;

        /**
         * [Mandatory]
         *
         * <p>The list of available {@code Authenticator}s.
         */
        private List<Authenticator> availableAuthenticators;

        /**
         * Creates a new {@code Builder} object.
         *
         * @param supportedUAFVersions  [Mandatory] a list of supported {@code Version}
         * @param clientVendor          [Mandatory] the name of the vendor of the client
         * @param clientVersion         [Mandatory] the {@code Version} of the client software
         * @param availableAuthenticators [Mandatory] the list of available {@code Authenticator}s
         */
        public Builder(List<Version> supportedUAFVersions,
                       String clientVendor,
                       Version clientVersion,
                       List<Authenticator> availableAuthenticators) {
            // Copies the list so later changes by the caller are not seen. Null stays null, so
            // validate can report it.
            if (null != supportedUAFVersions) {
                this.supportedUAFVersions = new ArrayList<Version>(supportedUAFVersions);
            }
            this.clientVendor = clientVendor;
            this.clientVersion = clientVersion;
            if (null != availableAuthenticators) {
                this.availableAuthenticators = new ArrayList<Authenticator>(availableAuthenticators);
            }
        }

        /**
         * Creates a new {@code DiscoveryData} instance fulfilled with the data of this {@code Builder} object.
         * The integrity of the data is validated when this method is called internally.
         *
         * @return the created {@code DiscoveryData} object
         * @see DiscoveryData#validate()
         */
        @Override
        public final DiscoveryData build() {
            DiscoveryData discoveryData = new DiscoveryData(this);
            discoveryData.validate();

            return discoveryData;
        }

        /**
         * Creates a new {@code DiscoveryData} instance fulfilled with the data of this {@code Builder} object.
         *
         * @param doValidation choose whether to validate the integrity of the data
         * @return the created {@code DiscoveryData} object
         * @see DiscoveryData#validate()
         */
        public final DiscoveryData build(boolean doValidation) {
            DiscoveryData discoveryData = new DiscoveryData(this);
            if (doValidation) {
                discoveryData.validate();
            }

            return discoveryData;
        }
    }
}
