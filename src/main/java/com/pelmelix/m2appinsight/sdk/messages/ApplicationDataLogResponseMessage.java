/*
 * Wraps one int32 count, application_data_logs_accepted, as an immutable Wire protobuf message.
 * The nested Builder collects the value, and build() passes it through the private constructor to
 * the public one, which also hands the builder to the base class. equals and hashCode both rest on
 * that single field.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ApplicationDataLogResponseMessage extends Message {

  public static final Integer DEFAULT_APPLICATION_DATA_LOGS_ACCEPTED = 0;


  @ProtoField(tag = 1, type = Datatype.INT32)
  public final Integer application_data_logs_accepted;

  public ApplicationDataLogResponseMessage(Integer application_data_logs_accepted) {
    this.application_data_logs_accepted = application_data_logs_accepted;
  }

  private ApplicationDataLogResponseMessage(Builder builder) {
    this(builder.application_data_logs_accepted);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ApplicationDataLogResponseMessage)) return false;
    ApplicationDataLogResponseMessage o = (ApplicationDataLogResponseMessage) other;
    return equals(application_data_logs_accepted, o.application_data_logs_accepted);
  }

  @Override
  public int hashCode() {
    // The hash is the field's Integer.hashCode, which is the int itself, so 3 is cached as 3. A
    // null or zero count gives 0, which the cache treats as not yet computed, so it is recomputed
    // on each call with the same result.
    int result = hashCode;
    if (result == 0) {
      result = application_data_logs_accepted != null ? application_data_logs_accepted.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ApplicationDataLogResponseMessage> {

    public Integer application_data_logs_accepted;

    public Builder() {
    }

    /**
     * A null message leaves the field null. Otherwise the count is copied, so build() on an
     * unchanged builder yields a message equal to the original.
     */
    public Builder(ApplicationDataLogResponseMessage message) {
      super(message);
      if (message == null) return;
      this.application_data_logs_accepted = message.application_data_logs_accepted;
    }

    public Builder application_data_logs_accepted(Integer application_data_logs_accepted) {
      this.application_data_logs_accepted = application_data_logs_accepted;
      return this;
    }

    @Override
    public ApplicationDataLogResponseMessage build() {
      return new ApplicationDataLogResponseMessage(this);
    }
  }
}
