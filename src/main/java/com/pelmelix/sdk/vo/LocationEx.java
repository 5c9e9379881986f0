/*
 * Extends an Android Location with a record id, an indicator flag, the time zone id and offset, an
 * optional indoor/outdoor weight and three bookkeeping fields. The Location copy constructor
 * records the device's default time zone as it stood at the fix time. toCsv and toLogMessage
 * serialize the fix, writing optional readings only when the matching has-check is true. equals
 * and hashCode compare the added identity fields together with the inherited position and motion
 * values.
 */
package com.pelmelix.sdk.vo;

import android.location.Location;

import com.pelmelix.sdk.messages.LocationLogMessage;

import java.util.TimeZone;

/**
 * This class extends the normal Location object in order to allow us to track more
 * specific information relating to the user's location.
 */

public class LocationEx extends Location{

    /**
     * toCsv writes "true" only when this equals exactly 1; any other value becomes "false".
     */
    public int indicatorFlag;
    /**
     * Stays -1 until assigned; equals compares it, but hashCode and toLogMessage leave it out.
     */
    public long recordId = -1;
    public int index = -1;
    public String timeZoneId;
    public int timeZoneOffset;
    /**
     * A boxed Float so that "no value" can be null; toCsv then writes the text "null" and equals
     * treats two nulls as equal.
     */
    public Float indoorOutdoorWeight = null;
    /**
     * These three fields take no part in equals, hashCode, toCsv or toLogMessage; the Location
     * copy constructor resets them to false, 0.0 and 0.
     */
    public boolean complete;
    public double weight;
    public long lastUpdateTime;



    /**
     * Creates a LocationEx for the given provider.
     */
    public LocationEx(String provider) {
        super(provider);
    }

    /**
     * This function converts the LocationEx Object to a CSV format for storage.
     */
    public String toCsv()
    {
        // Builds 13 comma-separated columns in a fixed order: record id, flag, time, zone id,
        // offset, provider, latitude, longitude, accuracy, altitude, bearing, speed and weight.
        // Any reader must follow the same order.
        String returnValue = "";
        returnValue += recordId;
        returnValue += "," + (indicatorFlag == 1 ? "true" : "false");
        returnValue += "," + getTime();
        // A non-empty id is wrapped in double quotes, so "UTC" becomes "UTC" with quotes included.
        // A null or empty id concatenates as the unquoted text null.
        returnValue += "," + (timeZoneId != null && !timeZoneId.equalsIgnoreCase("") ? "\"" + timeZoneId + "\"" : null );
        returnValue += "," + (timeZoneOffset);
        returnValue += "," + (getProvider() != null && !getProvider().equalsIgnoreCase("") ? "\"" + getProvider() + "\"" : null );
        returnValue += "," + getLatitude();
        returnValue += "," + getLongitude();
        // The conditional boxes the float, so a missing reading is written as the text null rather
        // than 0.0.
        returnValue += "," + (hasAccuracy() ? getAccuracy() : null);
        returnValue += "," + (hasAltitude() ? getAltitude() : null);
        returnValue += "," + (hasBearing() ? getBearing() : null);
        returnValue += "," + (hasSpeed() ? getSpeed() : null);
        returnValue += "," + indoorOutdoorWeight;
        return returnValue;
    }

    public LocationLogMessage toLogMessage()
    {
        // The message carries neither the record id nor the indicator flag.
        LocationLogMessage.Builder b = new LocationLogMessage.Builder();

        b.time_stamp(getTime());
        b.time_zone_id(timeZoneId);
        b.time_zone_offset(timeZoneOffset);
        b.provider(getProvider());
        b.latitude(getLatitude());
        b.longitude(getLongitude());

        // Absent readings are left unset on the builder instead of being sent as zero.
        if(hasAccuracy())
            b.accuracy(getAccuracy());

        if(hasAltitude())
            b.altitude(getAltitude());

        if(hasBearing())
            b.bearing(getBearing());

        if(hasSpeed())
            b.speed(getSpeed());

        b.indoorOutdoorWeight(indoorOutdoorWeight);

        return b.build();
    }


    /**
     * Checks whether two LocationEx objects are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;

        // Requires the exact class, so an instance of any subclass never equals a LocationEx.
        if (other == null || LocationEx.class != other.getClass()){
            return false;
        }

        LocationEx be = (LocationEx) other;

        if(be.recordId != this.recordId)
            return false;

        if(be.getProvider() == null ? this.getProvider() != null : !be.getProvider().equals(this.getProvider()))
            return false;

        if(be.indicatorFlag != this.indicatorFlag || be.timeZoneOffset != this.timeZoneOffset)
            return false;

        if(be.timeZoneId == null ? this.timeZoneId != null : !be.timeZoneId.equals(this.timeZoneId))
            return false;

        if(be.getTime() != this.getTime())
            return false;

        // Elapsed realtime is compared here but is not mixed into hashCode.
        if(be.getElapsedRealtimeNanos() != this.getElapsedRealtimeNanos())
            return false;

        if(be.getLatitude() != this.getLatitude())
            return false;

        if(be.getLongitude() != this.getLongitude())
            return false;

        // Altitude, speed, bearing and accuracy are compared as raw values without checking their
        // has-flags.
        if(be.getAltitude() != this.getAltitude())
            return false;

        if(be.getSpeed() != this.getSpeed())
            return false;

        if(be.getBearing() != this.getBearing())
            return false;

        if(be.getAccuracy() != this.getAccuracy())
            return false;

        if(be.indoorOutdoorWeight == null ? this.indoorOutdoorWeight != null : !be.indoorOutdoorWeight.equals(this.indoorOutdoorWeight))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier chain over the hashed fields; optional readings contribute 0 when their
        // has-check is false.
        int result = 31 + indicatorFlag;
        result = 31 * result + (timeZoneId != null ? timeZoneId.hashCode() : 0);
        result = 31 * result + timeZoneOffset;
        result = 31 * result + (getProvider() != null ? getProvider().hashCode() : 0);
        result = 31 * result + Long.valueOf(getTime()).hashCode();
        result = 31 * result + Double.valueOf(getLatitude()).hashCode();
        result = 31 * result + Double.valueOf(getLongitude()).hashCode();
        result = 31 * result + (hasAltitude() ? Double.valueOf(getAltitude()).hashCode() : 0);
        result = 31 * result + (hasSpeed() ? Float.valueOf(getSpeed()).hashCode() : 0);
        result = 31 * result + (hasBearing() ? Float.valueOf(getBearing()).hashCode() : 0);
        result = 31 * result + (hasAccuracy() ? Float.valueOf(getAccuracy()).hashCode() : 0);
        result = 31* result + (indoorOutdoorWeight != null ? Float.valueOf(indoorOutdoorWeight).hashCode() : 0);
        return result;
    }

    /**
     * Copies the given location and records the default time zone and its offset at the location's time.
     */
    public LocationEx(Location location)
    {
        // The superclass copy brings over the position and optional readings. The offset is taken
        // at the fix's own time, so daylight saving applies: in a zone at +1h standard and +2h
        // summer, a summer fix stores 7200000 ms.
        super(location);
        timeZoneId = TimeZone.getDefault().getID();
        timeZoneOffset = TimeZone.getDefault().getOffset(location.getTime());
        // Bookkeeping starts fresh. The String constructor instead leaves the zone id null and the
        // offset 0.
        complete = false;
        weight = 0.0;
        lastUpdateTime = 0L;
    }
}
