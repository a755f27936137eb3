package com.zennelor.nexsign.client.uaf.client.common.message;

import com.google.gson.Gson;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.common.registry.AttachmentHint;
import com.zennelor.nexsign.spec.common.registry.AuthenticationAlgorithm;
import com.zennelor.nexsign.spec.common.registry.KeyProtection;
import com.zennelor.nexsign.spec.common.registry.MatcherProtection;
import com.zennelor.nexsign.spec.common.registry.TcDisplay;
import com.zennelor.nexsign.spec.common.registry.UserVerification;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.registry.TagType;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;

/**
 * The implementation of {@code Authenticator} element.
 *
 * <p>{@code Authenticator} contains information about an Authenticator.
 */
public class Authenticator implements Message {
    /**
     * The only content type that triggers the PNG characteristics checks in validate.
     */
    private static final String IMAGE_PNG_CONTENT_TYPE = "image/png";

    /**
     * [Mandatory]
     *
     * <p>The user friendly title for this Authenticator.
     */
    private final String title;

    /**
     * [Mandatory]
     *
     * <p>The Authenticator's AAID.
     */
    private final String aaid;

    /**
     * [Mandatory]
     */
    private final String description;

    /**
     * [Optional]
     *
     * <p>A list of supported {@code Version}.
     */
    private final List<Version> supportedUAFVersions;

    /**
     * [Mandatory]
     *
     * <p>The string specifying the {@code Assertion Scheme}.
     */
    private final String assertionScheme;

    /**
     * [Mandatory]
     *
     * <p>The {@code Authentication Algorithm}.
     */
    private final Short authenticationAlgorithm;

    /**
     * [Mandatory]
     *
     * <p>The list of {@code Attestation Types}.
     */
    private final List<Short> attestationTypes;

    /**
     * [Mandatory]
     *
     * <p>The User Verification Methods.
     */
    private final Integer userVerification;

    /**
     * [Mandatory]
     *
     * <p>The Key Protection Types.
     */
    private final Short keyProtection;

    /**
     * [Mandatory]
     *
     * <p>The Matcher Protection Types.
     */
    private final Short matcherProtection;

    /**
     * [Mandatory]
     *
     * <p>The Attachment Hints.
     */
    private final Integer attachmentHint;

    /**
     * [Mandatory]
     *
     * <p>A boolean value which indicates (if set to true) that the Authenticator related to this Metadata
     * has to be used to create a second factor authentication assertion.
     */
    private final Boolean isSecondFactorOnly;

    /**
     * [Mandatory]
     *
     * <p>The {@code Transaction Confirmation Display Types}. 0 means no transaction confirmation display.
     */
    private final Short tcDisplay;

    /**
     * [Mandatory]
     *
     * <p>The type of the transaction confirmation images (PNG).
     * <p>Possible string is {@code "image/png"}.
     *
     * <p>This field must not be empty String, if {@code tcDisplay} field is not 0.
     */
    private final String tcDisplayContentType;

    /**
     * [Optional]
     *
     * <p>The characteristics of the transaction confirmation display,
     * if that display can only show monochrome (black and white) PNG images.
     * <p>This field must not be null or empty, if {@code tcDisplay} field is not 0
     * and {@code tcDisplayContentType} field is PNG format.
     */
    private final List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;

    /**
     * [Optional]
     *
     * <p>A PNG image for this Authenticator.
     * <p>The value of the field is string representation of the {@code base64} encoded {@code PNG image}.
     */
    private final String icon;

    /**
     * [Mandatory]
     *
     * <p>A list of all {@code UAF Protocol Extension File Id}s supported by this {@code Authenticator}.
     */
    private final List<String> supportedExtensionIDs;

