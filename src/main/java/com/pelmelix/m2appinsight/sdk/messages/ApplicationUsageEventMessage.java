/*
 * Records one application usage event as an immutable Wire protobuf message of seventeen nullable
 * scalar fields. These are a version id, type, start and end dates, run time, a continuation flag,
 * and a time zone offset. The start and end locations are each spread over a timestamp, provider,
 * latitude, longitude and accuracy. Unlike ApplicationSessionMessage, the locations are flat
 * fields rather than nested messages. Callers fill the Builder and call build(); the private
 * constructor copies every builder field and then passes the builder to setBuilder. equals and
 * hashCode cover all seventeen fields in tag order.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

public final class ApplicationUsageEventMessage extends Message {

    /**
     * The constructors never assign these; fields left unset stay null, and these constants are
     * what a reader can use instead. Their order here does not follow tag order, since the tags
     * come only from the annotations.
     */
    public static final String DEFAULT_ENDLOCATIONPROVIDER = "";
    public static final String DEFAULT_STARTLOCATIONPROVIDER = "";
    public static final Long DEFAULT_APPLICATION_VERSION_ID = 0L;
    public static final Integer DEFAULT_TYPE = 0;
    public static final Long DEFAULT_START_DATE = 0L;
    public static final Long DEFAULT_END_DATE = 0L;
    public static final Integer DEFAULT_RUN_TIME = 0;
    public static final Boolean DEFAULT_CONTINUATION = false;
    public static final Long DEFAULT_STARTLOCATIONTIMESTAMP = 0L;
    public static final Double DEFAULT_STARTLATITUDE = 0.0;
    public static final Double DEFAULT_STARTLONGITUDE = 0.0;
    public static final Double DEFAULT_STARTACCURACY = 0.0;
    public static final Long DEFAULT_ENDLOCATIONTIMESTAMP = 0L;
    public static final Double DEFAULT_ENDLATITUDE = 0.0;
    public static final Double DEFAULT_ENDLONGITUDE = 0.0;
    public static final Double DEFAULT_ENDACCURACY = 0.0;
    public static final Integer DEFAULT_TIMEZONEOFFSET = 0;

    /**
     * Tags 1 to 17 fix each field's identity in the encoded bytes. A new field needs a new tag,
     * and reusing or moving a tag would make old data decode into the wrong field.
     */
    @ProtoField(tag = 1, type = INT64)
    public final Long application_version_id;

    @ProtoField(tag = 2, type = INT32)
    public final Integer type;

    @ProtoField(tag = 3, type = INT64)
    public final Long start_date;

    @ProtoField(tag = 4, type = INT64)
    public final Long end_date;

    /**
     * run_time is a 32-bit Integer while the dates are 64-bit Longs, so a run time above
     * Integer.MAX_VALUE cannot be held here.
     */
    @ProtoField(tag = 5, type = INT32)
    public final Integer run_time;

    /**
     * Boolean, not boolean: null means the flag was never set, and it differs from false in equals
     * and in hashCode, where null adds 0 and false adds 1237.
     */
    @ProtoField(tag = 6, type = BOOL)
    public final Boolean continuation;

    /**
     * Tags 7 to 11 describe the start location and tags 12 to 16 the end location, with the same
     * five fields in the same order.
     */
    @ProtoField(tag = 7, type = INT64)
    public final Long startLocationTimeStamp;

    @ProtoField(tag = 8, type = STRING)
    public final String startLocationProvider;

    /**
     * Coordinates and accuracy are DOUBLE, encoded as 64-bit IEEE values with no rounding.
     */
    @ProtoField(tag = 9, type = DOUBLE)
    public final Double startLatitude;

    @ProtoField(tag = 10, type = DOUBLE)
    public final Double startLongitude;

    @ProtoField(tag = 11, type = DOUBLE)
    public final Double startAccuracy;

    @ProtoField(tag = 12, type = INT64)
    public final Long endLocationTimeStamp;

    @ProtoField(tag = 13, type = STRING)
    public final String endLocationProvider;

    @ProtoField(tag = 14, type = DOUBLE)
    public final Double endLatitude;

    @ProtoField(tag = 15, type = DOUBLE)
    public final Double endLongitude;

    @ProtoField(tag = 16, type = DOUBLE)
    public final Double endAccuracy;

    @ProtoField(tag = 17, type = INT32)
    public final Integer timeZoneOffset;

    /**
     * Passes the builder's fields by position; several Long and Double parameters sit side by
     * side, so swapping two arguments still compiles but mixes up fields.
     */
    private ApplicationUsageEventMessage(Builder builder) {
        this(builder.application_version_id, builder.type, builder.start_date, builder.end_date, builder.run_time, builder.continuation, builder.startLocationTimeStamp, builder.startLocationProvider, builder.startLatitude, builder.startLongitude, builder.startAccuracy, builder.endLocationTimeStamp, builder.endLocationProvider, builder.endLatitude, builder.endLongitude, builder.endAccuracy, builder.timeZoneOffset);
        // Called after the fields are set so the Wire base message also takes over the builder's
        // remaining state.
        setBuilder(builder);
    }

    /**
     * Public so an event can be made without a Builder; the parameter order follows tags 1 to 17.
     */
    public ApplicationUsageEventMessage(Long application_version_id, Integer type, Long start_date, Long end_date, Integer run_time, Boolean continuation, Long startLocationTimeStamp, String startLocationProvider, Double startLatitude, Double startLongitude, Double startAccuracy, Long endLocationTimeStamp, String endLocationProvider, Double endLatitude, Double endLongitude, Double endAccuracy, Integer timeZoneOffset) {
        this.application_version_id = application_version_id;
        this.type = type;
        this.start_date = start_date;
        this.end_date = end_date;
        this.run_time = run_time;
        this.continuation = continuation;
        this.startLocationTimeStamp = startLocationTimeStamp;
        this.startLocationProvider = startLocationProvider;
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.startAccuracy = startAccuracy;
        this.endLocationTimeStamp = endLocationTimeStamp;
        this.endLocationProvider = endLocationProvider;
        this.endLatitude = endLatitude;
        this.endLongitude = endLongitude;
        this.endAccuracy = endAccuracy;
        this.timeZoneOffset = timeZoneOffset;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ApplicationUsageEventMessage)) return false;
        ApplicationUsageEventMessage o2 = (ApplicationUsageEventMessage) o;
        // The Double fields compare through Double.equals, so 0.0 and -0.0 differ and two NaN
        // values count as equal.
        return equals(application_version_id, o2.application_version_id)
                && equals(type, o2.type)
                && equals(start_date, o2.start_date)
                && equals(end_date, o2.end_date)
                && equals(run_time, o2.run_time)
                && equals(continuation, o2.continuation)
                && equals(startLocationTimeStamp, o2.startLocationTimeStamp)
                && equals(startLocationProvider, o2.startLocationProvider)
                && equals(startLatitude, o2.startLatitude)
                && equals(startLongitude, o2.startLongitude)
                && equals(startAccuracy, o2.startAccuracy)
                && equals(endLocationTimeStamp, o2.endLocationTimeStamp)
                && equals(endLocationProvider, o2.endLocationProvider)
                && equals(endLatitude, o2.endLatitude)
                && equals(endLongitude, o2.endLongitude)
                && equals(endAccuracy, o2.endAccuracy)
                && equals(timeZoneOffset, o2.timeZoneOffset);
    }

    @Override
    public int hashCode() {
        // Cached in the inherited hashCode field; 0 means not yet computed, so an event whose hash
        // is really 0, such as one with every field null, is rehashed on each call.
        int result = hashCode;
        if (result == 0) {
            result = application_version_id != null ? application_version_id.hashCode() : 0;
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (start_date != null ? start_date.hashCode() : 0);
            result = result * 37 + (end_date != null ? end_date.hashCode() : 0);
            result = result * 37 + (run_time != null ? run_time.hashCode() : 0);
            // Boolean hashes are 1231 for true and 1237 for false. For an event with only
            // continuation set to true, the hash is 1231 multiplied by 37 once for each of the
            // eleven later fields, with int overflow.
            result = result * 37 + (continuation != null ? continuation.hashCode() : 0);
            result = result * 37 + (startLocationTimeStamp != null ? startLocationTimeStamp.hashCode() : 0);
            result = result * 37 + (startLocationProvider != null ? startLocationProvider.hashCode() : 0);
            // Double.hashCode folds the 64-bit pattern into an int, so Double values equal under
            // equals always hash the same, NaN included.
            result = result * 37 + (startLatitude != null ? startLatitude.hashCode() : 0);
            result = result * 37 + (startLongitude != null ? startLongitude.hashCode() : 0);
            result = result * 37 + (startAccuracy != null ? startAccuracy.hashCode() : 0);
            result = result * 37 + (endLocationTimeStamp != null ? endLocationTimeStamp.hashCode() : 0);
            result = result * 37 + (endLocationProvider != null ? endLocationProvider.hashCode() : 0);
            result = result * 37 + (endLatitude != null ? endLatitude.hashCode() : 0);
            result = result * 37 + (endLongitude != null ? endLongitude.hashCode() : 0);
            result = result * 37 + (endAccuracy != null ? endAccuracy.hashCode() : 0);
            result = result * 37 + (timeZoneOffset != null ? timeZoneOffset.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable holder with public fields; each setter returns the builder for chaining, and none
     * checks its value, so null and any number are accepted.
     */
    public static final class Builder extends Message.Builder<ApplicationUsageEventMessage> {

        public Long application_version_id;
        public Integer type;
        public Long start_date;
        public Long end_date;
        public Integer run_time;
        public Boolean continuation;
        public Long startLocationTimeStamp;
        public String startLocationProvider;
        public Double startLatitude;
        public Double startLongitude;
        public Double startAccuracy;
        public Long endLocationTimeStamp;
        public String endLocationProvider;
        public Double endLatitude;
        public Double endLongitude;
        public Double endAccuracy;
        public Integer timeZoneOffset;

        public Builder() {
        }

        /**
         * Copies all seventeen fields from an existing event so a few can be changed before
         * build(); a null message leaves the builder as empty as the no-argument constructor does.
         */
        public Builder(ApplicationUsageEventMessage message) {
            super(message);
            if (message == null) return;
            this.application_version_id = message.application_version_id;
            this.type = message.type;
            this.start_date = message.start_date;
            this.end_date = message.end_date;
            this.run_time = message.run_time;
            this.continuation = message.continuation;
            this.startLocationTimeStamp = message.startLocationTimeStamp;
            this.startLocationProvider = message.startLocationProvider;
            this.startLatitude = message.startLatitude;
            this.startLongitude = message.startLongitude;
            this.startAccuracy = message.startAccuracy;
            this.endLocationTimeStamp = message.endLocationTimeStamp;
            this.endLocationProvider = message.endLocationProvider;
            this.endLatitude = message.endLatitude;
            this.endLongitude = message.endLongitude;
            this.endAccuracy = message.endAccuracy;
            this.timeZoneOffset = message.timeZoneOffset;
        }

        public Builder application_version_id(Long application_version_id) {
            this.application_version_id = application_version_id;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        /**
         * start_date and end_date are never checked against each other, so an end before the start
         * is accepted.
         */
        public Builder start_date(Long start_date) {
            this.start_date = start_date;
            return this;
        }

        public Builder end_date(Long end_date) {
            this.end_date = end_date;
            return this;
        }

        public Builder run_time(Integer run_time) {
            this.run_time = run_time;
            return this;
        }

        public Builder continuation(Boolean continuation) {
            this.continuation = continuation;
            return this;
        }

        public Builder startLocationTimeStamp(Long startLocationTimeStamp) {
            this.startLocationTimeStamp = startLocationTimeStamp;
            return this;
        }

        /**
         * Stores the string as given; passing null leaves the field unset.
         */
        public Builder startLocationProvider(String startLocationProvider) {
            this.startLocationProvider = startLocationProvider;
            return this;
        }

        /**
         * Latitude and longitude are set separately; nothing here checks that both are given or
         * that either lies within any range.
         */
        public Builder startLatitude(Double startLatitude) {
            this.startLatitude = startLatitude;
            return this;
        }

        public Builder startLongitude(Double startLongitude) {
            this.startLongitude = startLongitude;
            return this;
        }

        public Builder startAccuracy(Double startAccuracy) {
            this.startAccuracy = startAccuracy;
            return this;
        }

        public Builder endLocationTimeStamp(Long endLocationTimeStamp) {
            this.endLocationTimeStamp = endLocationTimeStamp;
            return this;
        }

        public Builder endLocationProvider(String endLocationProvider) {
            this.endLocationProvider = endLocationProvider;
            return this;
        }

        public Builder endLatitude(Double endLatitude) {
            this.endLatitude = endLatitude;
            return this;
        }

        public Builder endLongitude(Double endLongitude) {
            this.endLongitude = endLongitude;
            return this;
        }

        public Builder endAccuracy(Double endAccuracy) {
            this.endAccuracy = endAccuracy;
            return this;
        }

        /**
         * Accepts any Integer, negatives included, with no range check.
         */
        public Builder timeZoneOffset(Integer timeZoneOffset) {
            this.timeZoneOffset = timeZoneOffset;
            return this;
        }

        @Override
        public ApplicationUsageEventMessage build() {
            // Each call makes a new message from the builder's current values, so the builder can
            // be reused and changed between calls.
            return new ApplicationUsageEventMessage(this);
        }

    }
}
