/*
 * Reports whether the device looks debuggable or rooted by combining independent checks.
 * isDebuggable uses the ADB setting, the app's debuggable flag and emulator system properties;
 * isRoot uses su execution, known su files, test-keys build tags and su binaries in common
 * directories. Each public method ORs its checks with short-circuiting, so later checks run only
 * when earlier ones return false.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SecurityUtil {

    private static final String TAG = "SecurityUtil";

    /**
     * Looks up the static get(String) method of the given class by reflection. The receiver passed
     * to invoke is ignored for a static method, and reflection errors propagate to the caller.
     */
    private static String getSystemProperty(Class clazz, String key)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method getMethod = clazz.getMethod("get", String.class);
        return (String)getMethod.invoke(clazz, key);
    }

    private static boolean isEmulator() {
        boolean result = false;

        // Any reflection failure, such as the hidden class not loading, leaves result false, so
        // the device is then treated as not an emulator.
        try {
            Class clazz = Class.forName("android.os.SystemProperties");

            LogUtil.d(TAG, "ro.kernel.qemu : " + getSystemProperty(clazz, "ro.kernel.qemu"));
            boolean chk1 = getSystemProperty(clazz, "ro.kernel.qemu").equals("1");
            boolean chk2 = getSystemProperty(clazz, "ro.hardware").equals("goldfish");
            boolean chk3 = getSystemProperty(clazz, "ro.product.model").equals("sdk");

            LogUtil.d(TAG , "" + chk1 + chk2 + chk3);
            result = chk1 || chk2 || chk3;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException ignore) {
        }
        return result;
    }

    private static boolean isAppDebuggable(Context context) {
        return ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0;
    }

    private static boolean canExecSu() {
        try {
            // Only whether the process could be started counts: no IOException means an su binary
            // was found and launched, whatever it then does.
            Runtime.getRuntime().exec("su");
            LogUtil.d(TAG, "exec su command successfully");
            return true;
        } catch (IOException e) {
            LogUtil.d(TAG, "fail to exec su command ");
            return false;
        }
    }

    private static boolean isAdbEnabled(Context context) {
        // A missing setting falls back to 0, so ADB counts as enabled only when the stored value
        // is exactly 1.
        boolean result = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
        return result;
    }

    private static boolean hasSuFiles(){

        String[] filesToCheck = new String[] {
                "/system/bin/su",
                "/system/xbin/su",
                "/system/app/Superuser.apk",
                "/data/data/com.noshufou.android.su"
        };

        for (String filePath : filesToCheck) {
            if (new File(filePath).exists()){
                LogUtil.d(TAG, "Rooting....");
                return true;
            }
        }
        return false;
    }

    private static boolean hasTestKeys(){
        String testKeys = Build.TAGS;
        if (testKeys != null && testKeys.contains("test-keys")){
            LogUtil.d(TAG, "check build key... test-keys...");
            return true;
        }else{
            LogUtil.d(TAG, "no test keys");
            return false;
        }
    }

    private static boolean hasSuInPaths() {
        String[] pathsArray = {
                "/sbin/",
                "/system/bin/",
                "/system/xbin/",
                "/data/local/xbin/",
                "/data/local/bin/",
                "/system/sd/xbin/",
                "/system/bin/failsafe/",
                "/data/local/"
        };

        boolean result = false;
        // The loop stops at the first directory that contains an su file.
        for (String path : pathsArray) {
            if(new File(path + "su").exists()){
                LogUtil.d(TAG, "found binary.. rooting..");
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isDebuggable(Context context){
        return isAdbEnabled(context) || isAppDebuggable(context) || isEmulator();
    }

    public static boolean isRoot(){
        return canExecSu() || hasSuFiles() || hasTestKeys() || hasSuInPaths();
    }
}