    /**
     * Copies the builder's references as they are, with no checks; validation runs only in build()
     * or fromJson.
     */
    private Authenticator(Builder builder) {
        this.title = builder.title;
        this.aaid = builder.aaid;
        this.description = builder.description;
        this.supportedUAFVersions = builder.supportedUAFVersions;
        this.assertionScheme = builder.assertionScheme;
        this.authenticationAlgorithm = builder.authenticationAlgorithm;
        this.attestationTypes = builder.attestationTypes;
        this.userVerification = builder.userVerification;
        this.keyProtection = builder.keyProtection;
        this.matcherProtection = builder.matcherProtection;
        this.attachmentHint = builder.attachmentHint;
        this.isSecondFactorOnly = builder.isSecondFactorOnly;
        this.tcDisplay = builder.tcDisplay;
        this.tcDisplayContentType = builder.tcDisplayContentType;
        this.tcDisplayPNGCharacteristics = builder.tcDisplayPNGCharacteristics;
        this.icon = builder.icon;
        this.supportedExtensionIDs = builder.supportedExtensionIDs;
    }

    /**
     * Creates a new {@code Authenticator} instance from a json string.
     *
     * @param json the json string to create an instance
     * @return the created {@code Authenticator} instance
     * @throws IllegalArgumentException when an exception occurs while a Gson object parses the json string,
     * or when the data of the specified json string is invalid.
     * @throws IllegalStateException when the return result is {@code null} after the parsing of the json string.
     */
    public static Authenticator fromJson(String json) {
        // The parse result is checked after the try block so a null result raises
        // IllegalStateException and not IllegalArgumentException.
        Authenticator authenticator;
        boolean hasResult;

        // Any exception from Gson, including a syntax error or a type mismatch, is wrapped as
        // IllegalArgumentException.
        try {
            Gson gson = new Gson();
            authenticator = gson.fromJson(json, Authenticator.class);

            // Gson returns null for empty or whitespace-only input, so a null result is recorded
            // here and rejected after the try block.
            hasResult = null != authenticator;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }

        checkState(hasResult, "gson.fromJson() return NULL");

        // Gson fills the fields reflectively and skips the builder, so validation has to run here;
        // otherwise missing mandatory fields would surface later as unboxing NullPointerExceptions
        // in the getters.
        authenticator.validate();

        return authenticator;
    }

    /**
     * Creates and returns a new {@code Authenticator.Builder} object.
     *
     * @param title                         [Mandatory] the user friendly title for this Authenticator
     * @param aaid                          [Mandatory] the Authenticator's AAID
     * @param description                   [Mandatory]
     * @param supportedUAFVersions          [Optional] a list of supported {@code Version}
     * @param assertionScheme               [Mandatory] the string specifying the {@code Assertion Scheme}
     * @param authenticationAlgorithm       [Mandatory] the {@code Authentication Algorithm}
     * @param attestationTypes              [Mandatory] the list of {@code Attestation Types}
     * @param userVerification              [Mandatory] the User Verification Methods
     * @param keyProtection                 [Mandatory] the Key Protection Types
     * @param matcherProtection             [Mandatory] the Matcher Protection Types
     * @param attachmentHint                [Mandatory] the Attachment Hints
     * @param isSecondFactorOnly            [Mandatory] a boolean value which indicates
     * (if set to true) that the Authenticator related to this Metadata
     * has to be used to create a second factor authentication assertion
     * @param tcDisplay                     [Mandatory] the {@code Transaction Confirmation Display Types}
     * @param tcDisplayContentType          [Mandatory] the type of the transaction confirmation images
     * @param tcDisplayPNGCharacteristics   [Optional] the characteristics of the transaction confirmation display
     * @param icon                          [Optional] a PNG image for this Authenticator
     * @param supportedExtensionIDs         [Mandatory] a list of all {@code UAF Protocol Extension File Id}s
     * @return the new {@code Authenticator.Builder} object
     */
    public static Builder newBuilder(
            String title,
            String aaid,
            String description,
            List<Version> supportedUAFVersions,
            String assertionScheme,
            short authenticationAlgorithm,
            List<Short> attestationTypes,
            int userVerification,
            short keyProtection,
            short matcherProtection,
            int attachmentHint,
            boolean isSecondFactorOnly,
            short tcDisplay,
            String tcDisplayContentType,
            List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics,
            String icon,
            List<String> supportedExtensionIDs
    ) {
        // Only forwards the arguments; nothing is validated until build() is called.
        return new Builder(
                title,
                aaid,
                description,
                supportedUAFVersions,
                assertionScheme,
                authenticationAlgorithm,
                attestationTypes,
                userVerification,
                keyProtection,
                matcherProtection,
                attachmentHint,
                isSecondFactorOnly,
                tcDisplay,
                tcDisplayContentType,
                tcDisplayPNGCharacteristics,
                icon,
                supportedExtensionIDs
        );
    }

