/*
 * Holds one immutable protobuf record of four numeric fields (type, state, tx, rx) for the Wire
 * runtime. Callers set the fields on the nested Builder and call build() to get a message whose
 * fields are final. Fields left unset stay null rather than taking the DEFAULT_ values. equals and
 * hashCode compare and hash exactly these four fields.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

public final class ApplicationSessionDataMessage extends Message {

    /**
     * The constructors never apply these; they are the values a reader can put in place of a null
     * field.
     */
    public static final Integer DEFAULT_TYPE = 0;
    public static final Integer DEFAULT_STATE = 0;
    public static final Long DEFAULT_TX = 0L;
    public static final Long DEFAULT_RX = 0L;

    /**
     * Tags 1 to 4 identify the fields in the encoded bytes, so changing one breaks decoding of
     * data written with the old tag.
     */
    @ProtoField(tag = 1, type = INT32)
    public final Integer type;

    @ProtoField(tag = 2, type = INT32)
    public final Integer state;

    @ProtoField(tag = 3, type = INT64)
    public final Long tx;

    @ProtoField(tag = 4, type = INT64)
    public final Long rx;

    private ApplicationSessionDataMessage(Builder builder) {
        this(builder.type, builder.state, builder.tx, builder.rx);
        // Runs after the fields are assigned so the Wire base message also takes over the
        // builder's remaining state.
        setBuilder(builder);
    }

    public ApplicationSessionDataMessage(Integer type, Integer state, Long tx, Long rx) {
        this.type = type;
        this.state = state;
        this.tx = tx;
        this.rx = rx;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ApplicationSessionDataMessage)) return false;
        ApplicationSessionDataMessage o2 = (ApplicationSessionDataMessage) o;
        return equals(type, o2.type)
                && equals(state, o2.state)
                && equals(tx, o2.tx)
                && equals(rx, o2.rx);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited field, with 0 meaning not yet computed; for type 1,
        // state 2, tx 0, rx 0 it is ((1*37+2)*37+0)*37+0 = 53391.
        int result = hashCode;
        if (result == 0) {
            result = type != null ? type.hashCode() : 0;
            result = result * 37 + (state != null ? state.hashCode() : 0);
            result = result * 37 + (tx != null ? tx.hashCode() : 0);
            result = result * 37 + (rx != null ? rx.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ApplicationSessionDataMessage> {

        public Integer type;
        public Integer state;
        public Long tx;
        public Long rx;

        public Builder() {
        }

        public Builder(ApplicationSessionDataMessage message) {
            super(message);
            if (message == null) return;
            this.type = message.type;
            this.state = message.state;
            this.tx = message.tx;
            this.rx = message.rx;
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

        @Override
        public ApplicationSessionDataMessage build() {
            return new ApplicationSessionDataMessage(this);
        }

    }
}
