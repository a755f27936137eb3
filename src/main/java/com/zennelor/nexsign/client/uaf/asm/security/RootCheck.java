/*
 * Root-detection helpers: a list of su and superuser paths, a check of whether any given file
 * exists, and a test-keys check of the build tags.
 */
package com.zennelor.nexsign.client.uaf.asm.security;

import android.os.Build;

import java.io.File;

/**
 * Signs of a rooted device: su binaries and superuser apps, and a build signed with test keys.
 */
public final class RootCheck {

    /**
     * An instance field, reached through InstanceHolder.INSTANCE; containsRootFiles takes File
     * objects, not these strings.
     */
    public final String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
            "/system/app/Superuser.apk", "/data/data/com.noshufou.android.su"};

    /**
     * The holder class is initialized on first access, so INSTANCE is created lazily and once, by
     * the JVM's class-initialization rules.
     */
    public static final class InstanceHolder {
        public static final RootCheck INSTANCE = new RootCheck();
    }

    /**
     * Returns true at the first existing file; an empty array gives false.
     */
    public static boolean containsRootFiles(File[] files) {
        for (File file : files) {
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the build is signed with test keys, i.e. it is not a secure release build: the
     * caller takes true as a failed check.
     */
    public static boolean isTestKeysBuild() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
