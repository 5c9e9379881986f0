/*
 * Wraps one nullable int32 at field tag 1 as an immutable Wire protobuf message with a Builder;
 * equality and hashing depend on that one field alone.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class ApplicationSessionsResponseMessage extends Message {

    /**
     * The constructor never applies this; an unset field stays null, and a reader can use this 0
     * in its place.
     */
    public static final Integer DEFAULT_APPLICATION_SESSIONSS_ACCEPTED = 0;

    @ProtoField(tag = 1, type = INT32)
    public final Integer application_sessionss_accepted;

    private ApplicationSessionsResponseMessage(Builder builder) {
        this(builder.application_sessionss_accepted);
        setBuilder(builder);
    }

    public ApplicationSessionsResponseMessage(Integer application_sessionss_accepted) {
        this.application_sessionss_accepted = application_sessionss_accepted;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ApplicationSessionsResponseMessage)) return false;
        ApplicationSessionsResponseMessage o2 = (ApplicationSessionsResponseMessage) o;
        return equals(application_sessionss_accepted, o2.application_sessionss_accepted);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // With one field, the hash is the Integer's own value, so 5 gives 5. Both 0 and null
            // give 0, which leaves the cache looking empty, so the hash is recomputed on each
            // call.
            result = application_sessionss_accepted != null ? application_sessionss_accepted.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ApplicationSessionsResponseMessage> {

        public Integer application_sessionss_accepted;

        public Builder() {
        }

        /**
         * A null message gives an empty builder; otherwise the count is copied so it can be
         * changed before build().
         */
        public Builder(ApplicationSessionsResponseMessage message) {
            super(message);
            if (message == null) return;
            this.application_sessionss_accepted = message.application_sessionss_accepted;
        }

        public Builder application_sessionss_accepted(Integer application_sessionss_accepted) {
            this.application_sessionss_accepted = application_sessionss_accepted;
            return this;
        }

        @Override
        public ApplicationSessionsResponseMessage build() {
            return new ApplicationSessionsResponseMessage(this);
        }

    }
}
