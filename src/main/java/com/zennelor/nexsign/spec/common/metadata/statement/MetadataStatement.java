/*
 * Holds one authenticator metadata statement in final fields. It is created either by parsing JSON
 * with fromJson or through the nested Builder, and both paths end in validate, which throws on the
 * first broken rule. validate checks the supported protocol versions and then the identifier that
 * the protocol family requires: aaid for UAF, which is also used when no family is set,
 * attestation certificate key identifiers for U2F, and aaguid for FIDO2. It then checks each
 * mandatory code against its registry, followed by the transaction display fields, whose
 * requirements depend on tcDisplay and its content type. The Builder fixes mandatory values in its
 * constructor and takes the rest through chained setters. List getters return immutable copies,
 * and the optional lists return null when unset.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.collect.ImmutableList.copyOf;
import static com.zennelor.nexsign.spec.uaf.util.TypeValidator.isUnsignedLong;
import static com.zennelor.nexsign.spec.uaf.util.TypeValidator.isUnsignedShort;
import static com.zennelor.nexsign.spec.uaf.util.TypeValidator.isValidAaguid;
import static com.zennelor.nexsign.spec.uaf.util.TypeValidator.isValidAttestationCertificateKeyIdentifier;
import static encoding.BaseEncoding.base64Url;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.common.registry.AttachmentHint;
import com.zennelor.nexsign.spec.common.registry.AuthenticationAlgorithm;
import com.zennelor.nexsign.spec.common.registry.KeyProtection;
import com.zennelor.nexsign.spec.common.registry.MatcherProtection;
import com.zennelor.nexsign.spec.common.registry.PublicKeyFormat;
import com.zennelor.nexsign.spec.common.registry.TcDisplay;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.registry.TagType;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no public constructor, so instances come only from Builder.build or from fromJson, and
 * both run validate before handing the object out.
 */
public class MetadataStatement implements Message {
	private final String aaid; // mandatory for FIDO UAF
	private final String aaguid; // mandatory for FIDO2

	/** mandatory for U2F */
	private final List<String> attestationCertificateKeyIdentifiers;

	/** mandatory field */
	private final String description;

	/** mandatory field */
	private final Short authenticatorVersion;

	/**
	 * May be null. Read it through getProtocolFamily, which reports uaf in that case, so validate
	 * demands an aaid from any statement that names no family.
	 */
	private final ProtocolFamilies protocolFamily;

	/** mandatory field */
	private final List<Version> upv;

	/** mandatory field */
	private final String assertionScheme;

	/** mandatory field */
	private final Short authenticationAlgorithm;

	/** mandatory field */
	private final Short publicKeyAlgAndEncoding;

	/** mandatory field */
	private final List<Short> attestationTypes;

	/** mandatory field */
	private final List<List<VerificationMethodDescriptor>> userVerificationDetails;

	/** mandatory field */
	private final Short keyProtection;
	/** mandatory field */
	private final Short matcherProtection;
	/** mandatory field */
	private final Integer attachmentHint;
	/** mandatory field */
	private final Boolean isSecondFactorOnly;

	/** mandatory field */
	private final Short tcDisplay;
	/** mandatory if tcDisplay is not 0 */
	private final String tcDisplayContentType;

	/** mandatory if tcDisplay is not 0 and contentType is image/png */
	private final List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;

	/** mandatory field */
	private final List<String> attestationRootCertificates;

	/**
	 * Optional and never checked by validate. It is only passed through the Builder, its getter,
	 * toString and toJson.
	 */
	private final String icon;

	/** optional fields */
	private final String legalHeader;

	/** optional fields */
	private final List<Short> authenticationAlgorithms;

	/** optional fields */
	private final List<Short> publicKeyAlgAndEncodings;

	/** optional fields */
	private final Boolean isKeyRestricted;

	/** optional fields */
	private final Boolean isFreshUserVerificationRequired;

	/** optional fields */
	private final Short cryptoStrength;

	/** optional fields */
	private final String operatingEnv;

	/** optional fields */
	private final List<EcdaaTrustAnchor> ecdaaTrustAnchors;

	/** optional fields */
	private final List<ExtensionDescriptor> supportedExtensions;

	/**
	 * Compared with equals, so only this exact lower-case spelling makes
	 * tcDisplayPNGCharacteristics mandatory.
	 */
	private static final String IMAGE_PNG_CONTENT_TYPE = "image/png";

