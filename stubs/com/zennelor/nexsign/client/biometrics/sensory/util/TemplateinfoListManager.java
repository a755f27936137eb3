package com.zennelor.nexsign.client.biometrics.sensory.util;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the optional Sensory biometrics module (not in this tree): its list of enrolled
 * templates, kept as JSON in the secure storage. The biometric engine is not rebuilt: a template
 * is handed on as the bytes of its file, without the engine's own encryption.
 */
public class TemplateinfoListManager {

    private static final byte[] KEY = "sensoryTemplateInfoList".getBytes(StandardCharsets.UTF_8);
    private static final TemplateinfoListManager INSTANCE = new TemplateinfoListManager();

    private List<TemplateInfo> infos = new ArrayList<>();

    public static TemplateinfoListManager getInstance() {
        return INSTANCE;
    }

    public boolean isExist(SecureStorage storage) {
        return storage.isExist(KEY);
    }

    public void create() {
        infos = new ArrayList<>();
    }

    public void load(SecureStorage storage) {
        byte[] data = storage.getData(KEY);
        infos = data == null ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(new Gson().fromJson(new String(data, StandardCharsets.UTF_8), TemplateInfo[].class)));
    }

    public void saveTemplateInfos(SecureStorage storage) {
        storage.store(KEY, new Gson().toJson(infos).getBytes(StandardCharsets.UTF_8));
    }

    public void addTemplateInfo(TemplateInfo info) {
        infos.add(info);
    }

    private TemplateInfo find(String appId, String userId) {
        for (TemplateInfo info : infos) {
            if (info.appId.equals(appId) && info.userId.equals(userId)) {
                return info;
            }
        }
        return null;
    }

    /** Returns null when the user has no template for the app. */
    public String getTemplateId(String appId, String userId) {
        TemplateInfo info = find(appId, userId);
        return info == null ? null : info.templateId;
    }

    public void removeTemmplateInfo(String appId, String userId) {
        infos.remove(find(appId, userId));
    }

    /** The template file (in the app's data directory, named as the template manager names it), or null. */
    public byte[] getEncryptedTemplateBytesForSharedDevice(Context context, String appId, String userId) {
        String templateId = getTemplateId(appId, userId);
        if (templateId == null) {
            return null;
        }
        File file = new File(context.getApplicationInfo().dataDir, Base64.encodeToString(
                (templateId + ".so").getBytes(), Base64.NO_PADDING | Base64.URL_SAFE));
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
