/*
 * Keeps a user's offline authentication state in WBC secure storage, under keys built from tenant,
 * app, client id, user id and an entry name, so each user's seed, per-type template and pending
 * log list stay apart. Seed and templates are stored as UTF-8 strings, with templates as Gson JSON
 * of OfflineTemplateInfo. Logs are stored as a serialized OfflineLoggerDataList, which saveLog
 * reads, extends and writes back whole. removeOfflineAllInfo clears all of these together with the
 * signing key held by OfflineKeyManager. Fingerprint hashes are keyed only by app id and key id,
 * not by user.
 */
package com.zennelor.nexsign.client.uma.devkit.offline.security;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.messages.offline.OfflineConstants;
import com.zennelor.nexsign.client.uma.devkit.messages.offline.dto.OfflineLoggerData;
import com.zennelor.nexsign.client.uma.devkit.messages.offline.dto.OfflineLoggerDataList;
import com.zennelor.nexsign.client.uma.devkit.messages.offline.dto.OfflineTemplateInfo;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;

import java.nio.charset.StandardCharsets;

import serialization.ListSerializer;

/**
 * A user's offline authentication data in the secure storage: the server's seed, one template
 * entry per offline authenticator type, and the log of offline authentications not yet sent.
 */
public final class OfflineLocalDataManager {

    /**
     * These five names are the template entries that removeOfflineAllInfo clears; a template saved
     * under any other type name would stay in storage after that removal.
     */
    private static final String[] OFFLINE_TYPES = {"offline-fingerprint", "offline-face", "offline-voice",
            "offline-face-voice", "offline-passcode"};

    private OfflineLocalDataManager() {
    }