	/**
	 * Parses with GsonHelper and rewraps the four listed parse, null and cast exceptions as
	 * IllegalArgumentException. It then runs validate, so a returned statement has passed every
	 * check. Exceptions of other types propagate unchanged.
	 */
	public static MetadataStatement fromJson(final String jsonObject) {
		final MetadataStatement obj;
		final boolean parsed;

		try {
			obj = GsonHelper.fromJson(jsonObject, MetadataStatement.class);
			parsed = obj != null;
		} catch (final JsonSyntaxException e) {
			throw new IllegalArgumentException(e);
		} catch (final NullPointerException e) {
			throw new IllegalArgumentException(e);
		} catch (final ClassCastException e) {
			throw new IllegalArgumentException(e);
		} catch (final JsonParseException e) {
			throw new IllegalArgumentException(e);
		}

		// A null parse result is reported as IllegalStateException, not IllegalArgumentException,
		// so a caller catching only the latter will miss it.
		checkState(parsed, "gson.fromJson() return NULL");
		// The parsed object does not go through the Builder, so this call is the only check on its
		// fields. It throws IllegalArgumentException on a broken rule, or IllegalStateException
		// for a root certificate that is not base64url.
		obj.validate();
		return obj;
	}

	/**
	 * Variant that also sets aaid, for UAF statements. Nothing is checked until build, which
	 * throws if the arguments break a rule.
	 */
	public static Builder newBuilder(final String aaid, final String description, final short authenticatorVersion, final List<Version> upv,
		final String assertionScheme, final short authenticationAlgorithm, final short publicKeyAlgAndEncoding, final List<Short> attestationTypes,
		final List<VerificationMethodAndCombinations> userVerification, final short keyProtection, final short matcherProtection, final int attachmentHint,
		final boolean isSecondFactorOnly, final short tcDisplay, final List<String> attestationRootCertificate) {
		return new Builder(aaid, description, authenticatorVersion, upv, assertionScheme, authenticationAlgorithm, publicKeyAlgAndEncoding, attestationTypes, 
			userVerification, keyProtection, matcherProtection, attachmentHint, isSecondFactorOnly, tcDisplay, attestationRootCertificate);
	}

	/**
	 * Like the other optional list getters, this returns null when the list was never set and an
	 * immutable copy otherwise, so callers cannot change the statement through the result.
	 */
	public List<Short> getAuthenticationAlgorithms() {

		if (authenticationAlgorithms == null) {
			return null;
		}

		return copyOf(authenticationAlgorithms);
	}

	public List<EcdaaTrustAnchor> getEcdaaTrustAnchors() {

		if (ecdaaTrustAnchors == null) {
			return null;
		}

		return copyOf(ecdaaTrustAnchors);
	}

	public List<Short> getPublicKeyAlgAndEncodings() {

		if (publicKeyAlgAndEncodings == null) {
			return null;
		}

		return copyOf(publicKeyAlgAndEncodings);
	}

	public List<ExtensionDescriptor> getSupportedExtensions() {

		if (supportedExtensions == null) {
			return null;
		}

		return copyOf(supportedExtensions);
	}

	/**
	 * Holds entries only when set. validate requires it to be non-empty only when tcDisplay is
	 * non-zero and the content type is image/png.
	 */
	public List<DisplayPngCharacteristicsDescriptor> getTcDisplayPngCharacteristicList() {

		if (tcDisplayPNGCharacteristics == null) {
			return null;
		}

		return copyOf(tcDisplayPNGCharacteristics);
	}

	/**
	 * Rebuilds one VerificationMethodAndCombinations per inner list, because the statement stores
	 * plain nested lists. It relies on validate having ensured that the outer list and every inner
	 * list are non-null. An empty outer list passes validate and yields an empty result.
	 */
	public List<VerificationMethodAndCombinations> getUserVerificationDetailList() {

		final List<VerificationMethodAndCombinations> details = new ArrayList<>();
		for (final List<VerificationMethodDescriptor> oneVerification : userVerificationDetails) {
			details.add(
				VerificationMethodAndCombinations.newBuilder(copyOf(oneVerification))
					.build()
			);
		}

		return copyOf(details);
	}