    /**
     * Cuts value to its first size characters and appends " ..." when it is longer. For example, a
     * 100-character icon with size 30 becomes 30 characters plus the suffix. Null, empty or short
     * values are returned unchanged.
     */
    private String toSummaryMessage(String value, int size) {
        if (value != null && !value.isEmpty() && size < value.length()) {
            value = value.substring(0, size) + " ...";
        }

        return value;
    }

    public String getAaid() {
        return this.aaid;
    }

    public String getAssertionScheme() {
        return this.assertionScheme;
    }

    /**
     * Unboxes the field, so it throws NullPointerException if an unvalidated instance holds a null
     * attachmentHint. The same applies to every getter that returns a primitive.
     */
    public int getAttachmentHint() {
        return this.attachmentHint;
    }

    public List<Short> getAttestationTypeList() {
        List<Short> list = this.attestationTypes;

        // A null list gives an immutable empty list; otherwise a copy is returned so callers
        // cannot change this object's list.
        return (null == list) ? Collections.<Short> emptyList() : ImmutableList.copyOf(list);
    }

    public short getAuthenticationAlgorithm() {
        return this.authenticationAlgorithm;
    }

    public String getDescription() {
        return this.description;
    }

    public String getIcon() {
        return this.icon;
    }

    public short getKeyProtection() {
        return this.keyProtection;
    }

    public short getMatcherProtection() {
        return this.matcherProtection;
    }

    public List<String> getSupportedExtensionIdList() {
        List<String> list = this.supportedExtensionIDs;

        // A null list gives a copy of a new empty list instead of Collections.emptyList(), so the
        // result type matches the non-null case.
        return (null != list) ? ImmutableList.copyOf(list) : ImmutableList.<String> copyOf(new ArrayList<String>());
    }

    public List<Version> getSupportedUafVersionList() {
        List<Version> list = this.supportedUAFVersions;

        // When the optional version list is absent, a single Version 0.0 is reported, and the
        // fresh mutable list is returned without being copied.
        if (null == list) {
            list = new ArrayList<Version>();
            list.add(Version.newBuilder(0, 0).build());

            return list;
        }

        return ImmutableList.copyOf(list);
    }

    public short getTcDisplay() {
        return this.tcDisplay;
    }

    public String getTcDisplayContentType() {
        return this.tcDisplayContentType;
    }

    public List<DisplayPngCharacteristicsDescriptor> getTcDisplayPNGCharacteristicList() {
        List<DisplayPngCharacteristicsDescriptor> list = this.tcDisplayPNGCharacteristics;

        return (null == list) ? Collections.<DisplayPngCharacteristicsDescriptor> emptyList() : ImmutableList.copyOf(list);
    }

    public String getTitle() {
        return this.title;
    }

    public int getUserVerification() {
        return this.userVerification;
    }

    public boolean isSecondFactorOnly() {
        return this.isSecondFactorOnly;
    }

