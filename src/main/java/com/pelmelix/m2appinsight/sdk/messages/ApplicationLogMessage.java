/*
 * Holds one immutable Wire protobuf message of per-application metrics: an id, version string and
 * version id, a 64-bit date, the package name and uid, double readings for battery, cpu, memory
 * and several data counters (four of them with a back_ counterpart), and a crash count. Values are
 * staged in the mutable nested Builder and copied one by one into the final fields when build()
 * runs. The message is also handed to the Wire base class through setBuilder. equals compares all
 * seventeen fields, and hashCode folds the same fields into a value cached in the inherited
 * hashCode field.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ApplicationLogMessage extends Message {
    /**
     * Zero or empty default for each field, typed to match it; the constructors here store null
     * for an unset field rather than these values.
     */
    public static final Double DEFAULT_BATTERY = 0.0;
    public static final Double DEFAULT_BACK_BATTERY = 0.0;
    public static final Integer DEFAULT_APPLICATION_VERSION_ID = 0;
    public static final Double DEFAULT_MEMORY = 0.0;
    public static final Double DEFAULT_BACK_CPU = 0.0;
    public static final Double DEFAULT_DATA = 0.0;
    public static final Long DEFAULT_DATE = 0L;
    public static final Double DEFAULT_MOBILE_DATA = 0.0;
    public static final Double DEFAULT_BACK_DATA = 0.0;
    public static final Double DEFAULT_CPU = 0.0;
    public static final String DEFAULT_PACKAGE_NAME = "";
    public static final Integer DEFAULT_CRASH_COUNT = 0;
    public static final String DEFAULT_APPLICATION_VERSION = "";
    public static final Double DEFAULT_WIFI_DATA = 0.0;
    public static final Integer DEFAULT_ID = 0;
    public static final Double DEFAULT_BACK_MEMORY = 0.0;
    public static final Integer DEFAULT_UID = 0;
    /**
     * Each tag is the field's protobuf field number on the wire; tags 1 through 17 are each used
     * once, and changing one breaks decoding of data already encoded with the old number.
     * Declaration order here differs from tag order, which does not affect the encoding.
     */
    @ProtoField(tag = 8, type = Message.Datatype.DOUBLE)
    public final Double back_battery;
    @ProtoField(tag = 10, type = Message.Datatype.DOUBLE)
    public final Double back_cpu;
    @ProtoField(tag = 17, type = Message.Datatype.DOUBLE)
    public final Double back_data;
    @ProtoField(tag = 7, type = Message.Datatype.DOUBLE)
    public final Double battery;
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public final Integer application_version_id;
    @ProtoField(tag = 11, type = Message.Datatype.DOUBLE)
    public final Double memory;
    @ProtoField(tag = 12, type = Message.Datatype.DOUBLE)
    public final Double data;
    /**
     * The only INT64 field, so values beyond int range fit here, unlike the INT32 fields.
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public final Long date;
    @ProtoField(tag = 14, type = Message.Datatype.DOUBLE)
    public final Double mobile_data;
    @ProtoField(tag = 9, type = Message.Datatype.DOUBLE)
    public final Double cpu;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public final String package_name;
    @ProtoField(tag = 13, type = Message.Datatype.INT32)
    public final Integer crash_count;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String application_version;
    @ProtoField(tag = 15, type = Message.Datatype.DOUBLE)
    public final Double wifi_data;
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer id;
    @ProtoField(tag = 16, type = Message.Datatype.DOUBLE)
    public final Double back_memory;
    @ProtoField(tag = 6, type = Message.Datatype.INT32)
    public final Integer uid;

    /**
     * Copies every builder field through the public constructor first, because a this(...) call
     * must be the first statement, and only then passes the builder to the Wire base class.
     */
    ApplicationLogMessage(Builder builder) {
        this(builder.id, builder.application_version, builder.application_version_id, builder.date, builder.package_name, builder.uid, builder.battery, builder.back_battery, builder.cpu, builder.back_cpu, builder.memory, builder.data, builder.crash_count, builder.mobile_data, builder.wifi_data, builder.back_memory, builder.back_data);
        setBuilder(builder);
    }

    /**
     * Stores each argument unchanged, null included, with no validation or defaulting; parameters
     * run in tag order, from id (1) to back_data (17), not in field declaration order.
     */
    public ApplicationLogMessage(Integer id, String application_version, Integer application_version_id, Long date, String package_name, Integer uid, Double battery, Double back_battery, Double cpu, Double back_cpu, Double memory, Double data, Integer crash_count, Double mobile_data, Double wifi_data, Double back_memory, Double back_data) {
        this.id = id;
        this.application_version = application_version;
        this.application_version_id = application_version_id;
        this.date = date;
        this.package_name = package_name;
        this.uid = uid;
        this.battery = battery;
        this.back_battery = back_battery;
        this.cpu = cpu;
        this.back_cpu = back_cpu;
        this.memory = memory;
        this.data = data;
        this.crash_count = crash_count;
        this.mobile_data = mobile_data;
        this.wifi_data = wifi_data;
        this.back_memory = back_memory;
        this.back_data = back_data;
    }

    /**
     * Checks identity first, then type, then compares the fields in tag order with the
     * two-argument equals inherited from Message; the first mismatch ends the chain with false.
     */
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without reaching the field
        // comparison.
        if (!(other instanceof ApplicationLogMessage)) {
            return false;
        }
        ApplicationLogMessage o = (ApplicationLogMessage) other;
        if (equals(this.id, o.id) && equals(this.application_version, o.application_version) && equals(this.application_version_id, o.application_version_id) && equals(this.date, o.date) && equals(this.package_name, o.package_name) && equals(this.uid, o.uid) && equals(this.battery, o.battery) && equals(this.back_battery, o.back_battery) && equals(this.cpu, o.cpu) && equals(this.back_cpu, o.back_cpu) && equals(this.memory, o.memory) && equals(this.data, o.data) && equals(this.crash_count, o.crash_count) && equals(this.mobile_data, o.mobile_data) && equals(this.wifi_data, o.wifi_data) && equals(this.back_memory, o.back_memory) && equals(this.back_data, o.back_data)) {
            return true;
        }
        return false;
    }

    /**
     * Folds the fields in tag order as total = (total + fieldHash) * 37, counting a null field as
     * 0 and skipping the multiply after the last field. Example: with only id = 1 set, the total
     * is 1 multiplied by 37 sixteen times, wrapping around int overflow.
     */
    public int hashCode() {
        int result = this.hashCode;
        // Zero means not computed yet, so a message whose real hash is 0 is recomputed on every
        // call.
        if (result != 0) {
            return result;
        }
        int result2;
        if (this.id != null) {
            result2 = this.id.hashCode();
        } else {
            result2 = 0;
        }
        // Up to this point result2 holds the running total; from the next step on, result holds
        // the total and result2 is reused for each later field's hash.
        result2 *= 37;
        if (this.application_version != null) {
            result = this.application_version.hashCode();
        } else {
            result = 0;
        }
        result = (result2 + result) * 37;
        if (this.application_version_id != null) {
            result2 = this.application_version_id.hashCode();
        } else {
            result2 = 0;
        }
        result = (result + result2) * 37;
        if (this.date != null) {
            result2 = this.date.hashCode();
        } else {
            result2 = 0;
        }
        result = (result + result2) * 37;
        if (this.package_name != null) {
            result2 = this.package_name.hashCode();
        } else {
            result2 = 0;
        }
        result = (result + result2) * 37;
        if (this.uid != null) {
            result2 = this.uid.hashCode();
        } else {
            result2 = 0;
        }
        result = (result + result2) * 37;
        if (this.battery != null) {
            result2 = this.battery.hashCode();
        } else {
            result2 = 0;
        }
        result = (result + result2) * 37;
        if (this.back_battery != null) {
            result2 = this.back_battery.hashCode();
        } else {
            result2 = 0;
        }
        result = (result + result2) * 37;
        if (this.cpu != null) {
            result2 = this.cpu.hashCode();
        } else {
            result2 = 0;
        }
        result = (result + result2) * 37;
        if (this.back_cpu != null) {
            result2 = this.back_cpu.hashCode();
        } else {
            result2 = 0;
        }
        result = (result + result2) * 37;
        if (this.memory != null) {
            result2 = this.memory.hashCode();
        } else {
            result2 = 0;
        }
        result = (result + result2) * 37;
        if (this.data != null) {
            result2 = this.data.hashCode();
        } else {
            result2 = 0;
        }
        result = (result + result2) * 37;
        if (this.crash_count != null) {
            result2 = this.crash_count.hashCode();
        } else {
            result2 = 0;
        }
        result = (result + result2) * 37;
        if (this.mobile_data != null) {
            result2 = this.mobile_data.hashCode();
        } else {
            result2 = 0;
        }
        result = (result + result2) * 37;
        if (this.wifi_data != null) {
            result2 = this.wifi_data.hashCode();
        } else {
            result2 = 0;
        }
        result = (result + result2) * 37;
        if (this.back_memory != null) {
            result2 = this.back_memory.hashCode();
        } else {
            result2 = 0;
        }
        result = (result + result2) * 37;
        if (this.back_data != null) {
            result2 = this.back_data.hashCode();
        } else {
            result2 = 0;
        }
        // The last field is added without the trailing multiply by 37.
        result = result + result2;
        // The cache stays valid because every field is final and cannot change after construction.
        this.hashCode = result;
        return result;
    }

    /**
     * Mutable staging area with one field per message field. The setters return this so calls can
     * be chained. build() copies the current values into a new message, so changing or reusing the
     * builder later leaves messages already built as they were.
     */
    public static final class Builder extends Message.Builder<ApplicationLogMessage> {
        /**
         * The fields are public, so they can be assigned directly as well as through the setters;
         * both ways write to the same storage.
         */
        public Double back_battery;
        public Double back_cpu;
        public Double back_data;
        public Double battery;
        public Integer application_version_id;
        public Double memory;
        public Double data;
        public Long date;
        public Double mobile_data;
        public Double cpu;
        public String package_name;
        public Integer crash_count;
        public String application_version;
        public Double wifi_data;
        public Integer id;
        public Double back_memory;
        public Integer uid;

        /**
         * Starts with every field null, so a message built without any setter has all fields null,
         * not the DEFAULT_ values.
         */
        public Builder() {
        }

        /**
         * Seeds a builder from an existing message so a copy can be changed. super(message) must
         * come first. With a null message, only the base constructor runs and every field stays
         * null.
         */
        public Builder(ApplicationLogMessage message) {
            super(message);
            if (message != null) {
                this.id = message.id;
                this.application_version = message.application_version;
                this.application_version_id = message.application_version_id;
                this.date = message.date;
                this.package_name = message.package_name;
                this.uid = message.uid;
                this.battery = message.battery;
                this.back_battery = message.back_battery;
                this.cpu = message.cpu;
                this.back_cpu = message.back_cpu;
                this.memory = message.memory;
                this.data = message.data;
                this.crash_count = message.crash_count;
                this.mobile_data = message.mobile_data;
                this.wifi_data = message.wifi_data;
                this.back_memory = message.back_memory;
                this.back_data = message.back_data;
            }
        }

        /**
         * No field is checked for presence here; a field that was never set reaches the message as
         * null.
         */
        public ApplicationLogMessage build() {
            return new ApplicationLogMessage(this);
        }

        /**
         * Each setter overwrites one field, accepts null to clear it, and returns this for
         * chaining, e.g. new Builder().id(1).uid(1000).build() yields id 1, uid 1000, all else
         * null.
         */
        public Builder application_version_id(Integer application_version_id) {
            this.application_version_id = application_version_id;
            return this;
        }

        public Builder date(Long date) {
            this.date = date;
            return this;
        }

        public Builder package_name(String package_name) {
            this.package_name = package_name;
            return this;
        }

        public Builder application_version(String application_version) {
            this.application_version = application_version;
            return this;
        }

        public Builder battery(Double battery) {
            this.battery = battery;
            return this;
        }

        public Builder cpu(Double cpu) {
            this.cpu = cpu;
            return this;
        }

        public Builder memory(Double memory) {
            this.memory = memory;
            return this;
        }

        public Builder data(Double data) {
            this.data = data;
            return this;
        }

        public Builder mobile_data(Double mobile_data) {
            this.mobile_data = mobile_data;
            return this;
        }

        public Builder back_data(Double back_data) {
            this.back_data = back_data;
            return this;
        }

        public Builder back_battery(Double back_battery) {
            this.back_battery = back_battery;
            return this;
        }

        public Builder back_cpu(Double back_cpu) {
            this.back_cpu = back_cpu;
            return this;
        }

        public Builder back_memory(Double back_memory) {
            this.back_memory = back_memory;
            return this;
        }

        public Builder wifi_data(Double wifi_data) {
            this.wifi_data = wifi_data;
            return this;
        }

        public Builder id(Integer id) {
            this.id = id;
            return this;
        }

        public Builder crash_count(Integer crash_count) {
            this.crash_count = crash_count;
            return this;
        }

        public Builder uid(Integer uid) {
            this.uid = uid;
            return this;
        }
    }
}