	/**
	 * Code fields are shown through each registry's stringValueOf rather than as numbers, except
	 * publicKeyAlgAndEncoding, cryptoStrength and attestationTypes, which print raw.
	 * protocolFamily prints the raw field, so an unset family shows null, not uaf.
	 */
	@Override
	public String toString() {
		return "MetadataStatement{" +
			"aaid='" + aaid + '\'' +
			", aaguid='" + aaguid +
			"', attestationCertificateKeyIdentifiers='" + attestationCertificateKeyIdentifiers +
			"', attestationRootCertificates=" + attestationRootCertificates +
			", description='" + description + '\'' +
			", protocolFamily='" + protocolFamily + '\'' +
			", userVerificationDetails=" + userVerificationDetails +
			", attachmentHint=" + AttachmentHint.stringValueOf(attachmentHint) +
			", keyProtection=" + KeyProtection.stringValueOf(keyProtection) +
			", matcherProtection=" + MatcherProtection.stringValueOf(matcherProtection) +
			", tcDisplay=" + TcDisplay.stringValueOf(tcDisplay) +
			", tcDisplayContentType='" + tcDisplayContentType + '\'' +
			", tcDisplayPNGCharacteristics=" + tcDisplayPNGCharacteristics +
			", isSecondFactorOnly=" + isSecondFactorOnly +
			", icon='" + icon + '\'' +
			", assertionScheme='" + assertionScheme + '\'' +
			", authenticationAlgorithm=" + AuthenticationAlgorithm.stringValueOf(authenticationAlgorithm) +
			", publicKeyAlgAndEncoding=" + publicKeyAlgAndEncoding +
			", attestationTypes=" + attestationTypes +
			", upv=" + upv +
			", legalHeader=" + legalHeader +
			", authenticationAlgorithms=" + authenticationAlgorithms +
			", publicKeyAlgAndEncodings=" + publicKeyAlgAndEncodings +
			", isKeyRestricted=" + isKeyRestricted +
			", isFreshUserVerificationRequired=" + isFreshUserVerificationRequired +
			", cryptoStrength=" + cryptoStrength +
			", operatingEnv=" + operatingEnv +
			", ecdaaTrustAnchors=" + ecdaaTrustAnchors +
			", supportedExtensions=" + supportedExtensions +
			'}';
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so the message names only the
	 * first broken rule. Nested versions and descriptors run their own validate as they are
	 * reached.
	 */
	@Override
	public void validate() {
		checkArgument(upv != null, "upv is NULL");
		checkArgument(!upv.isEmpty(), "upv is EMPTY");

		// Becomes true as soon as any entry compares above UPV10.
		boolean latestVersion = false;
		for (final Version version : upv) {
			checkArgument(version != null, "upv has NULL");
			version.validate();

			if (version.compareTo(Version.UPV10) > 0) {
				latestVersion = true;
			}
		}
		// without any version above 1.0, upv must contain 1.0
		final boolean before10Version = upv.contains(Version.UPV10);
		// Example: a upv holding only UPV10 passes through contains. A list whose entries all
		// compare at or below UPV10 but lacks UPV10 itself fails. A single entry above UPV10 lifts
		// the requirement entirely.
		if (latestVersion == false) {
			checkArgument(before10Version, "check metadata statement upv");
		}

		/** mandatory field */
		if (ProtocolFamilies.uaf == getProtocolFamily()) {
			// Because getProtocolFamily turns a missing family into uaf, this branch also runs for
			// statements that set none. The aaid must pass isValidAaguid in addition to being
			// non-empty.
			checkArgument(aaid != null, "aaid is NULL");
			checkArgument(!aaid.isEmpty(), "aaid is EMPTY");
			checkArgument(isValidAaguid(aaid), "aaid is INVALID format");
		} else if (ProtocolFamilies.u2f == getProtocolFamily()) {
			/** mandatory for U2F */
			checkArgument(attestationCertificateKeyIdentifiers != null, "attestationCertificateKeyIdentifiers is NULL");
			// For U2F, every listed identifier must be non-null, non-empty and pass
			// isValidAttestationCertificateKeyIdentifier, and one bad entry rejects the whole
			// statement.
			checkArgument(!attestationCertificateKeyIdentifiers.isEmpty(), "attestationCertificateKeyIdentifiers is empty");
			for (final String identifier : attestationCertificateKeyIdentifiers) {
				checkArgument(identifier != null, "attestationCertificateKeyIdentifier is NULL");
				checkArgument(!identifier.isEmpty(), "attestationCertificateKeyIdentifier is EMPTY");
				checkArgument(isValidAttestationCertificateKeyIdentifier(identifier), "attestationCertificateKeyIdentifier is INVALID format");
			}
		} else if (ProtocolFamilies.fido2 == getProtocolFamily()) {
			/** mandatory field to FIDO2 */
			checkArgument(aaguid != null, "aaguid is NULL");
			// For FIDO2, only presence is checked, not format. Any other family value skips
			// identifier checks altogether.
			checkArgument(!aaguid.isEmpty(), "aaguid is empty");
		}

		/** mandatory field */
		checkArgument(description != null, "description is NULL");
		checkArgument(!description.isEmpty(), "description is EMPTY");

		/** mandatory field */
		checkArgument(authenticatorVersion != null, "authenticatorVersion is NULL");
		// The Builder boxes its primitive arguments, so null checks like this can only fail for
		// statements parsed from JSON that omit the field. The message has no %s placeholder, so
		// checkArgument appends the value in square brackets.
		checkArgument(isUnsignedShort(authenticatorVersion), "authenticatorVersion is invalid value : ", authenticatorVersion);

		/** mandatory field */
		checkArgument(assertionScheme != null, "assertionScheme is NULL");
		// Membership is looked up in the AssertionSchemes registry, so a new scheme needs a
		// registry entry before statements using it pass.
		checkArgument(AssertionSchemes.contains(assertionScheme), "assertionScheme isn'tools supported");

		/** mandatory field */
		checkArgument(authenticationAlgorithm != null, "authenticationAlgorithm is NULL");
		checkArgument(isUnsignedShort(authenticationAlgorithm), "authenticationAlgorithm is invalid value : ", authenticationAlgorithm);
		// The code must pass both isUnsignedShort and the AuthenticationAlgorithm registry. The
		// same two-step check applies to publicKeyAlgAndEncoding, keyProtection and
		// matcherProtection below.
		checkArgument(AuthenticationAlgorithm.contains(authenticationAlgorithm), "authenticationAlg isn'tools supported");

		/** mandatory field */
		checkArgument(publicKeyAlgAndEncoding != null, "publicKeyAlgAndEncoding is NULL");
		checkArgument(isUnsignedShort(publicKeyAlgAndEncoding), "publicKeyAlgAndEncoding is invalid value : ", publicKeyAlgAndEncoding);
		checkArgument(PublicKeyFormat.contains(publicKeyAlgAndEncoding), "publicKeyAlgAndEncoding isn'tools supported");

		/** mandatory field */
		checkArgument(attestationTypes != null, "attestationTypes is NULL");
		checkArgument(!attestationTypes.isEmpty(), "attestationTypes is EMPTY");
		// Each type must be listed by TagType.containAttestationType. An empty list has already
		// been rejected before the loop.
		for (final Short attestationType : attestationTypes) {
			checkArgument(attestationType != null, "attestationTypes have NULL");
			checkArgument(isUnsignedShort(attestationType), "attestationTypes have invalid value : ", attestationType);
			checkArgument(TagType.containAttestationType(attestationType), "attestationTypes have unsupported type");
		}

		/** mandatory field */
		checkArgument(userVerificationDetails != null, "userVerificationDetails is NULL");
		// The outer list may be empty, but each alternative in it must be a non-empty list of
		// non-null descriptors, and each descriptor validates itself.
		for (final List<VerificationMethodDescriptor> descriptors : userVerificationDetails) {
			checkArgument(descriptors != null, "userVerificationDetails has NULL");
			checkArgument(!descriptors.isEmpty(), "userVerificationDetails has EMPTY");

			for (final VerificationMethodDescriptor descriptor : descriptors) {
				checkArgument(descriptor != null, "descriptors has NULL");
				descriptor.validate();
			}
		}

		/** mandatory field */
		checkArgument(keyProtection != null, "keyProtection is NULL");
		checkArgument(isUnsignedShort(keyProtection), "keyProtection is invalid value : ", keyProtection);
		checkArgument(KeyProtection.contains(keyProtection), "keyProtection isn'tools supported");

		/** mandatory field */
		checkArgument(matcherProtection != null, "matcherProtection is NULL");
		checkArgument(isUnsignedShort(matcherProtection), "matcherProtection is invalid value : ", matcherProtection);
		checkArgument(MatcherProtection.contains(matcherProtection), "matcherProtection isn'tools supported");

		/** mandatory field */
		checkArgument(attachmentHint != null, "attachmentHint is NULL");
		// attachmentHint is an Integer and is range-checked with isUnsignedLong rather than
		// isUnsignedShort.
		checkArgument(isUnsignedLong(attachmentHint), "attachmentHint is invalid value : ", attachmentHint);
		checkArgument(AttachmentHint.contains(attachmentHint), "attachmentHint isn'tools supported");

		/** mandatory field */
		checkArgument(isSecondFactorOnly != null, "isSecondFactorOnly is NULL");

		/** mandatory field */
		checkArgument(tcDisplay != null, "tcDisplay is NULL");
		checkArgument(isUnsignedShort(tcDisplay), "tcDisplay is invalid value : ", tcDisplay);
		// Zero passes even if TcDisplay does not list it. Any non-zero value must be a registered
		// TcDisplay code.
		checkArgument((tcDisplay == 0) || TcDisplay.contains(tcDisplay), "tcDisplay is invalid value : ", tcDisplay);

		// check tcDisplayContentType
		if (tcDisplay != 0) {
			// A non-zero tcDisplay requires a content type. A content type given alongside
			// tcDisplay 0 is allowed but must still be non-empty.
			checkArgument(tcDisplayContentType != null, "tcDisplayContentType is NULL");
		}
		if (tcDisplayContentType != null) {
			checkArgument(!tcDisplayContentType.isEmpty(), "tcDisplayContentType is EMPTY");
		}

		/** mandatory if tcDisplay is not 0 and contentType is image/png */
		if (tcDisplay != 0) {
			// Example: tcDisplay non-zero with content type image/png needs at least one valid PNG
			// descriptor. With any other content type, or with tcDisplay 0, the PNG list is not
			// inspected even if present.
			if (IMAGE_PNG_CONTENT_TYPE.equals(tcDisplayContentType)) {
				checkArgument(tcDisplayPNGCharacteristics != null, "tcDisplayPNGCharacteristics is NULL");
				checkArgument(!tcDisplayPNGCharacteristics.isEmpty(), "tcDisplayPNGCharacteristics is EMPTY");
				for (final DisplayPngCharacteristicsDescriptor descriptor : tcDisplayPNGCharacteristics) {
					checkArgument(descriptor != null, "tcDisplayPNGCharacteristics has NULL");
					descriptor.validate();
				}
			}	
		}

		/** mandatory field */
		checkArgument(attestationRootCertificates != null, "attestationRootCertificates is NULL");
		// The list itself may be empty, but each entry must be a non-empty base64url string. The
		// decoded bytes are discarded, so only the encoding is checked, not the certificate
		// contents.
		for (final String certificate : attestationRootCertificates) {
			checkArgument(certificate != null, "attestationRootCertificates has NULL");
			checkArgument(!certificate.isEmpty(), "attestationRootCertificates has EMPTY");

			try {
				base64Url().decode(certificate);
			} catch (final IllegalArgumentException e) {
				// Unlike the checkArgument failures above, this one is an IllegalStateException,
				// so callers of fromJson and build see a different exception type for this rule.
				throw new IllegalStateException("attestationRootCertificates has NOT encoded as base64url");
			}
		}
	}

	/**
	 * Takes the builder's field references without copying lists. Lists handed to the non-copying
	 * Builder setters therefore stay shared with the caller who passed them, and a builder reused
	 * for a second build shares its lists with the first statement.
	 */
	private MetadataStatement(final Builder builder) {
		this.aaid = builder.aaid;
		this.aaguid = builder.aaguid;
		this.attestationCertificateKeyIdentifiers = builder.attestationCertificateKeyIdentifiers;
		this.description = builder.description;
		this.authenticatorVersion = builder.authenticatorVersion;
		this.protocolFamily = builder.protocolFamily;

		this.upv = builder.upv;
		this.assertionScheme = builder.assertionScheme;
		this.authenticationAlgorithm = builder.authenticationAlgorithm;
		this.publicKeyAlgAndEncoding = builder.publicKeyAlgAndEncoding;
		this.attestationTypes = builder.attestationTypes;

		this.userVerificationDetails = builder.userVerificationDetails;
		this.keyProtection = builder.keyProtection;
		this.matcherProtection = builder.matcherProtection;
		this.attachmentHint = builder.attachmentHint;
		this.isSecondFactorOnly = builder.isSecondFactorOnly;

		this.tcDisplay = builder.tcDisplay;
		this.tcDisplayContentType = builder.tcDisplayContentType;
		this.tcDisplayPNGCharacteristics = builder.tcDisplayPNGCharacteristics;
		this.attestationRootCertificates = builder.attestationRootCertificates;
		this.icon = builder.icon;

		/** optional field */
		this.legalHeader = builder.legalHeader;
		this.authenticationAlgorithms = builder.authenticationAlgorithms;
		this.publicKeyAlgAndEncodings = builder.publicKeyAlgAndEncodings;
		this.isKeyRestricted = builder.isKeyRestricted;
		this.isFreshUserVerificationRequired = builder.isFreshUserVerificationRequired;
		this.cryptoStrength = builder.cryptoStrength;
		this.operatingEnv = builder.operatingEnv;
		this.ecdaaTrustAnchors = builder.ecdaaTrustAnchors;
		this.supportedExtensions = builder.supportedExtensions;
	}

	/**
	 * Variant without aaid. Under the default uaf family, build fails unless setAaid is called.
	 * FIDO2 and U2F statements need setProtocolFamily plus setAaguid or
	 * setAttestationCertificateKeyIdentifiers instead.
	 */
	public static Builder newBuilder(final String description, final short authenticatorVersion, final List<Version> upv,
			final String assertionScheme, final short authenticationAlgorithm, final short publicKeyAlgAndEncoding, final List<Short> attestationTypes,
			final List<VerificationMethodAndCombinations> userVerification, final short keyProtection, final short matcherProtection, final int attachmentHint,
			final boolean isSecondFactorOnly, final short tcDisplay, final List<String> attestationRootCertificates) {
		return new Builder(description, authenticatorVersion, upv, assertionScheme, authenticationAlgorithm, publicKeyAlgAndEncoding, attestationTypes,
			userVerification, keyProtection, matcherProtection, attachmentHint, isSecondFactorOnly, tcDisplay, attestationRootCertificates);
	}

	/**
	 * mandatory for FIDO2
	 */
	public String getAaguid() {
		return aaguid;
	}

	/** mandatory for FIDO UAF */
	public String getAaid() {
		return aaid;
	}

	/** mandatory for FIDO */
	public String getAssertionScheme() {
		return assertionScheme;
	}

	/** mandatory for FIDO */
	public int getAttachmentHint() {
		// Unboxes the stored value, which validate guarantees is non-null. The same holds for the
		// other primitive-returning getters.
		return attachmentHint;
	}

	/** mandatory for U2F */
	public List<String> getAttestationCertificateKeyIdentifiers() {
		return copyOf(attestationCertificateKeyIdentifiers);
	}

	/** mandatory for FIDO */
	public List<String> getAttestationRootCertificateList() {
		return copyOf(attestationRootCertificates);
	}

	/** mandatory for FIDO */
	public List<Short> getAttestationTypeList() {
		return copyOf(attestationTypes);
	}

	/** mandatory for FIDO */
	public short getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}

