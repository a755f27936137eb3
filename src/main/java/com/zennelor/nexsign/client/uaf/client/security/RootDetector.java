package com.zennelor.nexsign.client.uaf.client.security;

import android.os.Build;

import java.io.File;

/**
 * Tells a rooted device: a build signed with test keys, or an su binary or root manager app on
 * the file system.
 */
public final class RootDetector {

    /** Paths that exist only on a rooted device. */
    public final String[] environment = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su", "/data/data/com.noshufou.android.su"
    };

    /**
     * Holder idiom: INSTANCE is created when Holder is first used, and JVM class initialisation
     * makes that thread-safe.
     */
    public static final class Holder {
        public static final RootDetector INSTANCE = new RootDetector();
    }

    private RootDetector() {
    }

    public static boolean isDeviceRooted() {
        // Build.TAGS can be null, so it is checked before contains() is called.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /**
     * Only builds File objects; the file system is not touched until isSuspicious runs.
     */
    public static File[] inspectDevice(String[] paths) {
        File[] files = new File[paths.length];
        for (int i = 0; i < paths.length; i++) {
            files[i] = new File(paths[i]);
        }
        return files;
    }

    /**
     * Returns true at the first path that exists; an empty array gives false.
     */
    public static boolean isSuspicious(File[] files) {
        for (File file : files) {
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }
}
