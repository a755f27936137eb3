/*
 * Carries a UAF protocol message as raw JSON text, with an optional extra payload. fromJson and
 * build() both end in validate(), which only requires non-empty text. getOperationType parses the
 * text on demand, reads header.op from the first message in the array, and reports any structural
 * problem as IllegalArgumentException.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

public class UafMessage implements Message {

    // mandatory fields
    private final String uafProtocolMessage;

    // optional fields
    private final Object additionalData;

    public static UafMessage fromJson(String json) {
        final boolean IS_VALID_FROM_GSON;
        UafMessage parsed;
        try {
            parsed = GsonHelper.fromJson(json, UafMessage.class);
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

        UafMessage message = parsed;
        message.validate();
        return message;
    }

    /**
     * For example, [{"header":{"op":"Reg"}}] returns "Reg", while [] or an object without header
     * ends in IllegalArgumentException with the message "Invalid uafProtocolMessage format".
     */
    public String getOperationType() throws IllegalArgumentException {
        try {
            JsonParser parser = new JsonParser();
            // When the text is valid JSON but not an array, getAsJsonArray throws
            // IllegalStateException, which the catch below converts.
            JsonArray messageArray = parser.parse(uafProtocolMessage).getAsJsonArray();

            if (messageArray.size() == 0 ){
                throw new IllegalArgumentException("uafProtocolMessage array is emptied");
            }

            // Only the first element is examined. getAsJsonObject throws IllegalStateException if
            // that element is not an object.
            JsonObject messageObject = messageArray.get(0).getAsJsonObject();

            if(!messageObject.has("header"))
                throw new IllegalArgumentException("uafProtocolMessage doesn'tools contain 'header'");
            JsonObject headerObject = messageObject.getAsJsonObject("header");

            if(!headerObject.has("op"))
                throw new IllegalArgumentException("uafProtocolMessage doesn'tools contain 'header.op'");
            // The op of the first message alone decides the result, even if later elements carry
            // different operations.
            return headerObject.get("op").getAsString();

        } catch (JsonIOException | IllegalStateException | IllegalArgumentException | JsonSyntaxException e) {
            // The IllegalArgumentExceptions thrown above are caught here too, so every failure
            // reaches callers with this message and the specific reason as cause.
            throw new IllegalArgumentException("Invalid uafProtocolMessage format", e);
        }
    }

    @Override
    public void validate() {
        Preconditions.checkState(uafProtocolMessage != null, "uafProtocolMessage is NULL");
        // Only presence and length are checked. Malformed JSON passes here and surfaces later from
        // getOperationType.
        Preconditions.checkState(!uafProtocolMessage.isEmpty(), "uafProtocolMessage is EMPTY");
    }

    // builder's constructor
    private UafMessage(Builder builder) {
        this.uafProtocolMessage = builder.uafProtocolMessage;
        this.additionalData = builder.additionalData;
    }

    public static Builder newBuilder(String uafProtocolMessage) {
        return new Builder(uafProtocolMessage);
    }

    public static final class Builder implements Message.Builder {

        //mandatory fields
        private final String uafProtocolMessage;

        //optional fields
        private Object additionalData;

        //constructor
        private Builder(String uafProtocolMessage) {
            this.uafProtocolMessage = uafProtocolMessage;
        }

        public Builder setAdditionalData(Object additionalData) {
            // Optional and chainable. It may be called several times before build(), and the last
            // value wins.
            this.additionalData = additionalData;
            return this;
        }

        @Override
        public UafMessage build() {
            UafMessage message = new UafMessage(this);
            message.validate();
            return message;
        }
    }

    public Object getAdditionalData() {
        return additionalData;
    }

    public String getUafProtocolMessage() {
        return uafProtocolMessage;
    }

    @Override
    public String toJson() {
        // Serializes both fields of the wrapper, so the protocol message appears as an escaped
        // JSON string inside the output.
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "UafMessage{" +
                "uafProtocolMessage='" + uafProtocolMessage + '\'' +
                ", additionalData=" + additionalData +
                '}';
    }
}
