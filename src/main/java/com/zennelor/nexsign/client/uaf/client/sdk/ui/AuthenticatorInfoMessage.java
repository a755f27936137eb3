package com.zennelor.nexsign.client.uaf.client.sdk.ui;

import com.google.common.io.BaseEncoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Message;

import java.util.Iterator;
import java.util.Set;

import com.google.common.base.Preconditions;

/**
 * Data container class for Authenticator Information.
 */
public class AuthenticatorInfoMessage implements Message {
    
    private static final String TAG = AuthenticatorInfoMessage.class.getSimpleName();

    private static final String DATA_URL_SCHEME_ICON = "data:image/png;base64,";

    private final String mTitle;
    private final String mDescription;
    private final String mIcon;
    
    private final String mAaID;
    private final Integer mUserVerification;

    /**
     * Constructor
     * 
     * @param authenticatorInfoSet
     *            The data container of {@link com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo}
     * @throws NullPointerException
     *             if authenticatorInfoSet is null.
     */
    public AuthenticatorInfoMessage(Set<AuthenticatorInfo> authenticatorInfoSet) {
        /* 
         * Titles and descriptions of all authenticators are combined;
         * the icon is kept only when there is a single authenticator.
         */
        Iterator<AuthenticatorInfo> iterator = authenticatorInfoSet.iterator();
        // An empty set yields null first element; a null set throws NullPointerException from
        // iterator().
        AuthenticatorInfo firstAuthenticatorInfo = (iterator.hasNext() ? iterator.next() : null);

        // Empty input builds an object with null title and description, skipping the checks below,
        // so validate() would throw on it.
        if (firstAuthenticatorInfo == null) {
            Log.w(TAG, "AuthenticatorInfo is null");
            mTitle = null;
            mDescription = null;
            mIcon = null;
            mAaID = null;
            mUserVerification = 0;
            
            return;
        }

        // Locals shadow the final fields so they can be rebuilt in the loop and assigned to the
        // fields once.
        String mTitle = firstAuthenticatorInfo.getTitle();
        String mDescription = firstAuthenticatorInfo.getDescription();
        String mIcon = firstAuthenticatorInfo.getIcon();
        
        String mAaid = firstAuthenticatorInfo.getAaid();
        Integer mUserVerification = firstAuthenticatorInfo.getUserVerification();
        
        while(iterator.hasNext()) {
            AuthenticatorInfo authenticatorInfo = iterator.next();
            String title = authenticatorInfo.getTitle();
            // Titles are joined with " + ", e.g. A, B, C gives "A + B + C".
            mTitle = new StringBuffer(mTitle).append(" + ") // => A + B + C
                                             .append(title)
                                             .toString();
            // Each later description line is prefixed with its own title, e.g. "descA\nB: descB";
            // the first keeps no prefix.
            mDescription = new StringBuffer(mDescription).append("\n") // => A\nB\nC
                                                         .append(title)
                                                         .append(": ")
                                                         .append(authenticatorInfo.getDescription())
                                                         .toString();
            // One icon cannot stand for several authenticators, so any second element drops it.
            mIcon = null;
        }
        
        this.mTitle = mTitle;
        this.mDescription = mDescription;
        this.mIcon = mIcon;
        
        // AAID and user verification come from the first authenticator only.
        this.mAaID = mAaid;
        this.mUserVerification = mUserVerification;
        
        // Runs after assignment so a null title or description from the first element fails
        // construction.
        Preconditions.checkState(this.mTitle != null, "mTitle is NULL");
        Preconditions.checkState(this.mDescription != null, "mDescription is NULL");
    }

    /**
     * {@link Gson} coverter for {@link AuthenticatorInfoMessage}
     * 
     * @param authenticatorInfoJSon
     *            JSON string related to {@link AuthenticatorInfoMessage}.
     *            
     * @return the AuthenticatorInfoMessage object
     * @throws IllegalStateException
     *             if AuthenticatorInfoMessage has NULL members which is not allowed.
     * @throws IllegalArgumentException
     *             If an exception occured during Gson.fromJson() is called
     *             or JSON string given is improper as a data to construct
     *             AuthenticatorInfoMessage object.
     */
    public static AuthenticatorInfoMessage fromJson(String authenticatorInfoJSon) {
        AuthenticatorInfoMessage result = null;
        try {
            // Gson fills fields by reflection, bypassing the constructor and its checks, hence
            // validate() below.
            result = new Gson().fromJson(authenticatorInfoJSon, AuthenticatorInfoMessage.class);
        } catch (Exception e) {
            Log.d(TAG, "Occured exception", e);
            throw new IllegalArgumentException(e);
        }
        // Gson returns null for null or empty input, which is reported as a bad argument.
        Preconditions.checkArgument(result != null, "gson.fromJson() return NULL");
        
        result.validate();

        return result;
    }
    
    private String toSummaryMessage(String src, int maxLength) {
        // Null, empty or short enough input is returned as is; longer input is cut and " ..."
        // appended, e.g. 40 chars with max 30 gives 30 chars plus " ...".
        if(src == null || src.isEmpty() || maxLength >= src.length()){
            return src;
        }else{
        return src.substring(0, maxLength) + " ...";
        }
    } 

    public String getAaID() {
        return mAaID;
    }
    
    /**
     * Returns the authenticator icon.
     * 
     * @return Bitmap of PNG Icon for this authenticator.
     */
    public Bitmap getBitmapIcon() {
        // Only a PNG data URL is accepted; anything else gives null so callers fall back to a
        // default image.
        if (mIcon == null || !mIcon.startsWith(DATA_URL_SCHEME_ICON)) {
            Log.d(TAG, "The mIcon string is invalid(mIcon=" + mIcon + ")");
            return null;
        }
        
        try {
            // Strips the "data:image/png;base64," prefix, leaving the Base64 payload.
            String iconBase64EncodedString = mIcon.substring(DATA_URL_SCHEME_ICON.length());
            byte[] iconBase64DecodedBytes = BaseEncoding.base64().decode(iconBase64EncodedString);
            // BitmapFactory returns null if the bytes are not a decodable image, so null can come
            // back without an exception.
            Bitmap result = BitmapFactory.decodeByteArray(iconBase64DecodedBytes, 0, iconBase64DecodedBytes.length);
            
            return result;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "BaseEncoding.base64().decode(mIcon) is failed.", e);
            return null;
        }
        
    }
    
    /**
     * Returns the Authenticator description.
     *
     * @return String of Authenticator description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns the Authenticator title.
     *
     * @return String of Authenticator title
     */
    public String getTitle() {
        return mTitle;
    }
    
    public Integer getUserVerification() {
        return mUserVerification;
    }
    
    @Override
    public String toJson(){
        return new Gson().toJson(this);
    }
    
    @Override
    public String toString(){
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
        Preconditions.checkState(mTitle != null, "mTitle is NULL");
    }
}
