package com.zennelor.nexsign.spec.uaf.transport.context;

import com.google.common.base.Preconditions;

/**
 * This class implements DeviceIdInfo object.
 */
public class DeviceIdInfo
{
    private final String devIdInfo;

    /**
     * Constructor.
     *
     * @param deviceIdInfo
     *            device ID information string
     */
    public DeviceIdInfo(String deviceIdInfo)
    {
        // Null is rejected, but an empty string is accepted.
        Preconditions.checkArgument(deviceIdInfo != null, "deviceIdInfo is NULL");
        devIdInfo = deviceIdInfo;
    }

    /**
     * Get device ID information string.
     * @return string
     */
    public String getDeviceIdInfo()
    {
        return devIdInfo;
    }
}