    /**
     * A storage handle is requested on every call rather than held in a field.
     */
    private static SecureStorage storage(Context context) {
        return SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.WBC);
    }

    /**
     * With tenant "t", app "a", client "c", user "u" and name N, the key is the UTF-8 bytes of
     * "t|a|c|u|N"; a null part becomes the text "null" through string concatenation.
     */
    private static byte[] key(UmaParameters parameters, String name) {
        return (parameters.getTenant() + "|" + parameters.getApp() + "|" + parameters.getClientId() + "|"
                + parameters.getUserId() + "|" + name).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A null result means nothing is stored; getSeedData and getTemplateInfo both rely on this to
     * detect a missing entry.
     */
    private static String read(Context context, byte[] key) {
        byte[] data = storage(context).getData(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * The result of store is not passed back, so a failed write is not reported to callers, and a
     * null value throws NullPointerException before anything is stored.
     */
    private static void write(Context context, byte[] key, String value) {
        storage(context).store(key, value.getBytes(StandardCharsets.UTF_8));
    }

    /** Drops the key, seed, templates and logs of the user. */
    public static void removeOfflineAllInfo(Context context, UmaParameters parameters) {
        // The boolean results of these removals are not checked.
        OfflineKeyManager.removeKey(context, parameters);
        removeSeedData(context, parameters);
        for (String type : OFFLINE_TYPES) {
            removeTemplateInfo(context, type, parameters);
        }
        removeLogDataList(context, parameters);
    }

    public static void saveSeedData(Context context, UmaParameters parameters, String seed) {
        write(context, key(parameters, OfflineConstants.OFFLINE_SEED), seed);
    }

    /** Returns "" when no seed is stored. */
    public static String getSeedData(Context context, UmaParameters parameters) {
        // Because a missing seed is returned as "", callers cannot tell a missing seed from a
        // stored empty one.
        String seed = read(context, key(parameters, OfflineConstants.OFFLINE_SEED));
        return seed == null ? "" : seed;
    }

    public static void removeSeedData(Context context, UmaParameters parameters) {
        storage(context).remove(key(parameters, OfflineConstants.OFFLINE_SEED));
    }

    /** Key under which the fingerprint authenticator keeps the hash of an enrolled fingerprint. */
    private static byte[] fingerPrintHashKey(String appId, String keyId) {
        // The Base64 URL_SAFE output bytes themselves form the storage key, so the same hash input
        // and the same flags must be used wherever this key is rebuilt.
        return Base64.encode(CryptoUtil.getSha256AuthenticatorHash(
                (appId + keyId + OfflineConstants.OFFLINE_FINGERPRINT_HASH).getBytes()), Base64.URL_SAFE);
    }

    /**
     * Returns the fingerprint hash the authenticator kept at registration, in the Base64 form
     * (NO_WRAP) that offline authentication compares with, or null when there is none.
     */
    public static String getFingerPrintHashInfo(Context context, String appId, String keyId) {
        byte[] hash = storage(context).getData(fingerPrintHashKey(appId, keyId));
        // The stored hash is URL-safe Base64; it is decoded and then re-encoded as standard Base64
        // without line breaks, so for example '-' and '_' become '+' and '/'.
        return hash == null ? null
                : Base64.encodeToString(Base64.decode(hash, Base64.URL_SAFE), Base64.NO_WRAP);
    }

    public static void removeFingerPrintHashInfo(Context context, String appId, String keyId) {
        storage(context).remove(fingerPrintHashKey(appId, keyId));
    }

    public static void saveTemplateInfo(Context context, UmaParameters parameters, String appId, String keyId,
                                        String userVerification, String aaid, String hash) {
        // The entry name comes from the user-verification value, so only one template is kept per
        // offline type, and saving another registration of the same type overwrites the first.
        String type = UAFAuthenticatorChecker.convertUserVerificationTypeToOfflineAuthenticatorType(userVerification);
        write(context, key(parameters, type), new Gson().toJson(
                new OfflineTemplateInfo(appId, keyId, userVerification, aaid, hash)));
    }

    /** Returns null when no template of the type is stored. */
    public static OfflineTemplateInfo getTemplateInfo(Context context, String offlineType, UmaParameters parameters) {
        String json = read(context, key(parameters, offlineType));
        // Malformed JSON is reported as null, the same way as a missing entry.
        try {
            return json == null ? null : new Gson().fromJson(json, OfflineTemplateInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static boolean isExistTemplateInfo(Context context, String offlineType, UmaParameters parameters) {
        // A stored template that cannot be parsed counts as absent here.
        return getTemplateInfo(context, offlineType, parameters) != null;
    }

    public static void removeTemplateInfo(Context context, String offlineType, UmaParameters parameters) {
        storage(context).remove(key(parameters, offlineType));
    }

    private static OfflineLoggerDataList getLogDataList(Context context, UmaParameters parameters) {
        byte[] data = storage(context).getData(key(parameters, OfflineConstants.OFFLINE_LOGS));
        Object list = data == null ? null : ListSerializer.deserialize(data);
        // Missing data, or data that does not deserialize to an OfflineLoggerDataList, gives a
        // fresh empty list, so this method never returns null.
        return list instanceof OfflineLoggerDataList ? (OfflineLoggerDataList) list : new OfflineLoggerDataList();
    }

    public static boolean isExistLogDataList(Context context, UmaParameters parameters) {
        return !getLogDataList(context, parameters).getLoggerDataList().isEmpty();
    }

    /** The logged offline authentications as a JSON array. */
    public static String getLogDataListJson(Context context, UmaParameters parameters) {
        // Gson writes one object per logged entry, using the field name timeStamp.
        return new Gson().toJson(getLogDataList(context, parameters).getLoggerDataList());
    }

    public static void removeLogDataList(Context context, UmaParameters parameters) {
        storage(context).remove(key(parameters, OfflineConstants.OFFLINE_LOGS));
    }

    public static void saveLog(Context context, UmaParameters parameters, String timeStamp) {
        // This is a read-modify-write: the whole list is loaded and one entry is added. If the
        // stored list could not be read, the result starts from an empty list and the earlier
        // entries are dropped.
        OfflineLoggerDataList list = getLogDataList(context, parameters);
        list.setOfflineLoggerData(new OfflineLoggerData(timeStamp));
        // The full list is written back in place of the old entry.
        storage(context).store(key(parameters, OfflineConstants.OFFLINE_LOGS), list.toByte());
    }
}
