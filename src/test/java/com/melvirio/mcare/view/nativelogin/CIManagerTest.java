package com.melvirio.mcare.view.nativelogin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.mcare.util.DataUtil;
import app.message.MessageParser;

/**
 * The page's "storeCI" / "checkCI" commands, taken the way WebBridgeHandler.storeCiToList /
 * checkCiInList take them (to move onto the bridge once WebMessageHandler compiles).
 */
@RunWith(RobolectricTestRunner.class)
public class CIManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String bridge(String command, String ci) throws Exception {
        Map<String, String> args = MessageParser.parseMessage("{\"type\":\"command\",\"functionType\":\"" + command
                + "\",\"value\":{\"CI\":\"" + ci + "\",\"callbackFn\":\"cb\"}}").getDataMap();
        CIManager ciManager = new CIManager(activity);
        Boolean result = command.equals("storeCI") ? ciManager.storeCI(args.get("CI")) : ciManager.checkCI(args.get("CI"));
        return DataUtil.buildJavascriptCall(args.get("callbackFn"), "{\"success\":\"" + (result ? "Y" : "N") + "\"}");
    }

    @Test
    public void storedCiIsFound() throws Exception {
        assertEquals("javascript:cb('{\"success\":\"N\"}')", bridge("checkCI", "ci-1"));
        assertEquals("javascript:cb('{\"success\":\"Y\"}')", bridge("storeCI", "ci-1"));
        bridge("storeCI", "ci-2");
        assertEquals("javascript:cb('{\"success\":\"Y\"}')", bridge("checkCI", "ci-1"));
        assertEquals("javascript:cb('{\"success\":\"N\"}')", bridge("checkCI", "ci-3"));
    }
}
