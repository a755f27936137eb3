/*
 * Describes one version entry of a trusted facet list: a Version and the facet identifiers allowed
 * under it. fromJson turns Gson failures into IllegalArgumentException and validates the result.
 * The builder copies the id list and validates in build(). Validation delegates to Version's own
 * check, then requires a non-empty list of non-empty ids that TypeValidator.isValidTrustedFacetId
 * accepts.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

public class TrustedFacets implements Message {

    // mandatory fields
    private final Version version;
    /**
     * Each entry must pass TypeValidator.isValidTrustedFacetId during validate().
     */
    private final List<String> ids; // representation of TrustFacetID

    public static TrustedFacets fromJson(String json) {
        final boolean IS_VALID_FROM_GSON;
        TrustedFacets parsed;
        try {
            parsed = GsonHelper.fromJson(json, TrustedFacets.class);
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

        TrustedFacets message = parsed;
        message.validate();
        return message;
    }

    public List<String> getIdList() {
        // A null field yields null here rather than the exception ImmutableList.copyOf would
        // throw.
        return (this.ids == null) ? null : ImmutableList.copyOf(this.ids);
    }

    @Override
    public void validate() {
        Preconditions.checkState(version != null, "version is null");
        // The version is checked before any id, so a bad version is reported even when the ids are
        // also bad.
        version.validate();

        Preconditions.checkState(ids != null, "ids is null");
        Preconditions.checkState(!ids.isEmpty(), "ids is EMPTY");

        // Ids are checked in order, and the first failure ends validation. For example, a list
        // starting with "" fails with "ids has EMPTY" before the format check runs.
        for (String id : ids) {
            Preconditions.checkState(id != null, "ids has null");
            Preconditions.checkState(!id.isEmpty(), "ids has EMPTY");
            Preconditions.checkState(TypeValidator.isValidTrustedFacetId(id),
                                     "id is not valid TrustedFacetId");
        }
    }

    // builder's constructor
    private TrustedFacets(Builder builder) {
        this.version = builder.version;
        this.ids = builder.ids;
    }

    public static Builder newBuilder(Version version, List<String> ids) {
        return new Builder(version, ids);
    }

    public static final class Builder implements Message.Builder {

        // mandatory fields
        private final Version version;
        private List<String> ids;

        // constructor
        private Builder(Version version, List<String> ids) {
            this.version = version;

            // A null list stays null, and build() then fails with "ids is null". Otherwise the
            // copy detaches the facets from the caller's list.
            if (ids != null) {
                this.ids = new ArrayList<>(ids);
            }
        }

        @Override
        public TrustedFacets build() {
            TrustedFacets message = new TrustedFacets(this);
            message.validate();
            return message;
        }
    }

    public Version getVersion() {
        return version;
    }

    @Override
    public String toJson() {
        // Serializes the object itself, so the output carries the version and ids fields that
        // fromJson reads back.
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "TrustedApps{" +
                "version=" + version +
                ", ids=" + ids +
                '}';
    }
}
