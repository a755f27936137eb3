/*
 * Holds one shared AsmSingleton, which is built when the nested holder class first initializes
 * during a getInstance call.
 */
package com.zennelor.nexsign.client.uaf.asm.storage;

public final class AsmSingleton {

    public static final class InstanceHolder {
        private static final AsmSingleton INSTANCE = new AsmSingleton();

        public static AsmSingleton getInstance() {
            return INSTANCE;
        }
    }
}
