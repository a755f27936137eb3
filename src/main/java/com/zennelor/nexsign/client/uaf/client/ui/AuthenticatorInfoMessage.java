/*
 * Turns a set of authenticator infos into one display entry (title, description and an optional
 * PNG data-URL icon) and carries it as JSON to the selection screen. The constructor fills gaps in
 * the first info from the registry and folds any further infos into the same entry. fromJson
 * restores an instance with Gson, then calls validate. getBitmapIcon turns the icon string back
 * into a bitmap for the list row.
 */
package com.zennelor.nexsign.client.uaf.client.ui;

import com.google.common.io.BaseEncoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.zennelor.nexsign.client.uaf.client.keystore.AuthenticatorRegistry;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Message;

import java.util.Iterator;
import java.util.Set;

import com.google.common.base.Preconditions;

public class AuthenticatorInfoMessage implements Message {
    private static final String TAG = "AuthenticatorInfoMessage";
    private static final String DATA_URL_SCHEME_ICON = "data:image/png;base64,";
    private final String mTitle;
    private final String mDescription;
    private final String mIcon; //base64 png image. starting with "data:image/png;base64,"

    /**
     * With an empty set every field stays null and no check runs, so such an instance fails
     * validate if it is serialized and parsed back.
     */
    public AuthenticatorInfoMessage(Set<AuthenticatorInfo> authenticatorInfos) {
        AuthenticatorInfo authenticatorInfo = null;
        Iterator<AuthenticatorInfo> iter = authenticatorInfos.iterator();

        if(iter.hasNext()) {
            authenticatorInfo = iter.next();
        }

        if(authenticatorInfo == null) {
            String msg = "AuthenticatorInfo is null";
            Log.w(TAG, msg);
            mTitle = null;
            mDescription = null;
            mIcon = null;
            return;
        }

        AuthenticatorRegistry authenticatorRegistry = AuthenticatorRegistry.getInstance();
        // Fallbacks apply to the first info only: a missing title or description becomes text the
        // registry derives from the info, and a missing icon becomes the registry's default icon.
        String title = authenticatorInfo.getTitle() != null ? authenticatorInfo.getTitle() :
                AuthenticatorRegistry.describeUserVerification(authenticatorInfo);
        String desc = authenticatorInfo.getDescription() != null ? authenticatorInfo.getDescription() :
                AuthenticatorRegistry.describeSecureDisplay(authenticatorInfo);
        String icon = authenticatorInfo.getIcon() != null ? authenticatorInfo.getIcon() :
                authenticatorRegistry.getDefaultIcon();

        // Example: infos A (title "Finger", description "FP") then B (title "PIN", description
        // "Code") give the title "Finger + PIN" and the description "FP\nPIN: Code"; the order is
        // whatever the set's iterator yields.
        while(iter.hasNext()) {
            // Appends others
            authenticatorInfo = iter.next();

            String subTitle = authenticatorInfo.getTitle();
            title = new StringBuffer(title).append(" + ").append(subTitle).toString();
            desc = new StringBuffer(desc).append("\n").append(subTitle).append(": ").append(authenticatorInfo.getDescription()).toString();

            // Icon field is used only first item.
            icon = null;
        }

        mTitle = title;
        mDescription = desc;
        mIcon = icon;
        Preconditions.checkState(mTitle != null, "mTitle is NULL");
        Preconditions.checkState(mDescription != null, "mDescription is NULL");

        // no validation for icon
    }

    /**
     * Gson sets the fields by reflection without running the constructor, with mTitle,
     * mDescription and mIcon as the JSON keys, so validate is what enforces a non-null title and
     * description here; parse errors come out as IllegalArgumentException.
     */
    public static AuthenticatorInfoMessage fromJson(String json) {

        AuthenticatorInfoMessage message;
        boolean gem;
        try {
            Gson gson = new Gson();
            message = gson.fromJson(json, AuthenticatorInfoMessage.class);
            gem = message != null;
        } catch (Exception e) {
            Log.d(TAG, "Occured exception", e);
            throw new IllegalArgumentException(e);
        }
        // Gson returns null for null or empty input, and that case ends here as an
        // IllegalArgumentException.
        Preconditions.checkArgument(gem, "gson.fromJson() return NULL");
        message.validate();
        return message;
    }

    /**
     * Shortens long values for logging: a 40-character icon string with maxLength 30 becomes its
     * first 30 characters plus " ...", while null, empty or short values come back unchanged.
     */
    private String toSummaryMessage(String value, int maxLength) {
        if(value == null || value.isEmpty() || maxLength >= value.length()) {
            return value;
        }

        return value.substring(0,maxLength) + " ...";
    }

    /**
     * Returns null when the icon is missing, lacks the PNG data-URL prefix or is not valid Base64;
     * BitmapFactory also yields null for bytes it cannot decode.
     */
    public Bitmap getBitmapIcon() {
        if(mIcon == null || !mIcon.startsWith(DATA_URL_SCHEME_ICON)) {
            Log.d(TAG, "The mIcon string is invalid(mIcon=" + mIcon + ")");
            return null;
        }

        try {
            byte[] imageBytes = BaseEncoding.base64().decode(mIcon.substring(DATA_URL_SCHEME_ICON.length()));
            return BitmapFactory.decodeByteArray(imageBytes,0, imageBytes.length);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "BaseEncoding.base64().decode(mIcon) is failed.", e);
        }
        return null;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return "AuthenticatorInfoMessage{" +
                "mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mIcon='" + toSummaryMessage(mIcon, 30) + '\'' +
                '}';
    }

    @Override
    public void validate() {
        Preconditions.checkState(mTitle != null, "mTitle is NULL");
        Preconditions.checkState(mDescription != null, "mDescription is NULL");

        // no validation for icon
    }
}
