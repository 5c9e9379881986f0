/*
 * Defines an immutable protobuf message for the Wire runtime with nine optional scalar fields
 * (64-bit ids, dates and counts, 32-bit type, state and offset, and one string). Values are set on
 * the mutable Builder, which build() turns into the message. The nested adapter encodes non-null
 * fields by tag and decodes bytes back through a Builder. Unrecognised tags are kept as unknown
 * fields, so a decode followed by an encode carries them along. A null field means absent and is
 * omitted from the encoded bytes.
 */
package com.pelmelix.sdk.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import okio.ByteString;

import java.io.IOException;

public final class DataUsageEventMessage extends Message<DataUsageEventMessage, DataUsageEventMessage.Builder> {
  /**
   * A single shared codec instance. It is passed to the superclass in every constructor, so that
   * generic Wire code can size, encode and redact any instance without knowing its type.
   */
  public static final ProtoAdapter<DataUsageEventMessage> ADAPTER = new ProtoAdapter_DataUsageEventMessage();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_APPLICATIONVERSIONID = 0L;

  public static final Long DEFAULT_STARTDATE = 0L;

  public static final Long DEFAULT_ENDDATE = 0L;

  public static final Integer DEFAULT_TYPE = 0;

  public static final Integer DEFAULT_STATE = 0;

  public static final Long DEFAULT_TX = 0L;

  public static final Long DEFAULT_RX = 0L;

  public static final String DEFAULT_PACKAGENAMES = "";

  public static final Integer DEFAULT_TIMEZONEOFFSET = 0;

  /**
   * Tag numbers are the wire contract. Renumbering a field makes previously encoded bytes decode
   * into the wrong field or into the unknown fields.
   */
  @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long applicationVersionId;

  @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long startDate;

  @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long endDate;

  @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#INT32")
  public final Integer type;

  @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#INT32")
  public final Integer state;

  @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long tx;

  @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long rx;

  @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String packageNames;

  @WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#INT32")
  public final Integer timeZoneOffset;

  public DataUsageEventMessage(Long applicationVersionId, Long startDate, Long endDate, Integer type, Integer state, Long tx, Long rx, String packageNames, Integer timeZoneOffset) {
    // Convenience form for callers that have no unknown fields; it delegates with an empty byte
    // string.
    this(applicationVersionId, startDate, endDate, type, state, tx, rx, packageNames, timeZoneOffset, ByteString.EMPTY);
  }