    @Override
    public String toJson() {
        Gson gson = new Gson();

        // Serializes every field reflectively, including a full-length icon, unlike toString.
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("Authenticator{");
        builder.append("title='").append(this.title).append('\'');
        builder.append(", aaid='").append(this.aaid).append('\'');
        builder.append(", description='").append(this.description).append('\'');
        builder.append(", supportedUAFVersions=").append(this.supportedUAFVersions);
        builder.append(", assertionScheme='").append(this.assertionScheme).append('\'');
        builder.append(", authenticationAlgorithm=").append(AuthenticationAlgorithm.stringValueOf(this.authenticationAlgorithm));
        builder.append(", attestationTypes=").append(this.attestationTypes);
        builder.append(", userVerification=").append(UserVerification.stringValueOf(this.userVerification));
        builder.append(", keyProtection=").append(KeyProtection.stringValueOf(this.keyProtection));
        builder.append(", matcherProtection=").append(MatcherProtection.stringValueOf(this.matcherProtection));
        builder.append(", attachmentHint=").append(AttachmentHint.stringValueOf(this.attachmentHint));
        builder.append(", isSecondFactorOnly=").append(this.isSecondFactorOnly);
        builder.append(", tcDisplay=").append(TcDisplay.stringValueOf(this.tcDisplay));
        builder.append(", tcDisplayContentType='").append(this.tcDisplayContentType).append('\'');
        builder.append(", tcDisplayPNGCharacteristics=").append(this.tcDisplayPNGCharacteristics);
        // The icon is shortened to 30 characters so a long encoded image does not flood the log
        // output.
        builder.append(", icon='").append(toSummaryMessage(this.icon, 30)).append('\'');
        builder.append(", supportedExtensionIDs=").append(this.supportedExtensionIDs);
        builder.append('}');

        return builder.toString();
    }