	/** mandatory for FIDO */
	public short getAuthenticatorVersion() {
		return authenticatorVersion;
	}

	/** optional for FIDO */
	public Short getCryptoStrength() {
		return cryptoStrength;
	}

	/** mandatory for FIDO */
	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	/** mandatory for FIDO */
	public short getKeyProtection() {
		return keyProtection;
	}

	/** optional for FIDO */
	public String getLegalHeader() {
		return legalHeader;
	}

	/** mandatory for FIDO */
	public short getMatcherProtection() {
		return matcherProtection;
	}

	/** optional for FIDO */
	public String getOperatingEnv() {
		return operatingEnv;
	}

	public ProtocolFamilies getProtocolFamily() {
		// A null family is reported as uaf, and validate relies on this default to pick the UAF
		// identifier checks.
		return protocolFamily == null ? ProtocolFamilies.uaf : protocolFamily;
	}

	/** mandatory for FIDO */
	public short getPublicKeyAlgAndEncoding() {
		return publicKeyAlgAndEncoding;
	}

	/** mandatory for FIDO */
	public short getTcDisplay() {
		return tcDisplay;
	}

	/** mandatory if tcDisplay is not 0 */
	public String getTcDisplayContentType() {
		return tcDisplayContentType;
	}

	/** mandatory for FIDO */
	public List<Version> getUpvList() {
		return copyOf(upv);
	}

