/*
 * Reads the bundled asset file, decodes it as URL-safe Base64, parses the text as a JSON array and
 * turns each object into a ClientEntry. FidoClientLocator calls it from its private constructor,
 * so it runs once, when the singleton is first built.
 */
package com.zennelor.nexsign.client.uaf.client.sdk.config;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asset file loader
 */
public final class MetadataLoader {
    public static List<ClientEntry> loadClients(Context baseContext) {
        List<ClientEntry> clientList = new ArrayList<>();
        try {
            InputStream is = baseContext.getAssets().open("asset.dat");
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);

            String asset = new String(Base64.decode(buffer, Base64.URL_SAFE));

            JSONArray jsonArr = new JSONArray(asset);

            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = jsonArr.getJSONObject(i);
                // Each object must carry AAID, VendorID, Package and Activity as strings; one
                // missing key throws JSONException and fails the whole load.
                ClientEntry ce = new ClientEntry(obj.getString("AAID"), obj.getString("VendorID"),
                        obj.getString("Package"), obj.getString("Activity"));
                clientList.add(ce);
            }
        }
        catch (IOException | JSONException e) {
            // A read or parse failure returns null instead of a partial list, and
            // FidoClientLocator treats null as a damaged asset.
            return null;
        }

        return clientList;
    }
}
