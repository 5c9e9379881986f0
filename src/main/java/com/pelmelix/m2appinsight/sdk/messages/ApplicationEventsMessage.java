/*
 * Holds four repeated protobuf fields, tagged 1 to 4, of usage events, install events, sessions
 * and data usage events, in a Wire message whose fields are final once constructed. Values come
 * from the public constructor or from a Builder, whose build() routes its four lists through the
 * private constructor into the public one and then registers itself with setBuilder. equals and
 * hashCode both cover exactly the four lists. The hash is cached in the inherited hashCode field
 * after it is first computed.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class ApplicationEventsMessage extends Message {

  /**
   * Neither constructor reads these constants; they are empty values that callers can use for a
   * field that holds no data.
   */
  public static final List<ApplicationUsageEventMessage> DEFAULT_APPLICATION_USAGE_EVENTS = Collections.emptyList();
  public static final List<ApplicationInstallEventMessage> DEFAULT_APPLICATION_INSTALL_EVENTS = Collections.emptyList();
  public static final List<ApplicationSessionMessage> DEFAULT_APPLICATION_SESSIONS = Collections.emptyList();
  public static final List<DataUsageEventMessage> DEFAULT_DATA_USAGE_EVENTS = Collections.emptyList();

  /**
   * Repeated list of application usage events
   */
  @ProtoField(tag = 1, label = REPEATED)
  public final List<ApplicationUsageEventMessage> application_usage_events;

  /**
   * Repeated list of application install events
   */
  @ProtoField(tag = 2, label = REPEATED)
  public final List<ApplicationInstallEventMessage> application_install_events;

  /**
   * Repeated list of application sessions
   */
  @ProtoField(tag = 3, label = REPEATED)
  public final List<ApplicationSessionMessage> application_sessions;

  /**
   * Repeated list of data usage events
   */
  @ProtoField(tag = 4, label = REPEATED)
  public final List<DataUsageEventMessage> data_usage_events;

  /**
   * Each list is stored as returned by Wire's immutableCopyOf rather than assigned directly. The
   * tags 1 to 4 on the fields, not this parameter order, decide the encoded layout.
   */
  public ApplicationEventsMessage(List<ApplicationUsageEventMessage> application_usage_events,
                                  List<ApplicationInstallEventMessage> application_install_events,
                                  List<ApplicationSessionMessage> application_sessions,
                                  List<DataUsageEventMessage> data_usage_events) {
    this.application_usage_events = immutableCopyOf(application_usage_events);
    this.application_install_events = immutableCopyOf(application_install_events);
    this.application_sessions = immutableCopyOf(application_sessions);
    this.data_usage_events = immutableCopyOf(data_usage_events);
  }

  /**
   * Delegates first so the four final fields are assigned, then calls setBuilder with the same
   * builder; build() is the only caller.
   */
  private ApplicationEventsMessage(Builder builder) {
    this(builder.application_usage_events, builder.application_install_events, builder.application_sessions, builder.data_usage_events);
    setBuilder(builder);
  }

  /**
   * Compares the four lists in tag order through the base class helper and stops at the first
   * mismatch; the instanceof test also rejects null.
   */
  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ApplicationEventsMessage)) return false;
    ApplicationEventsMessage o = (ApplicationEventsMessage) other;
    return equals(application_usage_events, o.application_usage_events)
      && equals(application_install_events, o.application_install_events)
      && equals(application_sessions, o.application_sessions)
      && equals(data_usage_events, o.data_usage_events);
  }

  /**
   * A cached value of 0 means not yet computed, so a message whose combined hash is itself 0 is
   * recomputed on every call. The fields are final, so a cached value stays valid.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // A null list contributes 1, the same as an empty list's List.hashCode. For four empty lists
      // the result goes 1, then 1*37+1=38, then 38*37+1=1407, then 1407*37+1=52060.
      result = application_usage_events != null ? application_usage_events.hashCode() : 1;
      result = result * 37 + (application_install_events != null ? application_install_events.hashCode() : 1);
      result = result * 37 + (application_sessions != null ? application_sessions.hashCode() : 1);
      result = result * 37 + (data_usage_events != null ? data_usage_events.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  /**
   * Fields are public and can be assigned directly, which skips the checkForNulls call the setters
   * make. build() can be called more than once and creates a new message each time.
   */
  public static final class Builder extends Message.Builder<ApplicationEventsMessage> {

    public List<ApplicationUsageEventMessage> application_usage_events;
    public List<ApplicationInstallEventMessage> application_install_events;
    public List<ApplicationSessionMessage> application_sessions;
    public List<DataUsageEventMessage> data_usage_events;

    public Builder() {
    }

    /**
     * Passing null leaves every field null after the base constructor runs; otherwise each list is
     * passed through Wire's copyOf before being stored.
     */
    public Builder(ApplicationEventsMessage message) {
      super(message);
      if (message == null) return;
      this.application_usage_events = copyOf(message.application_usage_events);
      this.application_install_events = copyOf(message.application_install_events);
      this.application_sessions = copyOf(message.application_sessions);
      this.data_usage_events = copyOf(message.data_usage_events);
    }

    /**
     * Replaces the whole list rather than appending to it, after passing the argument through
     * checkForNulls; the three list setters below follow the same pattern.
     */
    public Builder application_usage_events(List<ApplicationUsageEventMessage> application_usage_events) {
      this.application_usage_events = checkForNulls(application_usage_events);
      return this;
    }

    public Builder application_install_events(List<ApplicationInstallEventMessage> application_install_events) {
      this.application_install_events = checkForNulls(application_install_events);
      return this;
    }

    public Builder application_sessions(List<ApplicationSessionMessage> application_sessions) {
      this.application_sessions = checkForNulls(application_sessions);
      return this;
    }

    public Builder data_usage_events(List<DataUsageEventMessage> data_usage_events) {
      this.data_usage_events = checkForNulls(data_usage_events);
      return this;
    }

    /**
     * Each call builds a new message from the builder's current fields, so the builder can be
     * changed and built again.
     */
    @Override
    public ApplicationEventsMessage build() {
      return new ApplicationEventsMessage(this);
    }
  }
}
