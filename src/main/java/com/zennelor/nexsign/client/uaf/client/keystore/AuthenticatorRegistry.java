/*
 * Discovers authenticators by sending a GetInfo request to each ASM activity found through
 * PackageManager. It keeps process-wide maps, keyed by AAID, of each authenticator's info, the ASM
 * component that reported it, and the key IDs its apps have registered. getStartedInstance runs
 * discovery under a lock; getAvailableAuthenticators turns the stored infos into Authenticator
 * messages; getKeyIds fills the key-ID cache lazily with a GetRegistrations request on the first
 * lookup of an AAID. stop and the purge methods empty caches so later calls ask the ASMs again,
 * and getDefaultIcon relies on the context saved by start.
 */
package com.zennelor.nexsign.client.uaf.client.keystore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.client.uaf.client.Messenger;
import com.zennelor.nexsign.client.uaf.client.asm.operation.GetInfoOperation;
import com.zennelor.nexsign.client.uaf.client.asm.operation.GetRegistrationsOperation;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.message.Authenticator;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.uaf.asm.AppRegistration;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.asm.GetInfoOut;
import com.zennelor.nexsign.spec.uaf.asm.GetRegistrationsOut;
import com.zennelor.nexsign.spec.uaf.util.AuthenticatorValidator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.common.io.BaseEncoding;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableList;

/**
 * Registry of the authenticators reported by the ASMs found on the device, and of their key IDs.
 */
public class AuthenticatorRegistry
{
    /**
     * The log tag.
     */
	 public static final String TAG = "b";

    /**
     * The Class InstanceHolder.
     */
    private static final class InstanceHolder
    {
        /**
         * The Constant instance.
         */
        private static final AuthenticatorRegistry INSTANCE = new AuthenticatorRegistry();
    }

