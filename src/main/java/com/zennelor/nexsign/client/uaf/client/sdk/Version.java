package com.zennelor.nexsign.client.uaf.client.sdk;

import com.google.common.base.Preconditions;

/**
 * Version class represents a version with major number and minor number.
 */
public class Version {
    private final com.zennelor.nexsign.spec.uaf.common.Version version;

    /**
     * Rejects null with IllegalArgumentException, so the getters never dereference null.
     */
    Version(com.zennelor.nexsign.spec.uaf.common.Version version) {
        Preconditions.checkArgument(version != null, "version is null");
        this.version = version;
    }

    /**
     * Returns Version's major number.
     *
     * @return Version major number
     */
    public short getMajor() {
        return version.getMajor();
    }

    /**
     * Returns Version's minor number.
     *
     * @return Version's minor number
     */
    public short getMinor() {
        return version.getMinor();
    }

    @Override
    public String toString() {
        return "Version{" +
                "major=" + version.getMajor() +
                ", minor=" + version.getMinor() +
                '}';
    }
}