    /**
     * Checks run in field order and stop at the first failure with IllegalArgumentException. Each
     * null check must come before its content checks, because those checks call methods on the
     * field or unbox it.
     */
    @Override
    public void validate() {
        // - title
        {
            boolean isNonNull = (null != this.title);
            checkArgument(isNonNull, "title is NULL");

            boolean isNonEmpty = !this.title.isEmpty();
            checkArgument(isNonEmpty, "title is EMPTY");
        }

        // - aaid
        {
            boolean isNonNull = (null != this.aaid);
            checkArgument(isNonNull, "aaid is NULL");

            boolean isNonEmpty = !this.aaid.isEmpty();
            checkArgument(isNonEmpty, "aaid is EMPTY");

            boolean isValidFormat = TypeValidator.isValidAaid(this.aaid);
            checkArgument(isValidFormat, "aaid is INVALID format");
        }

        // - description
        {
            boolean isNonNull = (null != this.description);
            checkArgument(isNonNull, "description is NULL");

            boolean isNonEmpty = !this.description.isEmpty();
            checkArgument(isNonEmpty, "description is EMPTY");
        }

        // - assertionScheme
        {
            boolean isNonNull = (null != this.assertionScheme);
            checkArgument(isNonNull, "assertionScheme is NULL");

            boolean isSupported = AssertionSchemes.contains(this.assertionScheme);
            checkArgument(isSupported, "assertionScheme isn't supported");
        }

        // - authenticationAlgorithm
        {
            boolean isNonNull = (null != this.authenticationAlgorithm);
            checkArgument(isNonNull, "authenticationAlgorithm is NULL");

            boolean isValid = TypeValidator.isUnsignedShort(this.authenticationAlgorithm);
            checkArgument(isValid, "authenticationAlgorithm is invalid value(cur:%d)", this.authenticationAlgorithm);

            boolean isSupported = AuthenticationAlgorithm.contains(this.authenticationAlgorithm);
            checkArgument(isSupported, "authenticationAlg isn't supported");
        }

        // - attestationTypes
        {
            boolean isNonNull = (null != this.attestationTypes);
            checkArgument(isNonNull, "attestationTypes is NULL");

            boolean isNonEmpty = !this.attestationTypes.isEmpty();
            checkArgument(isNonEmpty, "attestationTypes is EMPTY");

            for (Short attestationType : this.attestationTypes) {
                isNonNull = (null != attestationType);
                checkArgument(isNonNull, "attestationTypes have NULL");

                boolean isValid = TypeValidator.isUnsignedShort(attestationType);
                checkArgument(isValid, "attestationTypes have invalid value(cur:%d)", attestationType);

                boolean isSupported = TagType.containAttestationType(attestationType);
                checkArgument(isSupported, "attestationTypes have unsupported type");
            }
        }

        // - userVerification
        {
            boolean isNonNull = (null != this.userVerification);
            checkArgument(isNonNull, "userVerification is NULL");

            // Both userVerification and attachmentHint are int fields but go through
            // isUnsignedLong, unlike the short fields, which use isUnsignedShort.
            boolean isValid = TypeValidator.isUnsignedLong(this.userVerification);
            checkArgument(isValid, "userVerification is invalid value(cur:%d)", this.userVerification);

            boolean isSupported = UserVerification.contains(this.userVerification);
            checkArgument(isSupported, "userVerification isn't supported");
        }

        // - keyProtection
        {
            boolean isNonNull = (null != this.keyProtection);
            checkArgument(isNonNull, "keyProtection is NULL");

            boolean isValid = TypeValidator.isUnsignedShort(this.keyProtection);
            checkArgument(isValid, "keyProtection is invalid value(cur:%d)", this.keyProtection);

            boolean isSupported = KeyProtection.contains(this.keyProtection);
            checkArgument(isSupported, "keyProtection isn't supported");
        }

        // - matcherProtection
        {
            boolean isNonNull = (null != this.matcherProtection);
            checkArgument(isNonNull, "matcherProtection is NULL");

            boolean isValid = TypeValidator.isUnsignedShort(this.matcherProtection);
            checkArgument(isValid, "matcherProtection is invalid value(cur:%d)", this.matcherProtection);

            boolean isSupported = MatcherProtection.contains(this.matcherProtection);
            checkArgument(isSupported, "matcherProtection isn't supported");
        }

        // - attachmentHint
        {
            boolean isNonNull = (null != this.attachmentHint);
            checkArgument(isNonNull, "attachmentHint is NULL");

            boolean isValid = TypeValidator.isUnsignedLong(this.attachmentHint);
            checkArgument(isValid, "attachmentHint is invalid value(cur:%d)", this.attachmentHint);

            boolean isSupported = AttachmentHint.contains(this.attachmentHint);
            checkArgument(isSupported, "attachmentHint isn't supported");
        }

        // - isSecondFactorOnly
        {
            boolean isNonNull = (null != this.isSecondFactorOnly);
            checkArgument(isNonNull, "isSecondFactorOnly is NULL");
        }

        // - tcDisplay
        {
            boolean isNonNull = (null != this.tcDisplay);
            checkArgument(isNonNull, "tcDisplay is NULL");

            boolean isValid = TypeValidator.isUnsignedShort(this.tcDisplay);
            checkArgument(isValid, "tcDisplay is invalid value(cur:%d)", this.tcDisplay);

            // A tcDisplay of 0 means there is no display and is accepted even though it is not a
            // registered TcDisplay value.
            boolean isZero = (this.tcDisplay == 0);
            checkArgument(isZero || TcDisplay.contains(this.tcDisplay), "tcDisplay is invalid value(cur:%d)", this.tcDisplay);
        }

        // - tcDisplayContentType
        {
            // Must be non-null even when tcDisplay is 0, because the PNG check below calls equals
            // on it.
            boolean isNonNull = (null != this.tcDisplayContentType);
            checkArgument(isNonNull, "tcDisplayContentType is NULL");

            // An empty content type is allowed only when tcDisplay is 0.
            boolean isNotZero = (this.tcDisplay != 0);
            if (isNotZero) {
                boolean isNonEmpty = !this.tcDisplayContentType.isEmpty();
                checkArgument(isNonEmpty, "tcDisplayContentType is EMPTY");
            }
        }

        // - tcDisplayPNGCharacteristics
        boolean isNotZero = (this.tcDisplay != 0);
        // The characteristics list stays optional unless a display is present and its type is
        // exactly "image/png". Any other content type skips these checks entirely.
        if (isNotZero && this.tcDisplayContentType.equals(IMAGE_PNG_CONTENT_TYPE)) {
            boolean isNonNull = (null != this.tcDisplayPNGCharacteristics);
            checkArgument(isNonNull, "tcDisplayPNGCharacteristics is NULL");

            boolean isNonEmpty = !this.tcDisplayPNGCharacteristics.isEmpty();
            checkArgument(isNonEmpty, "tcDisplayPNGCharacteristics is EMPTY");

            for (DisplayPngCharacteristicsDescriptor png : this.tcDisplayPNGCharacteristics) {
                isNonNull = (null != png);
                checkArgument(isNonNull, "tcDisplayPNGCharacteristics has NULL");

                png.validate();
            }
        }

        // - supportedExtensionIDs
        {
            // The list may be empty, but not null, and may not contain null or empty ids.
            boolean isNonNull = (null != this.supportedExtensionIDs);
            checkArgument(isNonNull, "supportedExtensionIDs is NULL");

            for (String id : this.supportedExtensionIDs) {
                isNonNull = (null != id);
                checkArgument(isNonNull, "supportedExtensionIDs has NULL");

                boolean isNonEmpty = !id.isEmpty();
                checkArgument(isNonEmpty, "id is EMPTY");
            }
        }
    }