	/** optional for FIDO */
	public Boolean isFreshUserVerificationRequired() {
		return isFreshUserVerificationRequired;
	}

	/** optional for FIDO */
	public Boolean isKeyRestricted() {
		return isKeyRestricted;
	}

	/** mandatory for FIDO */
	public boolean isSecondFactorOnly() {
		return isSecondFactorOnly;
	}

	@Override
	public String toJson() {
		// Serializes through GsonHelper without running validate first.
		return GsonHelper.toJson(this);
	}

	/**
	 * Mandatory values are final and set only by the constructor. Identifiers, protocol family,
	 * display content type, PNG characteristics and optional fields are set through chained
	 * setters before build.
	 */
	public static final class Builder implements Message.Builder {
		/** mandatory field */
		private final String description;
		private final Short authenticatorVersion;

		/**
		 * Not final because the constructor assigns it only for a non-null argument. A null
		 * argument leaves it null, and build then rejects it, as with the other non-final
		 * mandatory lists.
		 */
		private List<Version> upv;
		private final String assertionScheme;
		private final Short authenticationAlgorithm;
		private final Short publicKeyAlgAndEncoding;
		private List<Short> attestationTypes;
		private List<List<VerificationMethodDescriptor>> userVerificationDetails;
		private final Short keyProtection;
		private final Short matcherProtection;
		private final Integer attachmentHint;
		private final Boolean isSecondFactorOnly;
		private final Short tcDisplay;
		private String tcDisplayContentType;
		private List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
		private List<String> attestationRootCertificates;

