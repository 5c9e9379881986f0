/*
 * Holds one error report, made of a 64-bit date and a stack trace string, as an immutable Wire
 * protobuf message. Callers fill the nested Builder, then build() runs the private constructor,
 * which stores both fields and passes the builder to the base class. equals and hashCode both use
 * the same two fields.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AppErrorReportMessage extends Message {

  public static final String DEFAULT_STACK_TRACE = "";
  public static final Long DEFAULT_DATE = 0L;


  /**
   * Tag numbers, not field order, identify each value in the encoded form, so changing one stops
   * data already encoded from decoding into this field.
   */
  @ProtoField(tag = 1, type = Datatype.INT64)
  public final Long date;


  @ProtoField(tag = 2, type = Datatype.STRING)
  public final String stack_trace;

  public AppErrorReportMessage(Long date, String stack_trace) {
    this.date = date;
    this.stack_trace = stack_trace;
  }

  private AppErrorReportMessage(Builder builder) {
    this(builder.date, builder.stack_trace);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AppErrorReportMessage)) return false;
    AppErrorReportMessage o = (AppErrorReportMessage) other;
    return equals(date, o.date)
        && equals(stack_trace, o.stack_trace);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, and 0 means not yet computed. Example: date
    // 5 and a null stack_trace give 5*37+0 = 185, which is cached.
    int result = hashCode;
    if (result == 0) {
      result = date != null ? date.hashCode() : 0;
      result = result * 37 + (stack_trace != null ? stack_trace.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<AppErrorReportMessage> {

    public Long date;
    public String stack_trace;

    public Builder() {
    }

    /**
     * A null message leaves both fields null, the same as the no-argument constructor.
     */
    public Builder(AppErrorReportMessage message) {
      super(message);
      if (message == null) return;
      this.date = message.date;
      this.stack_trace = message.stack_trace;
    }

    public Builder date(Long date) {
      this.date = date;
      return this;
    }

    public Builder stack_trace(String stack_trace) {
      this.stack_trace = stack_trace;
      return this;
    }

    @Override
    public AppErrorReportMessage build() {
      return new AppErrorReportMessage(this);
    }
  }
}
