package com.zennelor.nexsign.client.biometricsmanager;

import android.content.Context;

/**
 * Stand-in for the external biometrics manager module (face and voice engines, not in the tree).
 * It holds no engine: the face and voice authenticators stay off, as they need the engine modules.
 */
public class BiometricsManager {

    private static final BiometricsManager INSTANCE = new BiometricsManager();

    public static BiometricsManager getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize() {
    }
}