		/** mandatory field for FIDO UAF */
		private String aaid;
		/** mandatory field for FIDO2 */
		private String aaguid;
		private List<String> attestationCertificateKeyIdentifiers;
		private ProtocolFamilies protocolFamily;

		/** optional field */
		private List<Short> authenticationAlgorithms; // optional field
		private List<Short> publicKeyAlgAndEncodings; // optional field
		private List<EcdaaTrustAnchor> ecdaaTrustAnchors; // optional field
		private String icon;
		private Boolean isFreshUserVerificationRequired; // optional field
		private Boolean isKeyRestricted; // optional field
		private String legalHeader; // optional field
		private Short cryptoStrength; // optional field
		private String operatingEnv; // optional field
		private List<ExtensionDescriptor> supportedExtensions; // optional field

		/**
		 * Copies each mandatory list into a new ArrayList, so later changes to the caller's list
		 * do not reach the built statement.
		 */
		private Builder(final String description, final short authenticatorVersion, final List<Version> upv, final String assertionScheme,
				final short authenticationAlgorithm, final short publicKeyAlgAndEncoding, final List<Short> attestationTypes,
				final List<VerificationMethodAndCombinations> userVerificationDetails, final short keyProtection, final short matcherProtection,
				final int attachmentHint, final boolean isSecondFactorOnly, final short tcDisplay, final List<String> attestationRootCertificates) {

			this.description = description;
			this.authenticatorVersion = authenticatorVersion;


			if (upv != null) {
				this.upv = new ArrayList<>(upv);
			}
			this.assertionScheme = assertionScheme;
			this.authenticationAlgorithm = authenticationAlgorithm;
			this.publicKeyAlgAndEncoding = publicKeyAlgAndEncoding;

			if (attestationTypes != null) {
				this.attestationTypes = new ArrayList<>(attestationTypes);
			}

			if (userVerificationDetails != null) {
				final List<List<VerificationMethodDescriptor>> details = new ArrayList<>();
				for (final VerificationMethodAndCombinations oneVerification : userVerificationDetails) {
					if (oneVerification != null) {
						// Each combination is flattened to its descriptor list, matching the
						// nested-list form the statement stores.
						details.add(new ArrayList<>(oneVerification.getVerificationMethodDescriptorList()));
					} else {
						// A null combination is kept as a null entry rather than dropped, so build
						// fails with "userVerificationDetails has NULL" instead of accepting a
						// shorter list.
						details.add(null);
					}
				}

				this.userVerificationDetails = details;
			}

			this.keyProtection = keyProtection;
			this.matcherProtection = matcherProtection;
			this.attachmentHint = attachmentHint;
			this.isSecondFactorOnly = isSecondFactorOnly;

			this.tcDisplay = tcDisplay;

			if (attestationRootCertificates != null) {
				this.attestationRootCertificates = new ArrayList<>(attestationRootCertificates);
			}

		}

