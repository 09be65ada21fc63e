/*
 * Holds the details of a WebAuthn authenticator as an immutable, serializable value that is only
 * created through the nested Builder. A builder is filled with fluent setters, starting empty or
 * seeded from another builder or an existing device, and build() checks that the device identifier
 * is not blank before copying all seven fields into a new instance. equals and hashCode cover
 * every field and treat null safely, so two devices match only when every attribute matches. On
 * deserialization readResolve runs the same builder check, so a stream with a blank identifier
 * fails instead of producing an instance.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Immutable description of a WebAuthn authenticator device, created through its {@link Builder}.
 */
public final class WebAuthnDevice implements Serializable {

  private static final long serialVersionUID = -4883524063016272035L;

  public static final class Builder {
    private String deviceAaguid;
    /**
     * Starts as the empty list rather than null, so a device built without a certificate path
     * reports an empty list; once set, it holds whatever Collections4.unmodifiableCopyAsList
     * returned.
     */
    private List deviceCertificatePath = Collections.EMPTY_LIST;
    private String deviceIdentifier;
    private String deviceManufacturer;
    private String deviceModel;
    private String deviceName;
    private String deviceType;


    public Builder() {
      // nothing to do
    }

    /**
     * Copies every field from another builder; the certificate path list reference is shared, not
     * wrapped again, which is harmless once it came from the setter's unmodifiable result.
     */
    public Builder(final Builder that) {
      this.deviceAaguid = that.deviceAaguid;
      this.deviceCertificatePath = that.deviceCertificatePath;
      this.deviceIdentifier = that.deviceIdentifier;
      this.deviceManufacturer = that.deviceManufacturer;
      this.deviceModel = that.deviceModel;
      this.deviceName = that.deviceName;
      this.deviceType = that.deviceType;
    }

    /**
     * Seeds a builder from an existing device; readResolve uses this to re-run validation on a
     * deserialized instance.
     */
    public Builder(final WebAuthnDevice that) {
      this.deviceAaguid = that.deviceAaguid;
      this.deviceCertificatePath = that.deviceCertificatePath;
      this.deviceIdentifier = that.deviceIdentifier;
      this.deviceManufacturer = that.deviceManufacturer;
      this.deviceModel = that.deviceModel;
      this.deviceName = that.deviceName;
      this.deviceType = that.deviceType;
    }

    /**
     * Validation runs before construction, so a failing check in validate() stops build() with its
     * exception and no device is created.
     */
    public WebAuthnDevice build() {
      validate();
      return new WebAuthnDevice(this);
    }

    public Builder deviceAaguid(final String value) {
      this.deviceAaguid = value;
      return this;
    }

    /**
     * Keeps the result of Collections4.unmodifiableCopyAsList instead of the caller's list, so
     * later changes the caller makes through its own reference are not meant to reach the device.
     */
    public Builder deviceCertificatePath(final List value) {
      this.deviceCertificatePath = Collections4.unmodifiableCopyAsList(value);
      return this;
    }

    public Builder deviceIdentifier(final String value) {
      this.deviceIdentifier = value;
      return this;
    }

    public Builder deviceManufacturer(final String value) {
      this.deviceManufacturer = value;
      return this;
    }

    public Builder deviceModel(final String value) {
      this.deviceModel = value;
      return this;
    }

    public Builder deviceName(final String value) {
      this.deviceName = value;
      return this;
    }

    public Builder deviceType(final String value) {
      this.deviceType = value;
      return this;
    }

