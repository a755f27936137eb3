/*
 * Holds app-wide static values on top of AppSettings. These are keys used for bridge data
 * exchange, the list of required Android permissions, descriptive entries for permission groups,
 * HTTP method names and a few flags. The fields are public, static and not final, so any code can
 * reassign them at runtime.
 */
package com.melvirio.mcare.commons;

import android.Manifest;

import java.util.ArrayList;

import app.permission.PermissionList;
import app.permission.PermissionType;
import app.settings.AppSettings;

public class AppConstants extends AppSettings {

    // bridge
    public static String authenticatorKey = BridgeKey.AUTHENTICATOR.toString();
    /**
     * BridgeKey is reachable here through inheritance from AppSettings; these keys are its string
     * forms.
     */
    public static String dataKey = BridgeKey.DATA.toString();
    public static String externalUserIdKey = "externalUserId";
    public static String extraDataKey = "extraData";
    public static String serviceMessageKey = "serviceMessage";
    public static String resultKey = "result";
    public static String dirtyKey = "dirty";

    // 안드로이드 권한 (필수권한)
    public static ArrayList<String> requiredPermissions = new ArrayList<String>() {
        {
            // Filled by an instance initializer of an anonymous ArrayList subclass, so the list
            // keeps exactly this order.
            add(Manifest.permission.ACCESS_NETWORK_STATE);
            add(Manifest.permission.ACCESS_WIFI_STATE);
            add(Manifest.permission.ACCESS_FINE_LOCATION);
            add(Manifest.permission.ACCESS_COARSE_LOCATION);
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    };

    /**
     * Each entry takes an int, an image, a title and a message. The three permission entries build
     * the title as title + "(" + title type + ")". The last entry instead uses 1, image 0, a
     * notice text and an empty message.
     */
    public static PermissionList[] serviceSettings = new PermissionList[]{
            new PermissionList(0, PermissionType.PHONE.getImage()
                    , PermissionType.PHONE.getTitle()+"("+PermissionType.PHONE.getTitleType()+")"
                    , PermissionType.PHONE.getMsg()),
            new PermissionList(0, PermissionType.STORAGE.getImage()
                    , PermissionType.STORAGE.getTitle()+"("+PermissionType.STORAGE.getTitleType()+")"
                    , PermissionType.STORAGE.getMsg()),
            new PermissionList(0, PermissionType.LOCATION.getImage()
                    , PermissionType.LOCATION.getTitle()+"("+PermissionType.LOCATION.getTitleType()+")"
                    , PermissionType.LOCATION.getMsg()),
            new PermissionList(1, 0
                    , "※ 선택적 접근 권한은 해당 기능을 사용할 때 허용이 필요하며,"
                    + " 비허용시에도 해당기능 외 서비스 이용이 가능합니다."
                    , ""),
    };

    /**
     * Starts true and can be changed at runtime by any code.
     */
    public static boolean enabled2 = true;

    public static String methodGet  = "GET";
    public static String methodPost = "POST";

    /**
     * Starts false and can be changed at runtime by any code.
     */
    public static boolean autoLoginFlag = false;

    /**
     * MCareApplication passes this value to AppSettings.setCurrentCode at startup.
     */
    public static String dummyValue = "AAAAA";
}