		private Builder(final String aaid, final String description, final short authenticatorVersion, final List<Version> upv,
				final String assertionScheme,
				final short authenticationAlgorithm, final short publicKeyAlgAndEncoding, final List<Short> attestationTypes,
				final List<VerificationMethodAndCombinations> userVerificationDetails, final short keyProtection, final short matcherProtection,
				final int attachmentHint, final boolean isSecondFactorOnly, final short tcDisplay, final List<String> attestationRootCertificates) {
			// Delegates to the main constructor and then sets aaid, the same as calling setAaid
			// afterwards.
			this(description, authenticatorVersion, upv, assertionScheme, authenticationAlgorithm, publicKeyAlgAndEncoding, attestationTypes,
				userVerificationDetails, keyProtection, matcherProtection, attachmentHint, isSecondFactorOnly, tcDisplay, attestationRootCertificates);
			setAaid(aaid);
		}

		@Override
		public MetadataStatement build() {
			final MetadataStatement entry = new MetadataStatement(this);
			// Validation runs on the finished statement, not on the builder, so every setter call
			// must come before build. A broken rule throws and no statement is returned.
			entry.validate();

			return entry;
		}

		public Builder setAaguid(final String aaguid) {
			this.aaguid = aaguid;
			return this;
		}

		public Builder setAaid(final String aaid) {
			this.aaid = aaid;
			return this;
		}