    /**
     * The builder class of {@code Authenticator}.
     */
    public static final class Builder implements Message.Builder {
        /**
         * [Mandatory]
         *
         * <p>The user friendly title for this Authenticator.
         */
        private final String title;

        /**
         * [Mandatory]
         *
         * <p>The Authenticator's AAID.
         */
        private final String aaid;

        /**
         * [Mandatory]
         */
        private final String description;

        /**
         * [Optional]
         *
         * <p>A list of supported {@code Version}.
         */
        private List<Version> supportedUAFVersions;

        /**
         * [Mandatory]
         *
         * <p>The string specifying the {@code Assertion Scheme}.
         */
        private final String assertionScheme;

        /**
         * [Mandatory]
         *
         * <p>The {@code Authentication Algorithm}.
         */
        private final Short authenticationAlgorithm;

        /**
         * [Mandatory]
         *
         * <p>The list of {@code Attestation Types}.
         */
        private List<Short> attestationTypes;

        /**
         * [Mandatory]
         *
         * <p>The User Verification Methods.
         */
        private final Integer userVerification;

        /**
         * [Mandatory]
         *
         * <p>The Key Protection Types.
         */
        private final Short keyProtection;

        /**
         * [Mandatory]
         *
         * <p>The Matcher Protection Types.
         */
        private final Short matcherProtection;

        /**
         * [Mandatory]
         *
         * <p>The Attachment Hints.
         */
        private final Integer attachmentHint;

        /**
         * [Mandatory]
         *
         * <p>A boolean value which indicates (if set to true) that the Authenticator related to this Metadata
         * has to be used to create a second factor authentication assertion.
         */
        private final Boolean isSecondFactorOnly;

        /**
         * [Mandatory]
         *
         * <p>The {@code Transaction Confirmation Display Types}. 0 means no transaction confirmation display.
         */
        private final Short tcDisplay;

        /**
         * [Mandatory]
         *
         * <p>The type of the transaction confirmation images (PNG).
         * Possible string is {@code "image/png"}.
         *
         * <p>This field must not be empty String, if {@code tcDisplay} field is not 0.
         */
        private final String tcDisplayContentType;

        /**
         * [Optional]
         *
         * <p>The characteristics of the transaction confirmation display,
         * if that display can only show monochrome (black and white) PNG images.
         * This field must not be null or empty, if {@code tcDisplay} field is not 0
         * and {@code tcDisplayContentType} field is PNG format.
         */
        private List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;

        /**
         * [Optional]
         *
         * <p>A PNG image for this Authenticator.
         * <p>The value of the field is string representation of the {@code base64} encoded {@code PNG image}.
         */
        private final String icon;

        /**
         * [Mandatory]
         *
         * <p>A list of all {@code UAF Protocol Extension File Id}s supported by this {@code Authenticator}.
         */
        private List<String> supportedExtensionIDs;

