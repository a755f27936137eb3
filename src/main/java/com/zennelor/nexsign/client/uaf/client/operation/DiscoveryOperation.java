/*
 * Answers a UAF Discover request with the protocol versions this client supports, a vendor string,
 * the client's own version, and the list of available authenticators. The client version is read
 * once from the host package's versionName and kept in a static cache shared by all instances. The
 * JSON result goes straight to the session messenger.
 */
package com.zennelor.nexsign.client.uaf.client.operation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.message.Authenticator;
import com.zennelor.nexsign.client.uaf.client.common.message.DiscoveryData;
import com.zennelor.nexsign.client.uaf.client.common.message.ErrorCode;
import com.zennelor.nexsign.spec.uaf.common.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the Discover operation.
 * <p/>
 * UAF operation.
 */
public class DiscoveryOperation extends BaseUafOperation {

    private static final String logTag = "f";

    /**
     * Holds the first successfully parsed version for the life of the process. Failed parses are
     * not stored, so they are retried on the next call.
     */
    private static Version cachedVersion;

    public DiscoveryOperation(OperationArgs args) {
        super(args);
    }

    /**
     * Turns a versionName of exactly three dot-separated parts into major.minor. For example,
     * "2.5.13" gives 2.5 and the third part is not parsed. "2.5" or "2.x.1" give 0.0, as do a
     * missing package or an empty name.
     */
    private Version getAppVersion() {
        if (cachedVersion != null) {
            return cachedVersion;
        }

        Context mContext = this.session.context;

        PackageManager packageManager = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        int flags = PackageManager.GET_META_DATA;

        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(logTag, "PackageManager.getPackageInfo() occur NameNotFoundException");
            return Version.newBuilder(0, 0).build();
        }

        String versionName = packageInfo.versionName;
        if (versionName ==null || versionName.isEmpty()) {
            Log.w(logTag, "versionName is null");
            return Version.newBuilder(0, 0).build();
        }

        // split takes a regular expression, so the dot is escaped to split on literal dots.
        String[] split = versionName.split("\\.");
        if (3 != split.length) {
            Log.w(logTag, "versionName is invalid");
            return Version.newBuilder(0, 0).build();
        }

        try {
            cachedVersion = Version.newBuilder(
                    Integer.parseInt(split[0]),
                    Integer.parseInt(split[1])).build();
        } catch (NumberFormatException e) {
            Log.w(logTag, "version occur NumberFormatException");
            return Version.newBuilder(0, 0).build();
        }

        return cachedVersion;
    }

    /**
     * Discovery needs no UAF message, so only the context and messenger of the session are
     * checked.
     */
    @Override
    protected final boolean isSelectorRequired() {
        if (this.session == null || this.session.isValid() == false) {
            Log.e(logTag, "Invalid OperationArgs: " + this.session);
            return false;
        }

        return true;
    }

    @Override
    protected final String getLogTag() {
        return logTag;
    }

    @Override
    public void run() {
        Log.v(logTag, "Discovery.run() is called");

        if (!isSelectorRequired()) {
            int error = 197123;

            Log.e(logTag, "Occurred an error : " + Integer.toHexString(error));
            sendStatus(ErrorCode.PROTOCOL_ERROR, error);

            return;
        }

        // Only version 1.0 is advertised here, even though DeregOperation also handles 1.1
        // requests.
        List<Version> supportedVersionList = new ArrayList<>();
        supportedVersionList.add(Version.newBuilder(1, 0).build());

        List<Authenticator> localAuthenticators = getAuthenticatorSource().getAvailableAuthenticators();

        DiscoveryData discoveryData = DiscoveryData.newBuilder(
                supportedVersionList,
                "Example Vendor",
                getAppVersion(),
                localAuthenticators).build();

        Log.v(logTag, "Invoke sendProtocolResponse(" + discoveryData + ")");

        // The reply goes through sendProtocolResponse, not sendStatus, so a successful discovery
        // sends data instead of an empty response.
        this.session.messenger.sendProtocolResponse(discoveryData.toJson());
    }
}
