/*
 * Stores, looks up and expires biometric templates cached for shared-device users. Template bytes
 * live in files under the app's data directory, named by the URL-safe Base64 of the template id
 * plus ".so". Template metadata is held by the TemplateinfoListManager singleton. An expiry list
 * (SdCacheInfoList) is kept in SecureStorage under appId + "sdTemplateCacheInfoList". saveTemplate
 * stores the metadata, then the expiry entry, then the file. checkAndRemoveExpiredCache and
 * removeAllTemplates walk the expiry list and call removeTemplate, which deletes the file before
 * dropping its metadata. Public methods that query the singleton load it from SecureStorage first.
 */
package com.zennelor.nexsign.client.uma.devkit.shareddevice.security;

import com.google.common.io.BaseEncoding;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.zennelor.nexsign.client.biometrics.sensory.util.TemplateInfo;
import com.zennelor.nexsign.client.biometrics.sensory.util.TemplateinfoListManager;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.messages.shareddevice.dto.SdCacheInfo;
import com.zennelor.nexsign.client.uma.devkit.messages.shareddevice.dto.SdCacheInfoList;
import com.zennelor.nexsign.client.uma.devkit.util.CompressionUtil;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import serialization.ListSerializer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class SdBioTemplateManager {
    private static final String logTag = SdBioTemplateManager.class.getSimpleName();

    private SdBioTemplateManager() {}

    /**
     * Matches on app id and user id only, ignoring the expiry time, and removes the first match.
     * With no match, delete_info stays null and remove(null) leaves the list unchanged.
     */
    private static void removeCacheInfo(List<SdCacheInfo> infoList, SdCacheInfo info) {

        SdCacheInfo delete_info = null;

        for (SdCacheInfo item : infoList) {
            if (info.getTemplateInfoAppId().equals(item.getTemplateInfoAppId())
                    && info.getTemplateInfoUserId().equals(item.getTemplateInfoUserId())) {
                delete_info = item;
                break;
            }
        }
        infoList.remove(delete_info);
    }

    /**
     * FileOutputStream truncates any existing file at the location, so a re-saved template
     * replaces the old bytes.
     */
    private static void writeFile(byte[] data, String location) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(location);

        outputStream.write(data);
        outputStream.close();
    }

    /**
     * Records or replaces the expiry entry for one app/user pair, keeping at most one entry per
     * pair. expiredTime must be a decimal long in epoch milliseconds, because
     * checkAndRemoveExpiredCache compares it with the current millis. Returns false for null
     * inputs, a non-numeric time, or a stored list that deserialises to null.
     */
    private static boolean saveCacheInfo(Context context, String appId, String userId, String expiredTime) {
        if (context == null || appId == null || userId == null || expiredTime == null) {
            return false;
        }
        long time = 0;
        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context);

        byte[] templateCacheInfoList = secureStorage.getData((appId + "sdTemplateCacheInfoList").getBytes());
        SdCacheInfoList sdCacheInfoList;
        if (templateCacheInfoList == null) {
            sdCacheInfoList = new SdCacheInfoList();
        } else {
            sdCacheInfoList = (SdCacheInfoList) ListSerializer.deserialize(templateCacheInfoList);
        }
        try {
            time = Long.parseLong(expiredTime);
        } catch (NumberFormatException e) {
            return false;
        }
        if (sdCacheInfoList == null) return false;

        List<SdCacheInfo> infoList = sdCacheInfoList.getInfoList();
        if (infoList != null) {
            // Removal happens on a copy, which is then set back on the list, so the old entry for
            // this pair is dropped before the new one is added.
            List<SdCacheInfo> sdCacheLists = new ArrayList<SdCacheInfo>(infoList);
            removeCacheInfo(sdCacheLists, new SdCacheInfo(appId, userId, time));
            sdCacheInfoList.setSdCacheList(sdCacheLists);
        }
        sdCacheInfoList.setSdCacheInfo(new SdCacheInfo(appId, userId, time));

        //Update Cache list
        secureStorage.store((appId + "sdTemplateCacheInfoList").getBytes(), sdCacheInfoList.toByte());

        return true;
    }

    /**
     * The path must be built exactly as in saveTemplateFile so the same key finds the same file.
     * Returns false when the file does not exist or cannot be deleted.
     */
    private static boolean deleteTemplateFile(Context context, final byte[] key) {
        String location = context.getApplicationInfo().dataDir + "/" + Base64.encodeToString(key, Base64.NO_PADDING | Base64.URL_SAFE);

        File file = new File(location);
        if (file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * An I/O error is logged and reported as false. No partial-write cleanup is done here.
     */
    private static boolean saveTemplateFile(Context context, final byte[] key, final byte[] template) {
        String location = context.getApplicationInfo().dataDir + "/" + Base64.encodeToString(key, Base64.NO_PADDING | Base64.URL_SAFE);

        try {
            writeFile(template, location);
        } catch (IOException e) {
            Log.d(logTag, e.getMessage());

            return false;
        }

        return true;
    }

    /**
     * Returns false when no list is stored, it deserialises to null, or it holds no entries list.
     * Otherwise it rewrites the list and returns true, even if nothing expired.
     */
    public static boolean checkAndRemoveExpiredCache(Context context, String appId) {

        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context);

        byte[] templateCacheInfoList = secureStorage.getData((appId + "sdTemplateCacheInfoList").getBytes());
        if (templateCacheInfoList == null) {
            return false;
        }

        SdCacheInfoList sdCacheInfoList = (SdCacheInfoList) ListSerializer.deserialize(templateCacheInfoList);
        if (sdCacheInfoList == null) {
            return false;
        }

        List<SdCacheInfo> infoList = sdCacheInfoList.getInfoList();
        if (infoList == null) {
            return false;
        }

        // Entries are copied into a separate list so the loop below can iterate the original while
        // removing from the copy, avoiding ConcurrentModificationException.
        List<SdCacheInfo> sdCacheLists = new ArrayList<SdCacheInfo>();

        for (SdCacheInfo info : infoList) {
            sdCacheLists.add(new SdCacheInfo(info.getTemplateInfoAppId(), info.getTemplateInfoUserId(), info.getExpiredTime()));
        }

        // getMillis is epoch milliseconds, so the default time zone does not affect the
        // comparison.
        DateTime time = new DateTime(DateTimeZone.getDefault());
        long received_time = time.getMillis();

        //Remove expired entries and their templates
        for (SdCacheInfo info : infoList) {

            // Only entries whose time is strictly earlier than now are removed. An entry expiring
            // exactly now is kept.
            if (received_time > info.getExpiredTime()) {
                removeTemplate(context, info.getTemplateInfoAppId(), info.getTemplateInfoUserId());
                removeCacheInfo(sdCacheLists, info);
            }
        }

        sdCacheInfoList.setSdCacheList(sdCacheLists);

        //Update Cache list
        secureStorage.store((appId + "sdTemplateCacheInfoList").getBytes(), sdCacheInfoList.toByte());

        return true;
    }

    /**
     * If no template-info list is stored yet, an empty one is created before loading. The bytes
     * come from the singleton, and callers treat null as "no template".
     */
    public static byte[] getBiometricsTemplateFile(Context context, String appId, String userId) {
        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context);

        if (!TemplateinfoListManager.getInstance().isExist(secureStorage)) {
            TemplateinfoListManager.getInstance().create();
        }
        TemplateinfoListManager.getInstance().load(secureStorage);

        return TemplateinfoListManager.getInstance().getEncryptedTemplateBytesForSharedDevice(context, appId, userId);
    }

    /**
     * Deletes every template listed for this app, then the list itself. The result is whatever
     * SecureStorage.remove reports.
     */
    public static boolean removeAllTemplates(Context context, String appId) {

        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context);

        byte[] templateCacheInfoList = secureStorage.getData((appId + "sdTemplateCacheInfoList").getBytes());
        if (templateCacheInfoList == null) {
            return false;
        }

        SdCacheInfoList sdCacheInfoList = (SdCacheInfoList) ListSerializer.deserialize(templateCacheInfoList);
        for (SdCacheInfo info : sdCacheInfoList.getInfoList()) {
            removeTemplate(context, info.getTemplateInfoAppId(), info.getTemplateInfoUserId());
        }
        return secureStorage.remove((appId + "sdTemplateCacheInfoList").getBytes());
    }

    /**
     * Does nothing when no template id is registered for the pair. Otherwise it deletes the file
     * first and then removes and saves the metadata, so the id is still known while the file path
     * is built.
     */
    public static void removeTemplate(Context context, String appId, String userId) {

        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context);

        if (!TemplateinfoListManager.getInstance().isExist(secureStorage)) {
            TemplateinfoListManager.getInstance().create();
        } else {
            TemplateinfoListManager.getInstance().load(secureStorage);
        }
        String templateId = TemplateinfoListManager.getInstance().getTemplateId(appId, userId);
        if (templateId == null || templateId.isEmpty()) {
            // Don't need to remove template. Already Removed
            return;
        }
        // The key is the template id plus ".so", matching the file name used at the end of
        // saveTemplate.
        deleteTemplateFile(context, (TemplateinfoListManager.getInstance().getTemplateId(appId, userId) + ".so").getBytes());

        TemplateinfoListManager.getInstance().removeTemmplateInfo(appId, userId);
        TemplateinfoListManager.getInstance().saveTemplateInfos(secureStorage);
    }

    /**
     * Returns true when there is nothing to save (no extension map or no SD_TEMPLATE). The
     * template is expected as Base64 of compressed bytes. The app and user keys come from
     * umaParameters' own extension map, not from the extension argument.
     */
    public static boolean saveTemplate(Context context, final UmaParameters umaParameters, final Map<String, String> extension) {

        if (extension == null || extension.get("SD_TEMPLATE") == null) {
            return true;
        }

        String templateStr = extension.get("SD_TEMPLATE");

        // Guava throws IllegalArgumentException for text that is not valid Base64. Only
        // decompression errors are caught below.
        byte[] template = BaseEncoding.base64().decode(templateStr);

        byte[] uncompressed = null;

        // If decoding fails, the error is logged and nothing is saved.
        try {
            uncompressed = CompressionUtil.decompress(template);
        } catch (IOException | DataFormatException e) {
            Log.d(logTag, e.toString());
            return false;
        }



        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context);

        // A fresh 32-byte random value, encoded to a 44-character Base64 string, is passed to
        // TemplateInfo on each save.
        byte[] randomBytes = new byte[32];
        SecureRandom secureRandom = new SecureRandom();

        secureRandom.nextBytes(randomBytes);

        String keyEncoded = BaseEncoding.base64().encode(randomBytes);

        Map<String, String> keyExtensionList = umaParameters.getExtension();

        //Prepare Metadata for template
        String bioType = keyExtensionList.get("SD_BIO_TYPE");
        String userIdValue = keyExtensionList.get("SD_USR_ID");
        String appId = "SD" + umaParameters.getTenant() + umaParameters.getApp() + umaParameters.getClientId();
        // Because the bio type is part of the user key, one user can hold a separate template per
        // biometric type.
        String userId = "SD" + userIdValue + bioType;

        //Remove existing file & templateinfo - Keep only 1 template per user
        removeTemplate(context, appId, userId);

        // The singleton is loaded again because removeTemplate has just saved its changes to
        // SecureStorage.
        if (!TemplateinfoListManager.getInstance().isExist(secureStorage)) {
            TemplateinfoListManager.getInstance().create();
        } else {
            TemplateinfoListManager.getInstance().load(secureStorage);
        }

        TemplateInfo templateInfo = new TemplateInfo(appId, userId, keyEncoded, userId);

        templateInfo.setType(UAFAuthenticatorChecker.getBiometricsType(bioType));
        TemplateinfoListManager.getInstance().addTemplateInfo(templateInfo);
        TemplateinfoListManager.getInstance().saveTemplateInfos(secureStorage);

        // If the expiry entry cannot be saved, false is returned with the metadata already stored
        // and no file written.
        if(!saveCacheInfo(context, appId, userId, extension.get("SD_EXPIRATION_TIME")))
            return false;

        // The file name comes from the template id just registered for this app/user pair.
        return saveTemplateFile(context, (TemplateinfoListManager.getInstance().getTemplateId(appId, userId) + ".so").getBytes(), uncompressed);
    }
}
