/*
 * Describes one application session as an immutable Wire protobuf message. It holds a version id,
 * type, start and end times, run time, time zone offset, a start and an end LocationLogMessage,
 * and a repeated list of ApplicationSessionDataMessage entries. The Builder collects these values,
 * with data() rejecting lists that hold a null, and build() hands the builder to the private
 * constructor. Nested messages and the list take part in equals and hashCode through their own
 * implementations.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class ApplicationSessionMessage extends Message {

    /**
     * None of these is stored by the constructors; a null field means unset, and DEFAULT_DATA is
     * the empty list to read in its place.
     */
    public static final Long DEFAULT_APPLICATIONVERSIONID = 0L;
    public static final Integer DEFAULT_TYPE = 0;
    public static final Long DEFAULT_STARTDATE = 0L;
    public static final Long DEFAULT_ENDDATE = 0L;
    public static final Integer DEFAULT_RUNTIME = 0;
    public static final Integer DEFAULT_TIMEZONEOFFSET = 0;
    public static final List<ApplicationSessionDataMessage> DEFAULT_DATA = Collections.emptyList();

    @ProtoField(tag = 1, type = INT64)
    public final Long applicationVersionId;

    @ProtoField(tag = 2, type = INT32)
    public final Integer type;

    @ProtoField(tag = 3, type = INT64)
    public final Long startDate;

    @ProtoField(tag = 4, type = INT64)
    public final Long endDate;

    @ProtoField(tag = 5, type = INT32)
    public final Integer runTime;

    @ProtoField(tag = 6, type = INT32)
    public final Integer timeZoneOffset;

    /**
     * No scalar datatype is given because this field is an embedded message whose encoding comes
     * from LocationLogMessage.
     */
    @ProtoField(tag = 7)
    public final LocationLogMessage startLocation;

    @ProtoField(tag = 8)
    public final LocationLogMessage endLocation;

    /**
     * REPEATED makes tag 9 a list; each element is written as its own embedded
     * ApplicationSessionDataMessage.
     */
    @ProtoField(tag = 9, label = REPEATED)
    public final List<ApplicationSessionDataMessage> data;

    private ApplicationSessionMessage(Builder builder) {
        this(builder.applicationVersionId, builder.type, builder.startDate, builder.endDate, builder.runTime, builder.timeZoneOffset, builder.startLocation, builder.endLocation, builder.data);
        setBuilder(builder);
    }

    public ApplicationSessionMessage(Long applicationVersionId, Integer type, Long startDate, Long endDate, Integer runTime, Integer timeZoneOffset, LocationLogMessage startLocation, LocationLogMessage endLocation, List<ApplicationSessionDataMessage> data) {
        this.applicationVersionId = applicationVersionId;
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.runTime = runTime;
        this.timeZoneOffset = timeZoneOffset;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        // Unlike the other fields, the list is not stored as the reference passed in but goes
        // through immutableCopyOf from the Wire base class.
        this.data = immutableCopyOf(data);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ApplicationSessionMessage)) return false;
        ApplicationSessionMessage o2 = (ApplicationSessionMessage) o;
        // Locations and the data list compare through their own equals, so a session matches
        // another only if every entry matches, in the same order.
        return equals(applicationVersionId, o2.applicationVersionId)
                && equals(type, o2.type)
                && equals(startDate, o2.startDate)
                && equals(endDate, o2.endDate)
                && equals(runTime, o2.runTime)
                && equals(timeZoneOffset, o2.timeZoneOffset)
                && equals(startLocation, o2.startLocation)
                && equals(endLocation, o2.endLocation)
                && equals(data, o2.data);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Computed once and cached in the inherited hashCode field; a result of exactly 0 is
            // recomputed on each call.
            result = applicationVersionId != null ? applicationVersionId.hashCode() : 0;
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (startDate != null ? startDate.hashCode() : 0);
            result = result * 37 + (endDate != null ? endDate.hashCode() : 0);
            result = result * 37 + (runTime != null ? runTime.hashCode() : 0);
            result = result * 37 + (timeZoneOffset != null ? timeZoneOffset.hashCode() : 0);
            result = result * 37 + (startLocation != null ? startLocation.hashCode() : 0);
            result = result * 37 + (endLocation != null ? endLocation.hashCode() : 0);
            // A null list adds 1 where other null fields add 0, and an empty list's hashCode is
            // also 1; so a session with every field null and an empty or null list hashes to 1.
            result = result * 37 + (data != null ? data.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ApplicationSessionMessage> {

        public Long applicationVersionId;
        public Integer type;
        public Long startDate;
        public Long endDate;
        public Integer runTime;
        public Integer timeZoneOffset;
        public LocationLogMessage startLocation;
        public LocationLogMessage endLocation;
        public List<ApplicationSessionDataMessage> data;

        public Builder() {
        }

        /**
         * Starts from an existing message for editing; with a null message every field stays null.
         * The list is taken through copyOf, while the other fields are assigned as they are.
         */
        public Builder(ApplicationSessionMessage message) {
            super(message);
            if (message == null) return;
            this.applicationVersionId = message.applicationVersionId;
            this.type = message.type;
            this.startDate = message.startDate;
            this.endDate = message.endDate;
            this.runTime = message.runTime;
            this.timeZoneOffset = message.timeZoneOffset;
            this.startLocation = message.startLocation;
            this.endLocation = message.endLocation;
            this.data = copyOf(message.data);
        }

        public Builder applicationVersionId(Long applicationVersionId) {
            this.applicationVersionId = applicationVersionId;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder startDate(Long startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder endDate(Long endDate) {
            this.endDate = endDate;
            return this;
        }

        public Builder runTime(Integer runTime) {
            this.runTime = runTime;
            return this;
        }

        public Builder timeZoneOffset(Integer timeZoneOffset) {
            this.timeZoneOffset = timeZoneOffset;
            return this;
        }

        public Builder startLocation(LocationLogMessage startLocation) {
            this.startLocation = startLocation;
            return this;
        }

        public Builder endLocation(LocationLogMessage endLocation) {
            this.endLocation = endLocation;
            return this;
        }

        public Builder data(List<ApplicationSessionDataMessage> data) {
            // checkForNulls rejects a list containing a null element, so a bad entry fails here
            // when it is set rather than later.
            this.data = checkForNulls(data);
            return this;
        }

        @Override
        public ApplicationSessionMessage build() {
            // No required-field check is made, so any subset of fields, including none, yields a
            // message.
            return new ApplicationSessionMessage(this);
        }

    }
}
