/*
 * Describes one application in a Wire message with twelve final fields. Scalar INT32 and STRING
 * fields carry tags 1 to 5 and 17 to 19, and four repeated STRING lists carry tags 6 to 9. A
 * message is made either by the public constructor or by the Builder, whose build() routes every
 * field through the private constructor to the public one and then calls setBuilder. The four
 * lists are stored via immutableCopyOf, while scalars are assigned as given. equals and hashCode
 * cover the same twelve fields, and the hash is cached in the inherited hashCode field after a
 * nonzero result.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

public final class ApplicationInfoMessage extends Message {

  /**
   * The constructors don't apply any of these defaults, so an unset name stays null rather than
   * taking DEFAULT_NAME; callers reading an optional field must choose the default themselves.
   */
  public static final String DEFAULT_NAME = "";
  public static final String DEFAULT_PACKAGE_NAME = "";
  public static final String DEFAULT_VERSION_NAME = "";
  public static final Integer DEFAULT_ID = 0;
  public static final Integer DEFAULT_VERSION_CODE = 0;
  /**
   * The list defaults are immutable empty lists from Collections, so they can be shared but
   * nothing can be added to them.
   */
  public static final List<String> DEFAULT_PERMISSIONS = Collections.emptyList();
  public static final List<String> DEFAULT_ANALYTIC_PROVIDERS = Collections.emptyList();
  public static final List<String> DEFAULT_PACKAGE_NAMES = Collections.emptyList();
  public static final List<String> DEFAULT_APP_LABELS = Collections.emptyList();
  /**
   * Default for tag 17; this class declares no field with a tag from 10 to 16. In protobuf a field
   * key is (tag << 3) | wire type, encoded as a varint. Tag 17 with the varint wire type gives
   * 136, which needs two bytes, while tag 15 gives 120 and fits in one byte.
   */
  public static final Integer DEFAULT_APPLICATION_VERSION_ID = 0;
  public static final Integer DEFAULT_CATEGORY = 0;
  public static final Integer DEFAULT_M2_CATEGORY = 0;

  /**
   * Id of the application
   */
  @ProtoField(tag = 1, type = INT32)
  public final Integer id;

  /**
   * Name of the application
   */
  @ProtoField(tag = 2, type = STRING)
  public final String name;

  /**
   * Package name of the application
   */
  @ProtoField(tag = 3, type = STRING)
  public final String package_name;

  /**
   * Name of the application version
   */
  @ProtoField(tag = 4, type = STRING)
  public final String version_name;

  /**
   * Version code of the application
   */
  @ProtoField(tag = 5, type = INT32)
  public final Integer version_code;

  /**
   * List of permissions of this application
   */
  @ProtoField(tag = 6, label = REPEATED, type = STRING)
  public final List<String> permissions;

  /**
   * List of analytic providers for this application
   */
  @ProtoField(tag = 7, label = REPEATED, type = STRING)
  public final List<String> analytic_providers;

  /**
   * List of package names for this application
   */
  @ProtoField(tag = 8, label = REPEATED, type = STRING)
  public final List<String> package_names;

  /**
   * List of application labels
   */
  @ProtoField(tag = 9, label = REPEATED, type = STRING)
  public final List<String> app_labels;

  /**
   * Id of the application version
   */
  @ProtoField(tag = 17, type = INT32)
  public final Integer application_version_id;

  /**
   * Category of the application
   */
  @ProtoField(tag = 18, type = INT32)
  public final Integer category;

  /**
   * M2 Category of the application
   */
  @ProtoField(tag = 19, type = INT32)
  public final Integer m2_category;

  /**
   * Parameters follow the field declaration order: application_version_id, category and
   * m2_category come last and carry tags 17 to 19. Each list goes through immutableCopyOf, and
   * scalars are stored by reference with no range or null check.
   */
  public ApplicationInfoMessage(Integer id, String name, String package_name, String version_name, Integer version_code, List<String> permissions, List<String> analytic_providers, List<String> package_names, List<String> app_labels, Integer application_version_id, Integer category, Integer m2_category) {
    this.id = id;
    this.name = name;
    this.package_name = package_name;
    this.version_name = version_name;
    this.version_code = version_code;
    this.permissions = immutableCopyOf(permissions);
    this.analytic_providers = immutableCopyOf(analytic_providers);
    this.package_names = immutableCopyOf(package_names);
    this.app_labels = immutableCopyOf(app_labels);
    this.application_version_id = application_version_id;
    this.category = category;
    this.m2_category = m2_category;
  }

  /**
   * Only build() calls this; delegation fills all twelve final fields before setBuilder registers
   * the builder.
   */
  private ApplicationInfoMessage(Builder builder) {
    this(builder.id, builder.name, builder.package_name, builder.version_name, builder.version_code, builder.permissions, builder.analytic_providers, builder.package_names, builder.app_labels, builder.application_version_id, builder.category, builder.m2_category);
    setBuilder(builder);
  }

  /**
   * Checks the twelve fields in declaration order with the base class helper and returns false at
   * the first difference. List equality depends on order, so two messages whose lists differ only
   * in order are unequal.
   */
  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ApplicationInfoMessage)) return false;
    ApplicationInfoMessage o = (ApplicationInfoMessage) other;
    return equals(id, o.id)
      && equals(name, o.name)
      && equals(package_name, o.package_name)
      && equals(version_name, o.version_name)
      && equals(version_code, o.version_code)
      && equals(permissions, o.permissions)
      && equals(analytic_providers, o.analytic_providers)
      && equals(package_names, o.package_names)
      && equals(app_labels, o.app_labels)
      && equals(application_version_id, o.application_version_id)
      && equals(category, o.category)
      && equals(m2_category, o.m2_category);
  }

  /**
   * A null scalar contributes 0, but a null list contributes 1, the same as an empty List's hash,
   * so a null list and an empty list give the same hash.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Worked example: id 7 with name, package_name and version_name null gives 7, then 259, then
      // 9583, then 354571. The int arithmetic first wraps around at the analytic_providers step.
      result = id != null ? id.hashCode() : 0;
      result = result * 37 + (name != null ? name.hashCode() : 0);
      result = result * 37 + (package_name != null ? package_name.hashCode() : 0);
      result = result * 37 + (version_name != null ? version_name.hashCode() : 0);
      result = result * 37 + (version_code != null ? version_code.hashCode() : 0);
      result = result * 37 + (permissions != null ? permissions.hashCode() : 1);
      result = result * 37 + (analytic_providers != null ? analytic_providers.hashCode() : 1);
      result = result * 37 + (package_names != null ? package_names.hashCode() : 1);
      result = result * 37 + (app_labels != null ? app_labels.hashCode() : 1);
      result = result * 37 + (application_version_id != null ? application_version_id.hashCode() : 0);
      result = result * 37 + (category != null ? category.hashCode() : 0);
      result = result * 37 + (m2_category != null ? m2_category.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Holds all twelve fields publicly. Scalar setters assign values as given, while the four list
   * setters pass through checkForNulls, which a direct field assignment skips.
   */
  public static final class Builder extends Message.Builder<ApplicationInfoMessage> {

    public Integer id;
    public String name;
    public String package_name;
    public String version_name;
    public Integer version_code;
    public List<String> permissions;
    public List<String> analytic_providers;
    public List<String> package_names;
    public List<String> app_labels;
    public Integer application_version_id;
    public Integer category;
    public Integer m2_category;

    public Builder() {
    }

    /**
     * A null message leaves every field null. Otherwise scalars are taken over by reference and
     * the four lists pass through copyOf, in field declaration order.
     */
    public Builder(ApplicationInfoMessage message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.name = message.name;
      this.package_name = message.package_name;
      this.version_name = message.version_name;
      this.version_code = message.version_code;
      this.permissions = copyOf(message.permissions);
      this.analytic_providers = copyOf(message.analytic_providers);
      this.package_names = copyOf(message.package_names);
      this.app_labels = copyOf(message.app_labels);
      this.application_version_id = message.application_version_id;
      this.category = message.category;
      this.m2_category = message.m2_category;
    }

    public Builder id(Integer id) {
      this.id = id;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder package_name(String package_name) {
      this.package_name = package_name;
      return this;
    }

    public Builder version_name(String version_name) {
      this.version_name = version_name;
      return this;
    }

    public Builder version_code(Integer version_code) {
      this.version_code = version_code;
      return this;
    }

    /**
     * Replaces the permissions list rather than merging into it; the analytic_providers,
     * package_names and app_labels setters below also replace the whole list.
     */
    public Builder permissions(List<String> permissions) {
      this.permissions = checkForNulls(permissions);
      return this;
    }

    public Builder analytic_providers(List<String> analytic_providers) {
      this.analytic_providers = checkForNulls(analytic_providers);
      return this;
    }

    public Builder package_names(List<String> package_names) {
      this.package_names = checkForNulls(package_names);
      return this;
    }

    public Builder app_labels(List<String> app_labels) {
      this.app_labels = checkForNulls(app_labels);
      return this;
    }

    /**
     * Setters for tags 17 to 19 behave like those for tags 1 to 5: the value is stored as is, and
     * null clears it.
     */
    public Builder application_version_id(Integer application_version_id) {
      this.application_version_id = application_version_id;
      return this;
    }

    public Builder category(Integer category) {
      this.category = category;
      return this;
    }

    public Builder m2_category(Integer m2_category) {
      this.m2_category = m2_category;
      return this;
    }

    /**
     * Creates a new message on each call from the builder's current fields; the builder stays
     * usable and can build again.
     */
    @Override
    public ApplicationInfoMessage build() {
      return new ApplicationInfoMessage(this);
    }
  }
}
