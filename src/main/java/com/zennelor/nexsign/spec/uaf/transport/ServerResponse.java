/*
 * Models the UAF ServerResponse message and checks its fields. An instance comes from one of two
 * paths: the Builder, where the status code is fixed at creation, optional fields are set by
 * chained setters, and then build is called; or fromJson. Both paths run validate before
 * returning. Status codes are checked against the registry in UafStatusCode, and each Token in
 * additionalTokens runs its own validate. The token list is handed out only as an immutable copy.
 */
package com.zennelor.nexsign.spec.uaf.transport;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

/**
 * This class implements UAF ServerResponse object.
 */
public class ServerResponse
    implements Message
{
    /**
     * Builder for {@link ServerResponse}.
     */
    public static final class Builder
        implements Message.Builder
    {
        /**
         * Boxed so it can go straight into the ServerResponse field; on this path it cannot be
         * null, because the constructor takes a primitive int.
         */
        private final Integer mStatusCode;

        private List<Token> mAdditionalTokens;
        private String mDescription;
        private Integer mDetailedStatusCode;
        private String mDetailedStatusMessage;
        private String mLocation;
        private String mNewUafRequest;
        private String mPostData;

        private Builder(int statusCode)
        {
            mStatusCode = statusCode;
        }

        @Override
        public ServerResponse build()
        {
            ServerResponse o = new ServerResponse(this);
            // Runs the same checks as fromJson, so bad builder state surfaces here as
            // IllegalStateException instead of producing an object, for example an unregistered
            // code such as 1201 or an empty description.
            o.validate();
            return o;
        }

        public Builder setAdditionalTokenList(List<Token> additionalTokenList)
        {
            // A null argument is ignored rather than clearing an earlier list. The copy keeps
            // later changes to the caller's list out of the built object. An empty list is
            // accepted here but rejected by validate at build time.
            if (additionalTokenList != null) {
                mAdditionalTokens = new ArrayList<Token>(additionalTokenList);
            }
            return this;
        }

        public Builder setDescription(String description)
        {
            mDescription = description;
            return this;
        }

        public Builder setDetailedStatusCode(Integer code)
        {
            mDetailedStatusCode = code;
            return this;
        }

        public Builder setDetailedStatusMessage(String message)
        {
            mDetailedStatusMessage = message;
            return this;
        }

        public Builder setLocation(String location)
        {
            mLocation = location;
            return this;
        }

        public Builder setNewUAFRequest(String newUafRequest)
        {
            mNewUafRequest = newUafRequest;
            return this;
        }

        public Builder setPostData(String postData)
        {
            mPostData = postData;
            return this;
        }
    }

    /**
     * statusCode
     * <p>
     * REQUIRED
     */
    private final Integer statusCode;

    /**
     * description
     * <p>
     * OPTIONAL
     */
    private final String description;

    /**
     * additionalTokens
     * <p>
     * OPTIONAL
     */
    private final List<Token> additionalTokens;

    /**
     * location
     * <p>
     * OPTIONAL
     */
    private final String location;

    /**
     * postData
     * <p>
     * OPTIONAL
     */
    private final String postData;

    /**
     * newUAFRequest
     * <p>
     * OPTIONAL
     */
    private final String newUAFRequest;

    /**
     * detailedStatusCode
     * <p>
     * OPTIONAL
     */
    private final Integer detailedStatusCode;

    /**
     * detailedStatusMessage
     * <p>
     * OPTIONAL
     */
    private final String detailedStatusMessage;

    /**
     * Deserialize JSON string and create {@link ServerResponse} object.
     *
     * @param json
     *            JSON string
     * @return {@link ServerResponse} object
     * @throws IllegalArgumentException
     *             the string is not valid JSON ServerResponse string.
     */
    public static ServerResponse fromJson(String json)
    {
        ServerResponse o;
        try {
            // Nothing here checks the parsed values; that is left to validate below, while the
            // four catches turn parsing failures into IllegalArgumentException.
            o = GsonHelper.fromJson(json, ServerResponse.class);
        }
        catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        }
        catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        }
        catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // We checked null here.
        Preconditions.checkArgument(o != null, "gson.fromJson() return NULL");
        // JSON that parses but fails validate throws IllegalStateException here rather than
        // IllegalArgumentException, for example statusCode 1201 or no statusCode at all.
        o.validate();
        return o;
    }

    /**
     * Get list of additional tokens.
     *
     * @return list of tokens, {@code null} if not set.
     */
    public List<Token> getAdditionalTokenList()
    {
        if (additionalTokens == null) {
            return null;
        }
        // Null is passed through above to keep "not set" distinct from a list. The copy stops
        // callers from changing this object's list. copyOf would reject null elements, but
        // validate has already excluded them.
        return ImmutableList.copyOf(additionalTokens);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("ServerResponse{");
        // Prints the registered name, so 1200 shows as statusCode=OK; an unregistered or null code
        // prints as an empty string.
        sb.append("statusCode=").append(UafStatusCode.stringValueOf(statusCode));
        sb.append(", description='").append(description).append('\'');
        sb.append(", additionalTokens=").append(additionalTokens);
        sb.append(", location='").append(location).append('\'');
        sb.append(", postData='").append(postData).append('\'');
        sb.append(", newUAFRequest='").append(newUAFRequest).append('\'');
        sb.append(", detailedStatusCode='").append(detailedStatusCode).append('\'');
        sb.append(", detailedStatusMessage='").append(detailedStatusMessage).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void validate()
    {
        Preconditions.checkState(statusCode != null, "statusCode is NULL");
        // A code counts as valid only if it was put into the map inside UafStatusCode, not merely
        // declared as a constant there.
        Preconditions.checkState(UafStatusCode.contains(statusCode), "statusCode is invalid(" + statusCode + ").");

        // Optional strings may be null, meaning not sent, but a present zero-length value fails.
        if (description != null) {
            Preconditions.checkState(!description.isEmpty(), "description is EMPTY");
        }

        if (additionalTokens != null) {
            Preconditions.checkState(!additionalTokens.isEmpty(), "additionalTokens is EMPTY");

            // One null or invalid Token fails the whole response.
            for (Token t : additionalTokens) {
                Preconditions.checkState(t != null, "additionalTokens has NULL");
                t.validate();
            }
        }

        if (location != null) {
            Preconditions.checkState(!location.isEmpty(), "location is EMPTY");
        }

        if (postData != null) {
            Preconditions.checkState(!postData.isEmpty(), "postData is EMPTY");
        }

        // Last check; detailedStatusCode and detailedStatusMessage accept any value, including
        // null.
        if (newUAFRequest != null) {
            Preconditions.checkState(!newUAFRequest.isEmpty(), "newUAFRequest is EMPTY");
        }
    }

    private ServerResponse(Builder builder)
    {
        statusCode = builder.mStatusCode;

        description = builder.mDescription;
        // The list is taken by reference. The builder's setter only ever assigns a new copy, so
        // later setter calls do not reach an already built object.
        additionalTokens = builder.mAdditionalTokens;
        location = builder.mLocation;
        postData = builder.mPostData;
        newUAFRequest = builder.mNewUafRequest;
        detailedStatusCode = builder.mDetailedStatusCode;
        detailedStatusMessage = builder.mDetailedStatusMessage;
    }

    /**
     * Create {@link Builder}.
     *
     * @param statusCode
     *            status code
     * @return {@link Builder} object
     */
    public static Builder newBuilder(int statusCode)
    {
        return new Builder(statusCode);
    }

    /**
     * Get description.
     *
     * @return description string.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Get location.
     *
     * @return location string.
     */
    public String getLocation()
    {
        return location;
    }

    /**
     * Get new UAF request.
     *
     * @return new UAF request string.
     */
    public String getNewUafRequest()
    {
        return newUAFRequest;
    }

    /**
     * Get post data.
     *
     * @return POST data string.
     */
    public String getPostData()
    {
        return postData;
    }

    /**
     * Get status code.
     *
     * @return status code integer.
     */
    public int getStatusCode()
    {
        // Unboxes the field; validate has ensured it is non-null for instances from build or
        // fromJson.
        return statusCode;
    }

    @Override
    public String toJson()
    {
        // Serialises the fields through Gson, so renaming a field can change the JSON keys.
        return GsonHelper.getGson().toJson(this);
    }
}
