/*
 * Records a reading taken with no network signal, adding time-zone fields to the inherited signal
 * data. The same values can be written out as a comma-separated row or copied into a built message
 * object.
 */
package com.pelmelix.sdk.vo;

import com.pelmelix.sdk.messages.NoNetworkSignalInfoMessage;

public class NoNetworkSignalInfo extends MobileNetworkSignalInfo {
    public String timeZoneId = "";
    public Long timeZoneOffset = null;

    /**
     * The columns are id, transmitted, timestamp, time zone, offset, phone type, location time,
     * provider, latitude, longitude, accuracy, operator name, MCC and MNC. Text columns are
     * wrapped in double quotes. A null or empty text column prints the bare word null, and so does
     * a null timeZoneOffset. The transmitted column prints true only when the value is 1; for
     * example, 0 or 2 prints false.
     */
    public String toCsvString() {
        StringBuilder str = new StringBuilder(id + "")
                .append("," + (transmitted == 1 ? "true" : "false"))
                .append("," + timeStamp)
                .append(","
                        + (timeZone != null && !timeZone.equalsIgnoreCase("") ? ("\"" + timeZone + "\"")
                        : null))
                .append("," + timeZoneOffset)

                .append(","
                        + (phoneType != null && !phoneType.equalsIgnoreCase("") ? ("\"" + phoneType + "\"")
                        : null))
                .append("," + locationTimeStamp)
                .append(","
                        + (locationProvider != null && !locationProvider
                        .equalsIgnoreCase("") ? ("\"" + locationProvider + "\"")
                        : null)).append("," + latitude)
                .append("," + longitude).append("," + accuracy)

                .append(","
                        + (simOperatorName != null && !simOperatorName.equalsIgnoreCase("") ? ("\""
                        + simOperatorName + "\"")
                        : null)).append("," + simMcc).append("," + simMnc);

        return str.toString();
    }

    /**
     * Copies every field that the CSV row carries except id and transmitted into the builder,
     * casting accuracy to double.
     */
    public NoNetworkSignalInfoMessage toNoSignalInfoMessage() {
        NoNetworkSignalInfoMessage.Builder builder = new NoNetworkSignalInfoMessage.Builder();
        builder.timeStamp(timeStamp);
        builder.timeZone(timeZone);
        builder.timeZoneOffset(timeZoneOffset);
        builder.phoneType(phoneType);
        builder.locationTimeStamp(locationTimeStamp);
        builder.locationProvider(locationProvider);
        builder.latitude(latitude);
        builder.longitude(longitude);
        builder.accuracy((double) accuracy);
        builder.simOperatorName(simOperatorName);
        builder.simMnc(simMnc);
        builder.simMcc(simMcc);
        return builder.build();
    }
}
