/*
 * Reads, checks and removes template blobs kept in SecureStorage under "<templateId>.so".
 * TMPLT_INFO rows, through TemplateInfoManager, supply which template ids exist for a type or
 * user. Removal deletes the blob and then soft-deletes the row. One shared instance comes from
 * getInstance.
 */
package com.zennelor.nexsign.client.templatemanager.operation;

import android.content.Context;
import android.util.Base64;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.templatemanager.util.TemplateUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class TemplateManager {

    /**
     * The size is cast to int and filled by a single read call. Returns null when the file cannot
     * be opened.
     */
    private static byte[] readFileBytes(String filePath) {
        File file = new File(filePath);
        int size = (int) file.length();

        byte[] bytes = new byte[size];
        BufferedInputStream buf = null;
        try {
            buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);

        } catch (IOException e) {
            e.getMessage();
        } finally {
            if (buf == null) {
                return null;
            }
            try {
                buf.close();
            } catch (IOException e) {
                e.getMessage();
            }
        }

        return bytes;
    }

    /**
     * The holder class is loaded on first call, so the instance is created lazily and once.
     */
    public static TemplateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The file name is the unpadded base64url of "<templateId>.so" under the app data directory.
     * When no id is found, the concatenation gives "null.so".
     */
    public byte[] getEncryptedTemplateBytesForSba(Context context, String appId, String userName) {
        String fileName = TemplateInfoManager.getTemplateIdOnlyForSBA(context, appId, userName) + ".so";

        return readFileBytes(context.getApplicationInfo().dataDir + "/" + Base64.encodeToString(fileName.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING));
    }

    public byte[] getTemplate(Context context, String templateId,
                              SecureStorage secureStorage, String wrappedKeyInB64) {

        String fileName = templateId + ".so";
        // A non-empty wrapped key selects storage for shared templates built from that key. A null
        // or empty key uses the storage passed in.
        SecureStorage storage = wrappedKeyInB64 != null && !wrappedKeyInB64.isEmpty() ?
                SecureStorageManager.newWBCSecureStorageForSharedTemplate(
                        context, wrappedKeyInB64.getBytes()) : secureStorage;
        return storage.getData(fileName.getBytes());
    }

    /**
     * False when the lookup returns null or an empty list.
     */
    public boolean hasEnrolledTemplatesWithType(Context context, String type) {
        int verificationType = TemplateUtil.converTypeToUserVerficationType(type);

        List<TemplateInfo> templateInfoList = TemplateInfoManager.getTemplateInfoListWithUserVerificationType(context, verificationType);
        if (templateInfoList == null) {
            return false;
        }

        return templateInfoList.size() == 0 ? false : true;
    }

    public boolean isExistTemplate(Context context, String templateId,
                                   SecureStorage secureStorage, String wrappedKeyInB64) {
        String fileName = templateId + ".so";
        byte[] actualEnrolledTemplates = null;
        // On a shared-device storage type, wrappedKeyInB64 is dereferenced, so it must not be null
        // there.
        if (SecureStorageManager.isStorageTypeForSharedDevice(context)) {
            SecureStorage storage = SecureStorageManager.newWBCSecureStorageForSharedTemplate(context, wrappedKeyInB64.getBytes());
            actualEnrolledTemplates = storage.getData(fileName.getBytes());
        } else {
            actualEnrolledTemplates = secureStorage.getData(fileName.getBytes());
        }
        // stored data shorter than 20 bytes is not treated as a template
        return !(actualEnrolledTemplates == null || actualEnrolledTemplates.length < 20);
    }

    public boolean removeAllTemplatesWithType(Context context, String type,
                                              SecureStorage storage) {
        boolean isRemoved = false;
        boolean ret = false;
        int verificationType = TemplateUtil.converTypeToUserVerficationType(type);

        List<TemplateInfo> templateInfoList = TemplateInfoManager.getTemplateInfoListWithUserVerificationType(context, verificationType);
        if (templateInfoList == null) {
            return false;
        }
        // Each row is soft-deleted whether or not its blob was removed. The method returns true if
        // at least one blob removal succeeded.
        for (TemplateInfo templateInfo : templateInfoList) {
            ret = storage.remove((templateInfo.templateId + ".so").getBytes());
            TemplateInfoManager.deleteTemplateInfo(context, templateInfo.templateId);
            if (ret == true) {
                isRemoved = true;
            }
        }

        return isRemoved;
    }

    /**
     * The row is soft-deleted even when the blob removal fails. The result reflects only the
     * storage removal.
     */
    public boolean removeTemplate(Context context, SecureStorage storage, String templateId) {

        boolean ret = storage.remove((templateId + ".so").getBytes());
        TemplateInfoManager.deleteTemplateInfo(context, templateId);
        return ret;
    }

    static final class InstanceHolder {
        private static final TemplateManager INSTANCE = new TemplateManager();
    }

}