    /**
     * Only the identifier is required; every other field may remain null, and the certificate path
     * may remain the empty default.
     */
    private void validate() throws IllegalArgumentException {
      CommonUtils.checkNotBlank(this.deviceIdentifier, "deviceIdentifier");
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  public static Builder builder(final Builder that) {
    return new Builder(that);
  }

  public static Builder builder(final WebAuthnDevice that) {
    return new Builder(that);
  }

  private final String deviceAaguid;
  private final List deviceCertificatePath;
  private final String deviceIdentifier;
  private final String deviceManufacturer;
  private final String deviceModel;
  private final String deviceName;
  private final String deviceType;

  /**
   * Assigns the builder's fields without checking them again; the only caller shown is build(),
   * which has already called validate().
   */
  private WebAuthnDevice(final Builder builder) {
    this.deviceAaguid = builder.deviceAaguid;
    this.deviceCertificatePath = builder.deviceCertificatePath;
    this.deviceIdentifier = builder.deviceIdentifier;
    this.deviceManufacturer = builder.deviceManufacturer;
    this.deviceModel = builder.deviceModel;
    this.deviceName = builder.deviceName;
    this.deviceType = builder.deviceType;
  }

  public String getDeviceAaguid() {
    return deviceAaguid;
  }

  public List getDeviceCertificatePath() {
    return deviceCertificatePath;
  }

  public String getDeviceIdentifier() {
    return deviceIdentifier;
  }

  public String getDeviceManufacturer() {
    return deviceManufacturer;
  }

  public String getDeviceModel() {
    return deviceModel;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public String getDeviceType() {
    return deviceType;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final WebAuthnDevice that = (WebAuthnDevice) o;

    // Each field is compared so that null equals only null; for example, two devices that both
    // lack an AAGUID still match on that field.
    if (deviceAaguid != null ? !deviceAaguid.equals(that.deviceAaguid) : that.deviceAaguid != null) {
      return false;
    }
    if (deviceCertificatePath != null ? !deviceCertificatePath.equals(that.deviceCertificatePath) : that.deviceCertificatePath != null) {
      return false;
    }
    if (deviceIdentifier != null ? !deviceIdentifier.equals(that.deviceIdentifier) : that.deviceIdentifier != null) {
      return false;
    }
    if (deviceManufacturer != null ? !deviceManufacturer.equals(that.deviceManufacturer) : that.deviceManufacturer != null) {
      return false;
    }
    if (deviceModel != null ? !deviceModel.equals(that.deviceModel) : that.deviceModel != null) {
      return false;
    }
    if (deviceName != null ? !deviceName.equals(that.deviceName) : that.deviceName != null) {
      return false;
    }
    return deviceType != null ? deviceType.equals(that.deviceType) : that.deviceType == null;
  }

  @Override
  public int hashCode() {
    // Uses the same seven fields in the same order as equals, with null contributing 0 and each
    // step multiplying by 31, so equal devices always get equal hashes; for example, all-null
    // fields give 0.
    int result = deviceAaguid != null ? deviceAaguid.hashCode() : 0;
    result = 31 * result + (deviceCertificatePath != null ? deviceCertificatePath.hashCode() : 0);
    result = 31 * result + (deviceIdentifier != null ? deviceIdentifier.hashCode() : 0);
    result = 31 * result + (deviceManufacturer != null ? deviceManufacturer.hashCode() : 0);
    result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
    result = 31 * result + (deviceName != null ? deviceName.hashCode() : 0);
    result = 31 * result + (deviceType != null ? deviceType.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "WebAuthnDevice{" +
        "deviceAaguid='" + deviceAaguid + '\'' +
        ", deviceCertificatePath=" + deviceCertificatePath +
        ", deviceIdentifier='" + deviceIdentifier + '\'' +
        ", deviceManufacturer='" + deviceManufacturer + '\'' +
        ", deviceModel='" + deviceModel + '\'' +
        ", deviceName='" + deviceName + '\'' +
        ", deviceType='" + deviceType + '\'' +
        '}';
  }

  /**
   * Replaces each deserialized object with a freshly built copy, so the identifier check also
   * covers serialized data. If that check throws IllegalArgumentException, its text becomes an
   * InvalidObjectException, which is passed with the original exception to
   * ExceptionVersion.initCause and then thrown, because readResolve may only throw
   * ObjectStreamException subtypes.
   */
  private Object readResolve() throws ObjectStreamException {
    final WebAuthnDevice result;
    try {
      result = builder(this).build();
    } catch (IllegalArgumentException iae) {
      final InvalidObjectException invalidObjectException = new InvalidObjectException(iae.toString());
      ExceptionVersion.initCause(invalidObjectException, iae);
      throw invalidObjectException;
    }
    return result;
  }
}