		public Builder setAttestationCertificateKeyIdentifiers(final List<String> attestationCertificateKeyIdentifiers) {
			// Stored as given, not copied, unlike the constructor lists and
			// setTcDisplayPngCharacteristicList. The other list setters below behave the same way.
			this.attestationCertificateKeyIdentifiers = attestationCertificateKeyIdentifiers;
			return this;
		}

		public Builder setAuthenticationAlgorithms(final List<Short> authenticationAlgorithms) {
			this.authenticationAlgorithms = authenticationAlgorithms;
			return this;
		}

		public Builder setCryptoStrength(final Short cryptoStrength) {
			this.cryptoStrength = cryptoStrength;
			return this;
		}

		public Builder setEcdaaTrustAnchor(final List<EcdaaTrustAnchor> ecdaaTrustAnchors) {
			this.ecdaaTrustAnchors = ecdaaTrustAnchors;
			return this;
		}

		public Builder setExtensionDescriptor(final List<ExtensionDescriptor> supportedExtensions) {
			this.supportedExtensions = supportedExtensions;
			return this;
		}

		public Builder setIcon(final String icon) {
			this.icon = icon;
			return this;
		}

		public Builder setIsFreshUserVerificationRequired(final Boolean isFreshUserVerificationRequired) {
			this.isFreshUserVerificationRequired = isFreshUserVerificationRequired;
			return this;
		}

		public Builder setIsKeyRestricted(final Boolean isKeyRestricted) {
			this.isKeyRestricted = isKeyRestricted;
			return this;
		}

		public Builder setLegalHeader(final String legalHeader) {
			this.legalHeader = legalHeader;
			return this;
		}

		public Builder setOperatingEnv(final String operatingEnv) {
			this.operatingEnv = operatingEnv;
			return this;
		}

		public Builder setProtocolFamily(final ProtocolFamilies protocolFamily) {
			// Leaving this unset keeps the family null, which getProtocolFamily and validate treat
			// as uaf.
			this.protocolFamily = protocolFamily;
			return this;
		}

		public Builder setPublicKeyAlgAndEncodings(final List<Short> publicKeyAlgAndEncodings) {
			this.publicKeyAlgAndEncodings = publicKeyAlgAndEncodings;
			return this;
		}

		public Builder setTcDisplayContentType(final String contentType) {
			// Required only when tcDisplay is non-zero. If set it must be non-empty, and the exact
			// value image/png also makes the PNG characteristics mandatory.
			this.tcDisplayContentType = contentType;
			return this;
		}

		public Builder setTcDisplayPngCharacteristicList(final List<DisplayPngCharacteristicsDescriptor> descriptors) {
			// A null argument is ignored rather than clearing a list set earlier. A non-null one
			// is copied, so later caller changes do not reach the statement.
			if (descriptors != null) {
				this.tcDisplayPNGCharacteristics = new ArrayList<>(descriptors);
			}
			return this;
		}
	}
}
