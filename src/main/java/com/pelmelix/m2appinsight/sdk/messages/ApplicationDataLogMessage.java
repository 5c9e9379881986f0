/*
 * Carries one record of integer ids and counts, a 64-bit date, many double-valued measures, four
 * 32-bit sizes, two strings, two 64-bit times and two repeated int32 lists as an immutable Wire
 * protobuf message. Values go into the nested Builder's public fields or chained setters, and
 * build() calls the private constructor. That constructor delegates to the public one, which
 * assigns scalars directly and copies the lists through immutableCopyOf, then passes the builder
 * to the base class. equals and hashCode cover all 26 fields, and hashCode caches its result in
 * the inherited hashCode field.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class ApplicationDataLogMessage extends Message {

  /**
   * Per-field defaults matching each field's Java type. The constructors store fields exactly as
   * passed, so a scalar field left unset on the builder stays null rather than taking one of these
   * values.
   */
  public static final String DEFAULT_APPLICATION_PACKAGE_NAME = "";
  public static final String DEFAULT_APPLICATION_VERSION = "";
  public static final Integer DEFAULT_ID = 0;
  public static final Integer DEFAULT_APPLICATION_VERSION_ID = 0;
  public static final Long DEFAULT_DATE = 0L;
  public static final Double DEFAULT_BATTERY = 0.0;
  public static final Double DEFAULT_BACK_BATTERY = 0.0;
  public static final Double DEFAULT_CPU = 0.0;
  public static final Double DEFAULT_BACK_CPU = 0.0;
  public static final Double DEFAULT_MEMORY = 0.0;
  public static final Double DEFAULT_DATA = 0.0;
  public static final Integer DEFAULT_CRASH_COUNT = 0;
  public static final Double DEFAULT_MOBILE_DATA = 0.0;
  public static final Double DEFAULT_WIFI_DATA = 0.0;
  public static final Double DEFAULT_BACK_MEMORY = 0.0;
  public static final Double DEFAULT_BACK_DATA = 0.0;
  public static final Integer DEFAULT_CODE_SIZE = 0;
  public static final Integer DEFAULT_DATA_SIZE = 0;
  public static final Integer DEFAULT_CACHE_SIZE = 0;
  public static final Integer DEFAULT_OTHER_SIZE = 0;
  public static final Long DEFAULT_RUN_TIME = 0L;
  public static final Long DEFAULT_FRONT_RUN_TIME = 0L;
  public static final Double DEFAULT_MOBILE_BACKGROUND_DATA = 0.0;
  public static final Double DEFAULT_WIFI_BACKGROUND_DATA = 0.0;
  /**
   * Both list defaults are Collections.emptyList(), which is immutable, so calling add on either
   * constant throws UnsupportedOperationException instead of changing the shared value.
   */
  public static final List<Integer> DEFAULT_CPU_CORE_LOADS = Collections.emptyList();
  public static final List<Integer> DEFAULT_CPU_BACK_CORE_LOADS = Collections.emptyList();


  /**
   * Tag numbers, not field order, identify each value in the encoded protobuf form. Changing or
   * reusing a tag stops data already encoded from decoding into the right field.
   */
  @ProtoField(tag = 1, type = Datatype.INT32)
  public final Integer id;


  @ProtoField(tag = 2, type = Datatype.INT32)
  public final Integer application_version_id;


  @ProtoField(tag = 3, type = Datatype.INT64)
  public final Long date;


  /**
   * Tags jump from 3 to 17 here. Tags need not be contiguous, and 4 to 16 are simply unassigned in
   * this message.
   */
  @ProtoField(tag = 17, type = Datatype.DOUBLE)
  public final Double battery;


  @ProtoField(tag = 18, type = Datatype.DOUBLE)
  public final Double back_battery;


  @ProtoField(tag = 19, type = Datatype.DOUBLE)
  public final Double cpu;


  @ProtoField(tag = 20, type = Datatype.DOUBLE)
  public final Double back_cpu;


  @ProtoField(tag = 21, type = Datatype.DOUBLE)
  public final Double memory;


  @ProtoField(tag = 22, type = Datatype.DOUBLE)
  public final Double data;


  /**
   * INT32 fields map to Integer and INT64 fields to Long. Every field uses a boxed type, so any of
   * them can hold null.
   */
  @ProtoField(tag = 23, type = Datatype.INT32)
  public final Integer crash_count;


  @ProtoField(tag = 24, type = Datatype.DOUBLE)
  public final Double mobile_data;


  @ProtoField(tag = 25, type = Datatype.DOUBLE)
  public final Double wifi_data;


  @ProtoField(tag = 26, type = Datatype.DOUBLE)
  public final Double back_memory;


  @ProtoField(tag = 27, type = Datatype.DOUBLE)
  public final Double back_data;


  /**
   * The four size fields are INT32, so each holds at most Integer.MAX_VALUE, 2147483647. Larger
   * counts cannot be represented in them.
   */
  @ProtoField(tag = 28, type = Datatype.INT32)
  public final Integer code_size;


  @ProtoField(tag = 29, type = Datatype.INT32)
  public final Integer data_size;


  @ProtoField(tag = 30, type = Datatype.INT32)
  public final Integer cache_size;


  @ProtoField(tag = 31, type = Datatype.INT32)
  public final Integer other_size;


  /**
   * The two STRING fields are the only non-numeric scalars, and like the rest they may be null.
   */
  @ProtoField(tag = 32, type = Datatype.STRING)
  public final String application_package_name;


  @ProtoField(tag = 33, type = Datatype.STRING)
  public final String application_version;


  /**
   * run_time and front_run_time are INT64 (Long), unlike the INT32 size fields above them.
   */
  @ProtoField(tag = 34, type = Datatype.INT64)
  public final Long run_time;


  @ProtoField(tag = 35, type = Datatype.INT64)
  public final Long front_run_time;


  @ProtoField(tag = 36, type = Datatype.DOUBLE)
  public final Double mobile_background_data;


  @ProtoField(tag = 37, type = Datatype.DOUBLE)
  public final Double wifi_background_data;


  /**
   * REPEATED fields hold zero or more int32 values in order. They are the only fields copied
   * through immutableCopyOf in the constructor and through checkForNulls in the builder setters.
   */
  @ProtoField(tag = 38, label = Label.REPEATED, type = Datatype.INT32)
  public final List<Integer> cpu_core_loads;


  @ProtoField(tag = 39, label = Label.REPEATED, type = Datatype.INT32)
  public final List<Integer> cpu_back_core_loads;

  /**
   * All 26 arguments are positional and many share a type. Swapping two Double or Integer
   * arguments still compiles but stores the values in the wrong fields, so the order here must
   * match the private Builder constructor's call.
   */
  public ApplicationDataLogMessage(Integer id,
                                   Integer application_version_id,
                                   Long date,
                                   Double battery,
                                   Double back_battery,
                                   Double cpu,
                                   Double back_cpu,
                                   Double memory,
                                   Double data,
                                   Integer crash_count,
                                   Double mobile_data,
                                   Double wifi_data,
                                   Double back_memory,
                                   Double back_data,
                                   Integer code_size,
                                   Integer data_size,
                                   Integer cache_size,
                                   Integer other_size,
                                   String application_package_name,
                                   String application_version,
                                   Long run_time,
                                   Long front_run_time,
                                   Double mobile_background_data,
                                   Double wifi_background_data,
                                   List<Integer> cpu_core_loads,
                                   List<Integer> cpu_back_core_loads) {
    this.id = id;
    this.application_version_id = application_version_id;
    this.date = date;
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
    this.code_size = code_size;
    this.data_size = data_size;
    this.cache_size = cache_size;
    this.other_size = other_size;
    this.application_package_name = application_package_name;
    this.application_version = application_version;
    this.run_time = run_time;
    this.front_run_time = front_run_time;
    this.mobile_background_data = mobile_background_data;
    this.wifi_background_data = wifi_background_data;
    // Only the lists go through the base class's immutableCopyOf. Every other field is assigned by
    // reference, and the Integer, Long, Double and String values it holds are themselves
    // immutable.
    this.cpu_core_loads = immutableCopyOf(cpu_core_loads);
    this.cpu_back_core_loads = immutableCopyOf(cpu_back_core_loads);
  }

  /**
   * build() reaches this constructor. It forwards all 26 builder fields to the public constructor,
   * then passes the builder to the base class through setBuilder, which the public constructor
   * alone never does.
   */
  private ApplicationDataLogMessage(Builder builder) {
    this(builder.id,
        builder.application_version_id,
        builder.date,
        builder.battery,
        builder.back_battery,
        builder.cpu,
        builder.back_cpu,
        builder.memory,
        builder.data,
        builder.crash_count,
        builder.mobile_data,
        builder.wifi_data,
        builder.back_memory,
        builder.back_data,
        builder.code_size,
        builder.data_size,
        builder.cache_size,
        builder.other_size,
        builder.application_package_name,
        builder.application_version,
        builder.run_time,
        builder.front_run_time,
        builder.mobile_background_data,
        builder.wifi_background_data,
        builder.cpu_core_loads,
        builder.cpu_back_core_loads);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    // The identity check returns early. Because the class is final, instanceof accepts only
    // ApplicationDataLogMessage itself.
    if (other == this) return true;
    if (!(other instanceof ApplicationDataLogMessage)) return false;
    ApplicationDataLogMessage o = (ApplicationDataLogMessage) other;
    // Fields are compared with the base class's two-argument equals in declaration order, and &&
    // stops at the first mismatch.
    return equals(id, o.id)
        && equals(application_version_id, o.application_version_id)
        && equals(date, o.date)
        && equals(battery, o.battery)
        && equals(back_battery, o.back_battery)
        && equals(cpu, o.cpu)
        && equals(back_cpu, o.back_cpu)
        && equals(memory, o.memory)
        && equals(data, o.data)
        && equals(crash_count, o.crash_count)
        && equals(mobile_data, o.mobile_data)
        && equals(wifi_data, o.wifi_data)
        && equals(back_memory, o.back_memory)
        && equals(back_data, o.back_data)
        && equals(code_size, o.code_size)
        && equals(data_size, o.data_size)
        && equals(cache_size, o.cache_size)
        && equals(other_size, o.other_size)
        && equals(application_package_name, o.application_package_name)
        && equals(application_version, o.application_version)
        && equals(run_time, o.run_time)
        && equals(front_run_time, o.front_run_time)
        && equals(mobile_background_data, o.mobile_background_data)
        && equals(wifi_background_data, o.wifi_background_data)
        && equals(cpu_core_loads, o.cpu_core_loads)
        && equals(cpu_back_core_loads, o.cpu_back_core_loads);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, and 0 means not yet computed. A message
    // whose fields hash to exactly 0 is recomputed on every call, and each call returns the same
    // value.
    int result = hashCode;
    if (result == 0) {
      // Each step multiplies by 37 and adds the next field's hash, with a null scalar counting as
      // 0, and int multiplication wraps silently on overflow. Example: id 1 and
      // application_version_id 2 give 1, then 1*37+2 = 39, then 39*37+0 = 1443 when date is null.
      result = id != null ? id.hashCode() : 0;
      result = result * 37 + (application_version_id != null ? application_version_id.hashCode() : 0);
      result = result * 37 + (date != null ? date.hashCode() : 0);
      result = result * 37 + (battery != null ? battery.hashCode() : 0);
      result = result * 37 + (back_battery != null ? back_battery.hashCode() : 0);
      result = result * 37 + (cpu != null ? cpu.hashCode() : 0);
      result = result * 37 + (back_cpu != null ? back_cpu.hashCode() : 0);
      result = result * 37 + (memory != null ? memory.hashCode() : 0);
      result = result * 37 + (data != null ? data.hashCode() : 0);
      result = result * 37 + (crash_count != null ? crash_count.hashCode() : 0);
      result = result * 37 + (mobile_data != null ? mobile_data.hashCode() : 0);
      result = result * 37 + (wifi_data != null ? wifi_data.hashCode() : 0);
      result = result * 37 + (back_memory != null ? back_memory.hashCode() : 0);
      result = result * 37 + (back_data != null ? back_data.hashCode() : 0);
      result = result * 37 + (code_size != null ? code_size.hashCode() : 0);
      result = result * 37 + (data_size != null ? data_size.hashCode() : 0);
      result = result * 37 + (cache_size != null ? cache_size.hashCode() : 0);
      result = result * 37 + (other_size != null ? other_size.hashCode() : 0);
      result = result * 37 + (application_package_name != null ? application_package_name.hashCode() : 0);
      result = result * 37 + (application_version != null ? application_version.hashCode() : 0);
      result = result * 37 + (run_time != null ? run_time.hashCode() : 0);
      result = result * 37 + (front_run_time != null ? front_run_time.hashCode() : 0);
      result = result * 37 + (mobile_background_data != null ? mobile_background_data.hashCode() : 0);
      result = result * 37 + (wifi_background_data != null ? wifi_background_data.hashCode() : 0);
      // A null list adds 1, and an empty List also hashes to 1 under the List.hashCode contract,
      // so null and empty lists hash alike. Example: with all 24 scalar fields null, result is 0
      // before this line, then 0*37+1 = 1 and 1*37+1 = 38, which is cached.
      result = result * 37 + (cpu_core_loads != null ? cpu_core_loads.hashCode() : 1);
      result = result * 37 + (cpu_back_core_loads != null ? cpu_back_core_loads.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  /**
   * Mutable counterpart for assembling a message. Its fields are public and can be set directly or
   * through the chained setters.
   */
  public static final class Builder extends Message.Builder<ApplicationDataLogMessage> {

    public Integer id;
    public Integer application_version_id;
    public Long date;
    public Double battery;
    public Double back_battery;
    public Double cpu;
    public Double back_cpu;
    public Double memory;
    public Double data;
    public Integer crash_count;
    public Double mobile_data;
    public Double wifi_data;
    public Double back_memory;
    public Double back_data;
    public Integer code_size;
    public Integer data_size;
    public Integer cache_size;
    public Integer other_size;
    public String application_package_name;
    public String application_version;
    public Long run_time;
    public Long front_run_time;
    public Double mobile_background_data;
    public Double wifi_background_data;
    public List<Integer> cpu_core_loads;
    public List<Integer> cpu_back_core_loads;

    public Builder() {
    }

    /**
     * Copies a message's fields for editing. super(message) runs first, and a null message leaves
     * every field null, as with the no-argument constructor.
     */
    public Builder(ApplicationDataLogMessage message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.application_version_id = message.application_version_id;
      this.date = message.date;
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
      this.code_size = message.code_size;
      this.data_size = message.data_size;
      this.cache_size = message.cache_size;
      this.other_size = message.other_size;
      this.application_package_name = message.application_package_name;
      this.application_version = message.application_version;
      this.run_time = message.run_time;
      this.front_run_time = message.front_run_time;
      this.mobile_background_data = message.mobile_background_data;
      this.wifi_background_data = message.wifi_background_data;
      // Scalars are shared by reference, while each list passes through the base class's copyOf.
      this.cpu_core_loads = copyOf(message.cpu_core_loads);
      this.cpu_back_core_loads = copyOf(message.cpu_back_core_loads);
    }

    /**
     * Each scalar setter stores its argument unchanged, including null, and returns this so calls
     * chain, as in new Builder().id(1).date(5L).build().
     */
    public Builder id(Integer id) {
      this.id = id;
      return this;
    }

    public Builder application_version_id(Integer application_version_id) {
      this.application_version_id = application_version_id;
      return this;
    }

    public Builder date(Long date) {
      this.date = date;
      return this;
    }

    public Builder battery(Double battery) {
      this.battery = battery;
      return this;
    }

    public Builder back_battery(Double back_battery) {
      this.back_battery = back_battery;
      return this;
    }

    public Builder cpu(Double cpu) {
      this.cpu = cpu;
      return this;
    }

    public Builder back_cpu(Double back_cpu) {
      this.back_cpu = back_cpu;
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

    public Builder crash_count(Integer crash_count) {
      this.crash_count = crash_count;
      return this;
    }

    public Builder mobile_data(Double mobile_data) {
      this.mobile_data = mobile_data;
      return this;
    }

    public Builder wifi_data(Double wifi_data) {
      this.wifi_data = wifi_data;
      return this;
    }

    public Builder back_memory(Double back_memory) {
      this.back_memory = back_memory;
      return this;
    }

    public Builder back_data(Double back_data) {
      this.back_data = back_data;
      return this;
    }

    public Builder code_size(Integer code_size) {
      this.code_size = code_size;
      return this;
    }

    public Builder data_size(Integer data_size) {
      this.data_size = data_size;
      return this;
    }

    public Builder cache_size(Integer cache_size) {
      this.cache_size = cache_size;
      return this;
    }

    public Builder other_size(Integer other_size) {
      this.other_size = other_size;
      return this;
    }

    public Builder application_package_name(String application_package_name) {
      this.application_package_name = application_package_name;
      return this;
    }

    public Builder application_version(String application_version) {
      this.application_version = application_version;
      return this;
    }

    public Builder run_time(Long run_time) {
      this.run_time = run_time;
      return this;
    }

    public Builder front_run_time(Long front_run_time) {
      this.front_run_time = front_run_time;
      return this;
    }

    public Builder mobile_background_data(Double mobile_background_data) {
      this.mobile_background_data = mobile_background_data;
      return this;
    }

    public Builder wifi_background_data(Double wifi_background_data) {
      this.wifi_background_data = wifi_background_data;
      return this;
    }

    /**
     * Unlike the scalar setters, the list setters pass their argument through the base class's
     * checkForNulls before storing it. Assigning the public field directly skips that step.
     */
    public Builder cpu_core_loads(List<Integer> cpu_core_loads) {
      this.cpu_core_loads = checkForNulls(cpu_core_loads);
      return this;
    }

    public Builder cpu_back_core_loads(List<Integer> cpu_back_core_loads) {
      this.cpu_back_core_loads = checkForNulls(cpu_back_core_loads);
      return this;
    }

    @Override
    public ApplicationDataLogMessage build() {
      return new ApplicationDataLogMessage(this);
    }
  }
}
