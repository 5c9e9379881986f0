/*
 * Carries four optional INT32 counts, tagged 1 to 4, of accepted usage events, install events,
 * sessions and data usage events, in a Wire message with final fields. A Builder collects the
 * counts, and build() passes them through the private constructor to the public one before calling
 * setBuilder. equals and hashCode cover exactly the four counts. The hash is cached in the
 * inherited hashCode field once a nonzero result is found.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class ApplicationEventsResponseMessage extends Message {

  /**
   * The constructors store nulls as given and never read these zeros, so a reader that wants a
   * count for an unset field has to fall back to these constants itself.
   */
  public static final Integer DEFAULT_APPLICATION_USAGE_EVENTS_ACCEPTED = 0;
  public static final Integer DEFAULT_APPLICATION_INSTALL_EVENTS_ACCEPTED = 0;
  public static final Integer DEFAULT_APPLICATION_SESSIONS_ACCEPTED = 0;
  public static final Integer DEFAULT_APPLICATION_DATA_USAGE_EVENTS_ACCEPTED = 0;

  /**
   * Number of accepted application usage events
   */
  @ProtoField(tag = 1, type = INT32)
  public final Integer application_usage_events_accepted;

  /**
   * Number of application installation events accepted
   */
  @ProtoField(tag = 2, type = INT32)
  public final Integer application_install_events_accepted;

  /**
   * Number of application sessions accepted
   */
  @ProtoField(tag = 3, type = INT32)
  public final Integer application_sessions_accepted;

  /**
   * Number of data usage events accepted
   */
  @ProtoField(tag = 4, type = INT32)
  public final Integer application_data_usage_events_accepted;

  /**
   * Assigns each count by reference with no check, so a null or negative value is kept unchanged.
   */
  public ApplicationEventsResponseMessage(Integer application_usage_events_accepted, Integer application_install_events_accepted, Integer application_sessions_accepted, Integer application_data_usage_events_accepted) {
    this.application_usage_events_accepted = application_usage_events_accepted;
    this.application_install_events_accepted = application_install_events_accepted;
    this.application_sessions_accepted = application_sessions_accepted;
    this.application_data_usage_events_accepted = application_data_usage_events_accepted;
  }

  /**
   * Lets build() construct the message: delegation assigns the four final counts, then setBuilder
   * registers the builder.
   */
  private ApplicationEventsResponseMessage(Builder builder) {
    this(builder.application_usage_events_accepted, builder.application_install_events_accepted, builder.application_sessions_accepted, builder.application_data_usage_events_accepted);
    setBuilder(builder);
  }

  /**
   * Compares the four counts through the base class helper; the class is final, so the instanceof
   * check fixes the exact runtime type.
   */
  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ApplicationEventsResponseMessage)) return false;
    ApplicationEventsResponseMessage o = (ApplicationEventsResponseMessage) other;
    return equals(application_usage_events_accepted, o.application_usage_events_accepted)
      && equals(application_install_events_accepted, o.application_install_events_accepted)
      && equals(application_sessions_accepted, o.application_sessions_accepted)
      && equals(application_data_usage_events_accepted, o.application_data_usage_events_accepted);
  }

  /**
   * Unlike the list-based messages, a null count contributes 0 here. If all counts are 0 or null
   * the result is 0, which is the same as the not-yet-computed marker, so such a message
   * recomputes its hash on every call.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Worked example: counts 3, 0, 0, 0 give 3, then 3*37=111, then 111*37=4107, then
      // 4107*37=151959.
      result = application_usage_events_accepted != null ? application_usage_events_accepted.hashCode() : 0;
      result = result * 37 + (application_install_events_accepted != null ? application_install_events_accepted.hashCode() : 0);
      result = result * 37 + (application_sessions_accepted != null ? application_sessions_accepted.hashCode() : 0);
      result = result * 37 + (application_data_usage_events_accepted != null ? application_data_usage_events_accepted.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Builder with public fields; its setters store values directly without any check, and passing
   * null clears a count that was set earlier.
   */
  public static final class Builder extends Message.Builder<ApplicationEventsResponseMessage> {

    public Integer application_usage_events_accepted;
    public Integer application_install_events_accepted;
    public Integer application_sessions_accepted;
    public Integer application_data_usage_events_accepted;

    public Builder() {
    }

    /**
     * A null message leaves all counts null; otherwise the four Integer references are taken over
     * as they stand, so the new builder starts from the message's values.
     */
    public Builder(ApplicationEventsResponseMessage message) {
      super(message);
      if (message == null) return;
      this.application_usage_events_accepted = message.application_usage_events_accepted;
      this.application_install_events_accepted = message.application_install_events_accepted;
      this.application_sessions_accepted = message.application_sessions_accepted;
      this.application_data_usage_events_accepted = message.application_data_usage_events_accepted;
    }

    /**
     * Returns this so calls can be chained, as do the three setters that follow.
     */
    public Builder application_usage_events_accepted(Integer application_usage_events_accepted) {
      this.application_usage_events_accepted = application_usage_events_accepted;
      return this;
    }

    public Builder application_install_events_accepted(Integer application_install_events_accepted) {
      this.application_install_events_accepted = application_install_events_accepted;
      return this;
    }

    public Builder application_sessions_accepted(Integer application_sessions_accepted) {
      this.application_sessions_accepted = application_sessions_accepted;
      return this;
    }

    public Builder application_data_usage_events_accepted(Integer application_data_usage_events_accepted) {
      this.application_data_usage_events_accepted = application_data_usage_events_accepted;
      return this;
    }

    /**
     * Each call creates a new message from the counts held at that moment; later setter calls
     * don't change messages already built.
     */
    @Override
    public ApplicationEventsResponseMessage build() {
      return new ApplicationEventsResponseMessage(this);
    }
  }
}