    /**
     * Gets the single instance of AuthenticatorRegistry.
     * 
     * @return single instance of AuthenticatorRegistry
     */
    public static AuthenticatorRegistry getInstance()
    {
        // Holder idiom: the JVM creates INSTANCE once, on first access to InstanceHolder, with no
        // explicit locking.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Start authenticator registry.
     *
     * @param context
     *        the context
     * @param o2Messenger
     *        the o2 messenger
     * @return the authenticator registry
     */
    public static AuthenticatorRegistry getStartedInstance(Context context, Messenger o2Messenger)
    {
        // Once a previous call has registered at least one authenticator, start returns at once
        // and ignores the arguments of this call.
        return InstanceHolder.INSTANCE.start(context, o2Messenger);
    }

    /**
     * Instantiates a new AuthenticatorRegistry.
     */
    private AuthenticatorRegistry()
    {
        this.started = false;
        // Concurrent maps let readers such as getAuthenticatorInfos and getKeyIds run while start
        // or stop updates them; these maps accept no null keys or values.
        this.componentNames = new ConcurrentHashMap<String, ComponentName>();
        this.keyIdsByAaid = new ConcurrentHashMap<String, KeyIdMap>();
        this.authenticatorInfos = new ConcurrentHashMap<String, AuthenticatorInfo>();
    }

    /**
     * Describe user verification bits.
     *
     * @param authInfo
     *        the authenticator info
     * @return the description of the user verification value given in the parameter
     */
    public static String describeUserVerification(AuthenticatorInfo authInfo)
    {
        if (authInfo == null)
        {
            Log.w(TAG, "authInfo is NULL");
            return "";
        }

        final StringBuilder name = new StringBuilder();
        // Each case matches a single flag value exactly, so a value with several bits set, such as
        // 6 (fingerprint plus passcode), falls to default. Example: 2 with AAID ABCD#0001 gives
        // Fingerprint (ABCD#0001).
        switch (authInfo.getUserVerification())
        {
        case 1:
            name.append("Presence");
            break;
        case 2:
            name.append("Fingerprint");
            break;
        case 4:
            name.append("Passcode");
            break;
        case 8:
            name.append("Voiceprint");
            break;
        case 16:
            name.append("Faceprint");
            break;
        case 32:
            name.append("Location");
            break;
        case 64:
            name.append("Eyeprint");
            break;
        case 128:
            name.append("Pattern");
            break;
        case 256:
            name.append("Handprint");
            break;
        case 512:
            name.append("None");
            break;
        case 1024:
            name.append("All");
            break;
        default:
            name.append((String) null);
            break;
        }
        name.append(" (").append(authInfo.getAaid()).append(")");
        return name.toString();
    }

    /**
     * Indicates whether the registry is started.
     */
    public volatile boolean started;

    /**
     * ComponentNames by AAID.
     */
    public final Map<String, ComponentName> componentNames;

    /**
     * Key ID maps by AAID.
     */
    public final Map<String, KeyIdMap> keyIdsByAaid;

    /**
     * AuthenticatorInfos by AAID.
     */
    public final Map<String, AuthenticatorInfo> authenticatorInfos;

    /**
     * Describe secure display.
     *
     * @param authInfo
     *        the authenticator info
     * @return the description of the secure display value given in the parameter
     */
    public static String describeSecureDisplay(AuthenticatorInfo authInfo)
    {
        if (authInfo == null)
        {
            Log.w(TAG, "authInfo is NULL");
            return "";
        }

        StringBuilder description = new StringBuilder();
        description.append("[").append(authInfo.getAaid()).append("] ");
        // Only a tcDisplay of exactly 1 counts as a secure display; every other value takes the
        // second text. Example: AAID ABCD#0001 with tcDisplay 1 gives [ABCD#0001] Provides secure
        // display.
        if (1 == authInfo.getTcDisplay())
            description.append("Provides secure display.");
        else
            description.append("Provides no secure display");

        return description.toString();
    }

    /**
     * Gets the available authenticators.
     *
     * @return the available authenticators
     */
    public final List<Authenticator> getAvailableAuthenticators()
    {
        Log.v(TAG, "Enter getAvailableAuthenticators()");
        final List<Authenticator> authenticators = new ArrayList<Authenticator>();
        // The loop works on a snapshot copy of the infos, so authenticators registered or removed
        // meanwhile do not affect it.
        for (final AuthenticatorInfo authenticatorInfo : getAuthenticatorInfos())
        {
            if (null != authenticatorInfo)
            {
                final Authenticator authenticator = toAuthenticator(authenticatorInfo);
                if (null != authenticator)
                    authenticators.add(authenticator);
            }
            else
            {
                Log.w(TAG, "authenticatorInfo is NULL");
            }
        }

        return authenticators;
    }

    /**
     * Gets the list of AuthenticatorInfo.
     * 
     * @return the authenticator infos
     */
    public final ImmutableList<AuthenticatorInfo> getAuthenticatorInfos()
    {
        // ImmutableList.copyOf takes a snapshot of the current values in the map's own unspecified
        // order; later map changes do not show in the returned list.
        return ImmutableList.copyOf(this.authenticatorInfos.values());
    }

    /**
     * Returns a list of key Ids for an app and authenticator, loading them from the ASM if needed.
     *
     * @param appId
     *        the app id
     * @param aaid
     *        the aaid
     * @return the key ids
     */
    public final List<String> getKeyIds(String appId, String aaid, Messenger messenger)
    {
        Log.v(TAG, "Enter getKeyIds(appId=" + appId + ",aaid=" + aaid + ")");
        // Missing arguments give an empty list rather than an exception, so callers see the same
        // result as for an app with no keys.
        if ((null == messenger) || (null == appId) || (null == aaid))
        {
            Log.w(TAG, "Arguments are invalid.(messenger=" + messenger + ", appid=" + appId + ", aaid=" + aaid + ")");
            return Collections.emptyList();
        }

        // The ASM is asked only when there is no entry for the AAID; any cached entry, even an
        // empty one, is used until purgeKeyIds or stop removes it.
        if ((!this.keyIdsByAaid.containsKey(aaid)) && (!loadKeyIdsFromAsm(aaid, messenger)))
        {
            Log.d(TAG,
                    "loadKeyIdsFromAsm(aaid=" + aaid + ",appId=" + appId + ", messenger=" + messenger + ") returned false.");
            return Collections.emptyList();
        }

        final KeyIdMap keyIdMap = this.keyIdsByAaid.get(aaid);

        final List<String> keyIds;
        // An app with no entry under this AAID gets an empty list.
        if (!keyIdMap.keyIdsByAppId.containsKey(appId))
            keyIds = Collections.emptyList();
        else
            keyIds = keyIdMap.keyIdsByAppId.get(appId);

        if (keyIds.isEmpty())
            return Collections.emptyList();

        // The list returned is the one held in the cache, not a copy, so later purgeKeyId calls
        // are visible through it.
        return keyIds;
    }

    /**
     * Purges keyIDs for the specified authenticator.
     *
     * @param aaid
     *        the aaid
     */
    public final void purgeKeyIds(String aaid)
    {
        Log.v(TAG, "Enter purgeKeyIdAll(aaid=" + aaid + ")");
        // The next getKeyIds call for this AAID will query the ASM again.
        this.keyIdsByAaid.remove(aaid);
    }

    /**
     * Purges one keyID of an app for the specified authenticator.
     */
    public final void purgeKeyId(String appId, String aaid, String keyId)
    {
        // Removes keyId from the app's cached list in place; an unknown AAID or app ID leaves
        // everything unchanged. The AAID entry remains even if the list becomes empty, so
        // getKeyIds will not query the ASM again for it.
        final KeyIdMap keyIdMap = this.keyIdsByAaid.get(aaid);
        if (keyIdMap != null && keyIdMap.keyIdsByAppId.get(appId) != null)
            keyIdMap.keyIdsByAppId.get(appId).remove(keyId);
    }

    /**
     * Prints the set of currently registered Authenticators to string.
     * 
     * @return the string
     */
    @Override
    public String toString()
    {
        final StringBuilder buf = new StringBuilder();

        for (final AuthenticatorInfo authenticatorInfo : this.authenticatorInfos.values())
        {
            // Each line holds the component name of the ASM that reported the AAID, followed by
            // the info's own text.
            buf.append(componentNames.get(authenticatorInfo.getAaid()));
            buf.append(authenticatorInfo);
            buf.append("\n");
        }
        return buf.toString();
    }

    /**
     * Process asm response : Registers Authenticators sent by ASM service.
     * 
     * @param asmResponse
     *        the asm response
     * @param componentName
     *        the component name
     */
    private void registerAuthenticators(AsmResponse asmResponse, ComponentName componentName)
    {
        GetInfoOut out;
        // Status 0 carries a GetInfo result; 1 is an ASM error; any other value is logged as
        // unsupported. In both non-zero cases nothing is registered.
        switch (asmResponse.getStatusCode())
        {
        case 0:
            try
            {
                // Malformed JSON surfaces from fromJson as IllegalArgumentException or
                // IllegalStateException; either one aborts the whole response, so none of its
                // authenticators are registered.
                out = GetInfoOut.fromJson(asmResponse.getResponseData());
            }
            catch (IllegalArgumentException e)
            {
                Log.w(TAG, "GetInfoOut.fromJson(" + asmResponse.getResponseData() + ") is failed", e);
                return;
            }
            catch (IllegalStateException e)
            {
                Log.w(TAG, "GetInfoOut.fromJson(" + asmResponse.getResponseData() + ") is failed", e);
                return;
            }
            for (final AuthenticatorInfo authenticatorInfo : out.getAuthenticatorList())
            {
                // Invalid entries are skipped one at a time, so one bad authenticator does not
                // discard the others from the same ASM.
                if (!AuthenticatorValidator.isValidAuthenticator(authenticatorInfo))
                {
                    Log.e(TAG, "AuthenticatorInfo(" + authenticatorInfo + ") is invalid.");
                    continue;
                }

                // Both maps are keyed by AAID, so when two ASMs report the same AAID, the one
                // processed last overwrites the earlier component name and info.
                this.componentNames.put(authenticatorInfo.getAaid(), componentName);
                this.authenticatorInfos.put(authenticatorInfo.getAaid(), authenticatorInfo);
            }
            Log.v(TAG, "Map of AAID and ComponentName of ASM: " + this.componentNames);
            break;
        case 1:
            Log.w(TAG, "ASMResponse has StatusCode.UAF_ASM_STATUS_ERROR");
            break;
        default:
            Log.w(TAG, "ASMResponse has unsupported StatusCode " + asmResponse.getStatusCode());
            break;
        }
    }

    /**
     * Loads keyIDs from ASM service if they exist.
     *
     * @param aaid
     *        the aaid
     * @param messenger
     *        the messenger
     * @return true, if successful
     */
    private boolean loadKeyIdsFromAsm(String aaid, Messenger messenger)
    {
        Log.v(TAG, "Enter loadKeyIdsFromAsm(aaid=" + aaid + ",messenger=" + messenger + ")");
        // Sends a GetRegistrations request for this AAID through the given messenger. A null
        // response counts as failure and caches nothing, so the next lookup tries again.
        AsmResponse asmResponse = new GetRegistrationsOperation(messenger).executeForAaid(aaid);
        if (null == asmResponse)
        {
            Log.w(TAG, "Response execute is NULL.(aaid=" + aaid + ")");
            return false;
        }
        GetRegistrationsOut out;
        switch (asmResponse.getStatusCode())
        {
        case 0:
            try
            {
                out = GetRegistrationsOut.fromJson(asmResponse.getResponseData());
            }
            catch (IllegalArgumentException e)
            {
                Log.w(TAG,
                        "GetRegistrationsOut.fromJson(asmResponse=" + asmResponse.getResponseData()
                        + ") occurred IllegalStateException.");
                return false;
            }
            catch (IllegalStateException e)
            {
                Log.w(TAG,
                        "GetRegistrationsOut.fromJson(asmResponse=" + asmResponse.getResponseData()
                        + ") occurred IllegalStateException.");
                return false;
            }
            final List<AppRegistration> appRegistrationList = out.getAppRegistrationList();
            // An empty registration list still caches an empty KeyIdMap for the AAID before
            // returning false. The first getKeyIds call then returns an empty list, and later
            // calls find the entry and skip the ASM.
            if (appRegistrationList.isEmpty())
                {
                // Not to load keyIds of the AAID
                this.keyIdsByAaid.put(aaid, new KeyIdMap());
                Log.w(TAG, "Response getAppRegistrationList is NULL.");
                return false;
                }
            // Registrations are merged per app ID: the first one for the AAID creates its
            // KeyIdMap, and later ones add a new app's list or append to an existing one. Example:
            // entries (app1,[k1]) and (app1,[k2]) leave app1 mapped to [k1, k2].
            for (AppRegistration appRegistration : appRegistrationList)
            {
                if (this.keyIdsByAaid.containsKey(aaid))
                {
                    final KeyIdMap keyIdMap = this.keyIdsByAaid.get(aaid);
                    final String appId = appRegistration.getAppId();
                    // The key IDs are copied into a new ArrayList so the cached list can be
                    // appended to here and trimmed by purgeKeyId.
                    final List<String> keyIds = new ArrayList<String>(appRegistration.getKeyIdList());
                    if (!keyIdMap.keyIdsByAppId.containsKey(appId))
                    {
                        keyIdMap.keyIdsByAppId.put(appId, keyIds);
                    }
                    else
                    {
                        final List<String> existingKeyIds = keyIdMap.keyIdsByAppId.get(appId);
                        existingKeyIds.addAll(keyIds);
                    }
                }
                else
                {
                    final KeyIdMap keyIdMap = new KeyIdMap(appRegistration.getAppId(),
                            new ArrayList<String>(appRegistration.getKeyIdList()));
                    this.keyIdsByAaid.put(aaid, keyIdMap);
                }
                }
            break;
        case 1:
            Log.w(TAG, "ASMResponse has StatusCode.UAF_ASM_STATUS_ERROR");
            return false;
        default:
            Log.w(TAG,
                    "ASMResponse has unsupported StatusCode.(StatusCode=" + asmResponse.getStatusCode() + ")");
            return false;
        }

        // Reached only with status 0 and at least one registration.
        return true;
    }

    /**
     * Starts ASMs found on the device and calls GetInfo to register all of their authenticators.
     *
     * @param context
     *        the context
     * @param o2Messenger
     *        the o2 messenger
     * @return the authenticator registry
     */
    private AuthenticatorRegistry start(Context context, Messenger o2Messenger)
    {
        // The lock makes concurrent first calls run discovery only once. stop takes the same lock,
        // so it cannot clear the maps partway through a discovery.
        synchronized (this)
        {
            if (this.started)
            {
                Log.v(TAG, "already started");
                return this;
            }
            // checkArgument throws IllegalArgumentException for a null context or messenger; the
            // check runs only on calls that actually perform discovery.
            Preconditions.checkArgument(null != context, "null context");
            Preconditions.checkArgument(null != o2Messenger, "null o2Messenger");
            Preconditions.checkNotNull(context, "context is null");
            final PackageManager packageManager = context.getPackageManager();
            final boolean isO2Asm = (packageManager != null);
            final List<ResolveInfo> o2Resolves;
            // Without a PackageManager this query yields an empty list, and discovery continues
            // with the second query.
            if (!isO2Asm)
            {
                Log.w(TAG, "context.getPackageManager() returned null");
                o2Resolves = new ArrayList<ResolveInfo>();
            }
            else
            {
                Intent intent = new Intent();
                intent.setComponent(
                        new ComponentName(
                                "com.gieseckedevrient.emvfidouafasmlib.fidouafasm1.ui",
                                "com.gieseckedevrient.emvfidouafasmlib.fidouafasm1.ui.ASMOperationActivity"));
                // Both queries use the UAF ASM MIME type with MATCH_DEFAULT_ONLY, so only
                // activities that declare the default category are returned.
                intent.setType("application/fido.uaf_asm+json");
                intent.setClassName(context, "com.gieseckedevrient.emvfidouafasmlib.fidouafasm1.ui.ASMOperationActivity");
                Log.d(TAG, "Call queryIntentActivities(" + intent + ")");
                o2Resolves =
                        packageManager.queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
            }

            Preconditions.checkNotNull(context, "context is null");
            final PackageManager nexsignAsmPackageManager = context.getPackageManager();
            final boolean isNexsignAsm = (nexsignAsmPackageManager != null);
            final List<ResolveInfo> nexsignAsmResolves;
            if (!isNexsignAsm)
            {
                Log.w(TAG, "context.getPackageManager() returned null");
                nexsignAsmResolves = new ArrayList<ResolveInfo>();
            }
            else
            {
                Intent intent = new Intent();
                intent.setComponent(
                        new ComponentName(
                                "com.zennelor.nexsign.client.uaf.asm",
                                "com.zennelor.nexsign.client.uaf.asm.AsmLibActivity"));
                intent.setType("application/fido.uaf_asm+json");
                intent.setClassName(context, "com.zennelor.nexsign.client.uaf.asm.AsmLibActivity");
                Log.d(TAG, "Call queryIntentActivities(" + intent + ")");
                nexsignAsmResolves =
                        nexsignAsmPackageManager.queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
            }

            // The two result lists are joined in order, with the first query's matches ahead of
            // the second's.
            final List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
            resolveInfos.addAll(o2Resolves);
            resolveInfos.addAll(nexsignAsmResolves);

            if (resolveInfos.isEmpty())
            {
                Log.w(TAG, "There is no FIDO AsmService");
            }
            else
            {
                Log.v(TAG, "Found " + resolveInfos.size() + " ASM's");
                for (final ResolveInfo resolveInfo : resolveInfos)
                {

                    // An entry that lacks activity or application info cannot supply a component
                    // name, so it is skipped.
                    if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.applicationInfo != null)
                    {
                        final String info = "package : " + resolveInfo.activityInfo.applicationInfo.packageName + ", class : "
                                + resolveInfo.activityInfo.name;
                        Log.v(TAG, info);

                        // Skip the platform's built-in ASM activities
                        if (!"com.sec.android.fido.uaf.asm.AsmActivity".equals(resolveInfo.activityInfo.name)
                                && !"com.samsung.android.authfw.asm.AsmActivity".equals(resolveInfo.activityInfo.name))
                        {
                            // The package and activity name of the match form the component that
                            // GetInfo is sent to, and that registerAuthenticators records for each
                            // AAID it reports.
                            final ComponentName componentName = new ComponentName(
                                    resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

                            GetInfoOperation operations = new GetInfoOperation(o2Messenger);
                            operations.withComponent(componentName);

                            final AsmResponse asmResponse = operations.execute();

                            // A null response from one ASM is logged and skipped, so the remaining
                            // ASMs are still queried.
                            if (null == asmResponse)
                            {
                                Log.w(TAG, "Null AsmResponse returned from GetInfo for " + info);
                            }
                            else
                            {
                                registerAuthenticators(asmResponse, componentName);
                            }
                        }
                        else
                        {
                            Log.i(TAG, info);
                        }
                    }
                    else
                    {
                        Log.w(TAG, "activityInfo or applicationInfo is NULL");
                    }
                }

            }

            // Determines if the registry is started.
            if (!authenticatorInfos.isEmpty())
            {
                // started is set only when at least one authenticator was registered; if none
                // were, the next getStartedInstance call runs the whole discovery again.
                this.started = true;
            }

            // getDefaultIcon needs this context for its resources; it is saved on every full
            // discovery run.
            this.context = context;
            return this;
        }
    }

    /**
     * Stop.
     */
    public final void stop()
    {
        Log.v(TAG, "Enter stop()");
        synchronized (this)
        {
            // Clearing under the same lock as start and resetting started makes the next
            // getStartedInstance call rediscover every ASM; the saved context is kept.
            this.keyIdsByAaid.clear();
            this.componentNames.clear();
            this.authenticatorInfos.clear();
            this.started = false;
        }
    }

    /**
     * Convert authenticator info.
     *
     * @param info
     *        the info
     * @return {@code Authenticator}
     */
    private Authenticator toAuthenticator(final AuthenticatorInfo info)
    {
        String description = info.getDescription();
        String icon = info.getIcon();
        String title = info.getTitle();
        String tcDisplayContentType = info.getTcDisplayContentType();
        List<DisplayPngCharacteristicsDescriptor> tcDisplayPngCharacteristicList = info.getTcDisplayPngCharacteristicList();

        try
        {
            // Missing optional fields get defaults: the title falls back to
            // describeUserVerification, the description to describeSecureDisplay, the content type
            // to an empty string, the PNG list to a new empty list, and the icon to the encoded
            // launcher icon from getDefaultIcon.
            return Authenticator.newBuilder(
                    null == title ? describeUserVerification(info) : title,
                    info.getAaid(),
                    null == description ? describeSecureDisplay(info) : description,
                    info.getAsmVersionList(),
                    info.getAssertionScheme(),
                    info.getAuthenticationAlgorithm(),
                    info.getAttestationTypeList(),
                    info.getUserVerification(),
                    info.getKeyProtection(),
                    info.getMatcherProtection(),
                    info.getAttachmentHint(),
                    info.isSecondFactorOnly(),
                    info.getTcDisplay(),
                    null == tcDisplayContentType ? "" : tcDisplayContentType,
                    null == tcDisplayPngCharacteristicList ? new ArrayList<DisplayPngCharacteristicsDescriptor>() : tcDisplayPngCharacteristicList,
                    null == icon ? getDefaultIcon() : icon,
                    info.getSupportedExtensionIdList())
                    .build();
        }
        catch (IllegalArgumentException e)
        {
            // Builder validation errors arrive as IllegalArgumentException or
            // IllegalStateException and are only logged.
            Log.w(TAG, "UafMessage.fromJson(" + info + ") is failed. IllegalArgumentException");
        }
        catch (IllegalStateException e)
        {
            Log.w(TAG, "UafMessage.fromJson(" + info + ") is failed. IllegalArgumentException");
        }
        // A build failure gives null, which getAvailableAuthenticators leaves out.
        return null;
    }

    /**
     * Gets the default icon.
     *
     * @return the default icon
     */
    public final String getDefaultIcon()
    {
        // Reads the app's launcher drawable through the context saved by start, so it depends on a
        // prior discovery run.
        final Bitmap bitmapIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);
        if (null == bitmapIcon)
        {
            Log.w(TAG, "BitmapFactory.decodeResource(defaultIcon) return NULL");
            return "";
        }

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the bytes; Guava's
        // base64 then encodes them with the standard alphabet and padding.
        bitmapIcon.compress(Bitmap.CompressFormat.PNG, 100, baos);
        final byte[] bitmapBytes = baos.toByteArray();
        final String bitmapBase64 = BaseEncoding.base64().encode(bitmapBytes);

        // A data URI carries the icon inline as a plain string field of the Authenticator message.
        return "data:image/png;base64," + bitmapBase64;
    }

    /**
     * The {@code context}.
     */
    private Context context;

}