  public DataUsageEventMessage(Long applicationVersionId, Long startDate, Long endDate, Integer type, Integer state, Long tx, Long rx, String packageNames, Integer timeZoneOffset, ByteString unknownFields) {
    // The superclass keeps the adapter and the unknown-field bytes; unknownFields() later returns
    // these bytes to equals, hashCode, encode and newBuilder.
    super(ADAPTER, unknownFields);
    this.applicationVersionId = applicationVersionId;
    this.startDate = startDate;
    this.endDate = endDate;
    this.type = type;
    this.state = state;
    this.tx = tx;
    this.rx = rx;
    this.packageNames = packageNames;
    this.timeZoneOffset = timeZoneOffset;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.applicationVersionId = applicationVersionId;
    builder.startDate = startDate;
    builder.endDate = endDate;
    builder.type = type;
    builder.state = state;
    builder.tx = tx;
    builder.rx = rx;
    builder.packageNames = packageNames;
    builder.timeZoneOffset = timeZoneOffset;
    // Copying the unknown fields means a message rebuilt from this builder re-encodes the same
    // unrecognised tags.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DataUsageEventMessage)) return false;
    DataUsageEventMessage o = (DataUsageEventMessage) other;
    // Unknown fields take part in equality, so two messages with identical known fields but
    // different unrecognised bytes are not equal. Internal.equals treats two nulls as equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(applicationVersionId, o.applicationVersionId)
        && Internal.equals(startDate, o.startDate)
        && Internal.equals(endDate, o.endDate)
        && Internal.equals(type, o.type)
        && Internal.equals(state, o.state)
        && Internal.equals(tx, o.tx)
        && Internal.equals(rx, o.rx)
        && Internal.equals(packageNames, o.packageNames)
        && Internal.equals(timeZoneOffset, o.timeZoneOffset);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, with 0 meaning not yet computed. A
    // message whose hash really is 0 is recomputed on each call. Because every field is final,
    // concurrent first calls compute the same value.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies the running value by 37 and adds the next field's hash, with null
      // contributing 0, so the same values in different fields give different results.
      result = result * 37 + (applicationVersionId != null ? applicationVersionId.hashCode() : 0);
      result = result * 37 + (startDate != null ? startDate.hashCode() : 0);
      result = result * 37 + (endDate != null ? endDate.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (state != null ? state.hashCode() : 0);
      result = result * 37 + (tx != null ? tx.hashCode() : 0);
      result = result * 37 + (rx != null ? rx.hashCode() : 0);
      result = result * 37 + (packageNames != null ? packageNames.hashCode() : 0);
      result = result * 37 + (timeZoneOffset != null ? timeZoneOffset.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (applicationVersionId != null) builder.append(", applicationVersionId=").append(applicationVersionId);
    if (startDate != null) builder.append(", startDate=").append(startDate);
    if (endDate != null) builder.append(", endDate=").append(endDate);
    if (type != null) builder.append(", type=").append(type);
    if (state != null) builder.append(", state=").append(state);
    if (tx != null) builder.append(", tx=").append(tx);
    if (rx != null) builder.append(", rx=").append(rx);
    if (packageNames != null) builder.append(", packageNames=").append(packageNames);
    if (timeZoneOffset != null) builder.append(", timeZoneOffset=").append(timeZoneOffset);
    // Every appended part starts with ", ", and replace(0, 2, ...) swaps the first separator for
    // the type name. With only type=3 set, ", type=3" becomes "DataUsageEventMessage{type=3}".
    // With no fields set, the end index is clamped to the empty length and the result is
    // "DataUsageEventMessage{}".
    return builder.replace(0, 2, "DataUsageEventMessage{").append('}').toString();
  }

  /**
   * A mutable accumulator with public fields that can be assigned directly or through the chained
   * setters. Each setter returns this so that calls can be chained before build().
   */
  public static final class Builder extends Message.Builder<DataUsageEventMessage, Builder> {
    public Long applicationVersionId;

    public Long startDate;

    public Long endDate;

    public Integer type;

    public Integer state;

    public Long tx;

    public Long rx;

    public String packageNames;

    public Integer timeZoneOffset;

    public Builder() {
    }

    public Builder applicationVersionId(Long applicationVersionId) {
      this.applicationVersionId = applicationVersionId;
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

    public Builder type(Integer type) {
      this.type = type;
      return this;
    }

    public Builder state(Integer state) {
      this.state = state;
      return this;
    }

    public Builder tx(Long tx) {
      this.tx = tx;
      return this;
    }

    public Builder rx(Long rx) {
      this.rx = rx;
      return this;
    }

    public Builder packageNames(String packageNames) {
      this.packageNames = packageNames;
      return this;
    }

    public Builder timeZoneOffset(Integer timeZoneOffset) {
      this.timeZoneOffset = timeZoneOffset;
      return this;
    }

    @Override
    public DataUsageEventMessage build() {
      // buildUnknownFields() packs whatever was added through addUnknownField or addUnknownFields
      // into bytes; this is the path decode uses to keep unrecognised tags.
      return new DataUsageEventMessage(applicationVersionId, startDate, endDate, type, state, tx, rx, packageNames, timeZoneOffset, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_DataUsageEventMessage extends ProtoAdapter<DataUsageEventMessage> {
    ProtoAdapter_DataUsageEventMessage() {
      // LENGTH_DELIMITED means that, when embedded in another message, this message is written as
      // a length-prefixed field.
      super(FieldEncoding.LENGTH_DELIMITED, DataUsageEventMessage.class);
    }

    @Override
    public int encodedSize(DataUsageEventMessage value) {
      // The sum must equal exactly what encode writes, since callers use it for length prefixes.
      // For example, type=3 costs 2 bytes: one key byte for tag 4 and one varint byte. Under
      // protobuf int32 rules, a negative timeZoneOffset takes a 10-byte varint plus its key.
      return (value.applicationVersionId != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.applicationVersionId) : 0)
          + (value.startDate != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.startDate) : 0)
          + (value.endDate != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.endDate) : 0)
          + (value.type != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.type) : 0)
          + (value.state != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.state) : 0)
          + (value.tx != null ? ProtoAdapter.INT64.encodedSizeWithTag(6, value.tx) : 0)
          + (value.rx != null ? ProtoAdapter.INT64.encodedSizeWithTag(7, value.rx) : 0)
          + (value.packageNames != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.packageNames) : 0)
          + (value.timeZoneOffset != null ? ProtoAdapter.INT32.encodedSizeWithTag(9, value.timeZoneOffset) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, DataUsageEventMessage value) throws IOException {
      // Only null skips a field, so a non-null zero is still written. Fields go out in ascending
      // tag order.
      if (value.applicationVersionId != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.applicationVersionId);
      if (value.startDate != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.startDate);
      if (value.endDate != null) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.endDate);
      if (value.type != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.type);
      if (value.state != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.state);
      if (value.tx != null) ProtoAdapter.INT64.encodeWithTag(writer, 6, value.tx);
      if (value.rx != null) ProtoAdapter.INT64.encodeWithTag(writer, 7, value.rx);
      if (value.packageNames != null) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.packageNames);
      if (value.timeZoneOffset != null) ProtoAdapter.INT32.encodeWithTag(writer, 9, value.timeZoneOffset);
      // Unknown fields are copied verbatim after the known ones, which keeps their original tags
      // and encodings.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public DataUsageEventMessage decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token marks where this message ends. It must be passed back to endMessage so that
      // reading stays within this message's bytes.
      long token = reader.beginMessage();
      // nextTag() returns -1 when the message's bytes are exhausted, which ends the loop.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a tag appears more than once, each occurrence calls the setter again, so the last
          // value read wins.
          case 1: builder.applicationVersionId(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.startDate(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.endDate(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.type(ProtoAdapter.INT32.decode(reader)); break;
          case 5: builder.state(ProtoAdapter.INT32.decode(reader)); break;
          case 6: builder.tx(ProtoAdapter.INT64.decode(reader)); break;
          case 7: builder.rx(ProtoAdapter.INT64.decode(reader)); break;
          case 8: builder.packageNames(ProtoAdapter.STRING.decode(reader)); break;
          case 9: builder.timeZoneOffset(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // An unrecognised tag is read with the raw codec for its wire type and stored with
            // that type, so it can be re-encoded unchanged.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closing the message before build() finishes the bounded read that beginMessage started.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public DataUsageEventMessage redact(DataUsageEventMessage value) {
      // Every known field is kept, because none here is marked for redaction; only the unknown
      // fields are dropped.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