        /**
         * Creates a new {@code Builder} object.
         *
         * @param title                         [Mandatory] the user friendly title for this Authenticator
         * @param aaid                          [Mandatory] the Authenticator's AAID
         * @param description                   [Mandatory]
         * @param supportedUAFVersions          [Optional] a list of supported {@code Version}
         * @param assertionScheme               [Mandatory] the string specifying the {@code Assertion Scheme}
         * @param authenticationAlgorithm       [Mandatory] the {@code Authentication Algorithm}
         * @param attestationTypes              [Mandatory] the list of {@code Attestation Types}
         * @param userVerification              [Mandatory] the User Verification Methods
         * @param keyProtection                 [Mandatory] the Key Protection Types
         * @param matcherProtection             [Mandatory] the Matcher Protection Types
         * @param attachmentHint                [Mandatory] the Attachment Hints
         * @param isSecondFactorOnly            [Mandatory] a boolean value which indicates
         * (if set to true) that the Authenticator related to this Metadata
         * has to be used to create a second factor authentication assertion
         * @param tcDisplay                     [Mandatory] the {@code Transaction Confirmation Display Types}
         * @param tcDisplayContentType          [Mandatory] the type of the transaction confirmation images
         * @param tcDisplayPNGCharacteristics   [Optional] the characteristics of the transaction confirmation display
         * @param icon                          [Optional] a PNG image for this Authenticator
         * @param supportedExtensionIDs         [Mandatory] a list of all {@code UAF Protocol Extension File Id}s
         */
        public Builder(String title,
                       String aaid,
                       String description,
                       List<Version> supportedUAFVersions,
                       String assertionScheme,
                       short authenticationAlgorithm,
                       List<Short> attestationTypes,
                       int userVerification,
                       short keyProtection,
                       short matcherProtection,
                       int attachmentHint,
                       boolean isSecondFactorOnly,
                       short tcDisplay,
                       String tcDisplayContentType,
                       List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics,
                       String icon,
                       List<String> supportedExtensionIDs) {
            // Lists are copied so that later changes to the caller's lists do not reach the built
            // object. A null list stays null, so validate can still report it.
            this.title = title;
            this.aaid = aaid;
            this.description = description;
            if (null != supportedUAFVersions) {
                this.supportedUAFVersions = new ArrayList<Version>(supportedUAFVersions);
            }
            this.assertionScheme = assertionScheme;
            this.authenticationAlgorithm = authenticationAlgorithm;
            if (null != attestationTypes) {
                this.attestationTypes = new ArrayList<Short>(attestationTypes);
            }
            this.userVerification = userVerification;
            this.keyProtection = keyProtection;
            this.matcherProtection = matcherProtection;
            this.attachmentHint = attachmentHint;
            this.isSecondFactorOnly = isSecondFactorOnly;
            this.tcDisplay = tcDisplay;
            this.tcDisplayContentType = tcDisplayContentType;
            if (null != tcDisplayPNGCharacteristics) {
                this.tcDisplayPNGCharacteristics = new ArrayList<DisplayPngCharacteristicsDescriptor>(tcDisplayPNGCharacteristics);
            }
            this.icon = icon;
            if (null != supportedExtensionIDs) {
                this.supportedExtensionIDs = new ArrayList<String>(supportedExtensionIDs);
            }
        }

        /**
         * Creates a new {@code Authenticator} instance fulfilled with the data of this {@code Authenticator.Builder} object.
         * The integrity of the data is validated when this method is called internally.
         *
         * @return the created {@code Authenticator} object
         * @see Authenticator#validate()
         */
        @Override
        public final Authenticator build() {
            // Validation runs after construction and throws IllegalArgumentException on invalid
            // data; the instance is never returned in that case.
            Authenticator authenticator = new Authenticator(this);
            authenticator.validate();

            return authenticator;
        }

        /**
         * Creates a new {@code Authenticator} instance fulfilled with the data of this {@code Authenticator.Builder} object.
         *
         * @param doValidation choose whether to validate the integrity of the data
         * @return the created {@code Authenticator} object
         * @see Authenticator#validate()
         */
        public final Authenticator build(boolean doValidation) {
            // Passing false can yield an instance that violates the mandatory-field rules. Getters
            // that unbox null fields will then throw.
            Authenticator authenticator = new Authenticator(this);
            if (doValidation) {
                authenticator.validate();
            }

            return authenticator;
        }
    }
}
