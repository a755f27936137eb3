package com.zennelor.nexsign.spec.uaf.transport.context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import com.google.common.base.Preconditions;

/**
 * This class implements LocationInfo object.
 */
public class LocationInfo
    implements Message
{
    /**
     * Builder for {@link LocationInfo}.
     */
    public static final class Builder
        implements Message.Builder
    {
        private final Long utcTime;
        private final Long elapsedRealtimeNanos;
        private final Double latitude;
        private final Double longitude;

        private Double altitude;
        private Float speed;
        private Float bearing;
        private Float accuracy;

        /**
         * The primitive arguments are boxed, so builder-made objects never have null required
         * fields. The null checks in validate() matter for parsed JSON.
         */
        private Builder(long utcTimeMillis, long elapsedRealtimeNanos, double latitude, double longitude)
        {
            this.utcTime = utcTimeMillis;
            this.elapsedRealtimeNanos = elapsedRealtimeNanos;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public LocationInfo build()
        {
            // Validated before returning, so out-of-range coordinates or non-positive times fail
            // at build time.
            LocationInfo o = new LocationInfo(this);
            o.validate();
            return o;
        }

        public Builder setAccuracy(Float accuracy)
        {
            this.accuracy = accuracy;
            return this;
        }

        public Builder setAltitude(Double altitude)
        {
            this.altitude = altitude;
            return this;
        }

        public Builder setBearing(Float bearing)
        {
            this.bearing = bearing;
            return this;
        }

        public Builder setSpeed(Float speed)
        {
            this.speed = speed;
            return this;
        }
    }

    /**
     * utcTime
     * <p>
     * REQUIRED
     */
    private final Long utcTime;

    /**
     * elapsedRealtimeNanos
     * <p>
     * REQUIRED
     */
    private final Long elapsedRealtimeNanos;

    /**
     * latitude
     * <p>
     * REQUIRED
     */
    private final Double latitude;

    /**
     * longitude
     * <p>
     * REQUIRED
     */
    private final Double longitude;

    /**
     * altitude
     * <p>
     * OPTIONAL
     */
    private final Double altitude;

    /**
     * speed
     * <p>
     * OPTIONAL
     */
    private final Float speed;

    /**
     * bearing
     * <p>
     * OPTIONAL
     */
    private final Float bearing;

    /**
     * accuracy
     * <p>
     * OPTIONAL
     */
    private final Float accuracy;

    /**
     * Deserialize JSON string and create {@link LocationInfo} object.
     *
     * @param json
     *            JSON string
     * @return {@link LocationInfo} object
     * @throws IllegalArgumentException
     *             the string is not valid JSON LocationInfo string.
     */
    public static LocationInfo fromJson(String json)
    {
        LocationInfo o;
        try {
            // Parse failures caught below are all rethrown as IllegalArgumentException.
            o = GsonHelper.fromJson(json, LocationInfo.class);
        }
        catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        }
        catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        }
        catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Parsed objects skip the builder, so they are validated here.
        o.validate();
        return o;
    }

    @Override
    public void validate()
    {
        Preconditions.checkState(utcTime != null, "Invalid Current Time");
        // Must be strictly positive, so 0 is rejected.
        Preconditions.checkState(utcTime > 0, "Invalid Current Time");

        Preconditions.checkState(elapsedRealtimeNanos != null, "Invalid Elapsed Real Time");
        // Must be strictly positive, so 0 is rejected.
        Preconditions.checkState(elapsedRealtimeNanos > 0, "Invalid Elapsed Real Time");

        Preconditions.checkState(latitude != null, "Invalid Latitude");
        // Inclusive range: 90.0 passes and 90.1 fails. NaN fails every comparison and is rejected.
        Preconditions.checkState((latitude >= -90.0 && latitude <= 90.0), "Invalid Latitude");

        Preconditions.checkState(longitude != null, "Invalid Longitude");
        // Inclusive range: -180.0 passes and -180.5 fails. NaN is rejected.
        Preconditions.checkState((longitude >= -180.0 && longitude <= 180.0), "Invalid Longitude");

        if (bearing != null) {
            // Half-open range: 0 passes and 360 fails. Altitude, speed and accuracy have no range
            // checks.
            Preconditions.checkState((bearing >= 0) && (bearing < 360), "Invalid Bearing");
        }
    }

    private LocationInfo(Builder builder)
    {
        utcTime = builder.utcTime;
        elapsedRealtimeNanos = builder.elapsedRealtimeNanos;
        latitude = builder.latitude;
        longitude = builder.longitude;

        altitude = builder.altitude;
        speed = builder.speed;
        bearing = builder.bearing;
        accuracy = builder.accuracy;
    }

    /**
     * Create {@link Builder}.
     *
     * @param utcTime
     *            UTC time
     * @param elapsedRealtimeNanos
     *            elapsed real time in nanoseconds
     * @param latitude
     *            latitude
     * @param longitude
     *            longitude
     * @return {@link Builder} object
     */
    public static Builder newBuilder(long utcTime, long elapsedRealtimeNanos, double latitude, double longitude)
    {
        return new Builder(utcTime, elapsedRealtimeNanos, latitude, longitude);
    }

    /**
     * Get accuracy.
     *
     * @return accuracy, or {@code null} if not set.
     */
    public Float getAccuracy()
    {
        return accuracy;
    }

    /**
     * Get altitude.
     *
     * @return altitude, or {@code null} if not set.
     */
    public Double getAltitude()
    {
        return altitude;
    }

    /**
     * Get bearing.
     *
     * @return degree, or {@code null} if not set.
     */
    public Float getBearing()
    {
        return bearing;
    }

    /**
     * Get elapsedRealtimeNanos.
     *
     * @return elapsed real time in nanoseconds.
     */
    public long getElapsedRealtimeNanos()
    {
        // Unboxes the field; a validated object always has a non-null value here.
        return elapsedRealtimeNanos;
    }

    /**
     * Get latitude.
     *
     * @return degree. The value is in the range -90.00 to 90.00.
     */
    public double getLatitude()
    {
        return latitude;
    }

    /**
     * Get longitude.
     *
     * @return degree. The value is in the range -180.00 to 180.00.
     */
    public double getLongitude()
    {
        return longitude;
    }

    /**
     * Get speed.
     *
     * @return speed, or {@code null} if not set.
     */
    public Float getSpeed()
    {
        return speed;
    }

    /**
     * Get UTC time.
     *
     * @return UTC time
     */
    public long getUtcTime()
    {
        return utcTime;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }
}
