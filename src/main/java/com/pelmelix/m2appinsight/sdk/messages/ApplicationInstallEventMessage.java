/*
 * Records one install event in a Wire message with five final scalar fields, tagged 1 to 5: two
 * INT64 version ids, an INT32 type, an INT64 date and an INT32 time zone offset. A Builder gathers
 * the values, and build() passes them through the private constructor into the public one before
 * calling setBuilder. equals and hashCode cover all five fields. The hash is cached in the
 * inherited hashCode field once it comes out nonzero.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

public final class ApplicationInstallEventMessage extends Message {

  /**
   * The Long defaults pair with the INT64 fields and the Integer defaults with the INT32 fields.
   * Neither constructor reads them, so a null field stays null.
   */
  public static final Long DEFAULT_APPLICATION_VERSION_ID = 0L;
  public static final Integer DEFAULT_TYPE = 0;
  public static final Long DEFAULT_DATE = 0L;
  public static final Long DEFAULT_UPDATED_APPLICATION_VERSION_ID = 0L;
  public static final Integer DEFAULT_TIMEZONEOFFSET = 0;

  /**
   * Id of the application version referenced by this install event
   */
  @ProtoField(tag = 1, type = INT64)
  public final Long application_version_id;

  /**
   * Type of the install event
   */
  @ProtoField(tag = 2, type = INT32)
  public final Integer type;

  /**
   * Date of this install event
   */
  @ProtoField(tag = 3, type = INT64)
  public final Long date;

  /**
   * Application version id this install event is updating to
   */
  @ProtoField(tag = 4, type = INT64)
  public final Long updated_application_version_id;

  /**
   * Timezone offset for this event
   */
  @ProtoField(tag = 5, type = INT32)
  public final Integer timeZoneOffset;

  /**
   * Stores all five values by reference without checks; type, date and timeZoneOffset are kept as
   * raw numbers, with no unit or range conversion here.
   */
  public ApplicationInstallEventMessage(Long application_version_id, Integer type, Long date, Long updated_application_version_id, Integer timeZoneOffset) {
    this.application_version_id = application_version_id;
    this.type = type;
    this.date = date;
    this.updated_application_version_id = updated_application_version_id;
    this.timeZoneOffset = timeZoneOffset;
  }

  /**
   * Only build() calls this; the delegated constructor fills the fields before setBuilder runs.
   */
  private ApplicationInstallEventMessage(Builder builder) {
    this(builder.application_version_id, builder.type, builder.date, builder.updated_application_version_id, builder.timeZoneOffset);
    setBuilder(builder);
  }

  /**
   * Compares the five fields in tag order through the base class helper; the instanceof test also
   * rejects null.
   */
  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ApplicationInstallEventMessage)) return false;
    ApplicationInstallEventMessage o = (ApplicationInstallEventMessage) other;
    return equals(application_version_id, o.application_version_id)
      && equals(type, o.type)
      && equals(date, o.date)
      && equals(updated_application_version_id, o.updated_application_version_id)
      && equals(timeZoneOffset, o.timeZoneOffset);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Long.hashCode XORs the high and low 32 bits, so an id of 1L contributes 1. With all other
      // fields null, the result goes 1, then 37, then 1369, then 50653, then 1874161.
      result = application_version_id != null ? application_version_id.hashCode() : 0;
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (date != null ? date.hashCode() : 0);
      result = result * 37 + (updated_application_version_id != null ? updated_application_version_id.hashCode() : 0);
      result = result * 37 + (timeZoneOffset != null ? timeZoneOffset.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Public fields plus chaining setters; none of the setters checks its argument.
   */
  public static final class Builder extends Message.Builder<ApplicationInstallEventMessage> {

    public Long application_version_id;
    public Integer type;
    public Long date;
    public Long updated_application_version_id;
    public Integer timeZoneOffset;

    public Builder() {
    }

    /**
     * A null message leaves all five fields null; otherwise each value is carried over by
     * reference.
     */
    public Builder(ApplicationInstallEventMessage message) {
      super(message);
      if (message == null) return;
      this.application_version_id = message.application_version_id;
      this.type = message.type;
      this.date = message.date;
      this.updated_application_version_id = message.updated_application_version_id;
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

    public Builder date(Long date) {
      this.date = date;
      return this;
    }

    public Builder updated_application_version_id(Long updated_application_version_id) {
      this.updated_application_version_id = updated_application_version_id;
      return this;
    }

    /**
     * Returns this like every setter here, so calls can be chained before build().
     */
    public Builder timeZoneOffset(Integer timeZoneOffset) {
      this.timeZoneOffset = timeZoneOffset;
      return this;
    }

    /**
     * Each call makes a new message from the builder's current values; later setter calls leave
     * messages already built unchanged.
     */
    @Override
    public ApplicationInstallEventMessage build() {
      return new ApplicationInstallEventMessage(this);
    }
  }
}
