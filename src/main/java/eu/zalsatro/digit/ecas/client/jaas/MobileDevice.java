/*
 * Represents a mobile device as an immutable, serializable value with five optional text
 * attributes, created only through its nested Builder. Callers get a Builder from one of the
 * static builder methods, set attributes with chained calls, then call build, which runs the
 * builder's validate step and copies the values into a new instance. equals, hashCode and toString
 * all cover the same five fields and accept null in each. On deserialization, readResolve rebuilds
 * the object through the same Builder path.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

public final class MobileDevice implements Serializable {
    private static final long serialVersionUID = -2114297797166767422L;
    
    /**
     * Mutable staging area for the five attributes. It can be reused: each build call produces a
     * separate MobileDevice holding the values at that moment.
     */
    public static final class Builder {
        private String deviceName;
        private String deviceIdentifier;
        private String mobileOs;
        private String deviceManufacturer;
        private String deviceModel;
        
        public Builder() {
        }
        
        /**
         * Starts a new builder as a field-by-field copy of another builder, so later changes to
         * either one do not affect the other. A null argument throws NullPointerException on the
         * first field access.
         */
        public Builder(final Builder copy) {
            this.deviceName = copy.deviceName;
            this.deviceIdentifier = copy.deviceIdentifier;
            this.mobileOs = copy.mobileOs;
            this.deviceManufacturer = copy.deviceManufacturer;
            this.deviceModel = copy.deviceModel;
        }

        /**
         * Seeds a builder from an existing device so that a changed variant can be built while the
         * original stays untouched; readResolve also relies on this constructor.
         */
        public Builder(final MobileDevice copy) {
            this.deviceName = copy.deviceName;
            this.deviceIdentifier = copy.deviceIdentifier;
            this.mobileOs = copy.mobileOs;
            this.deviceManufacturer = copy.deviceManufacturer;
            this.deviceModel = copy.deviceModel;
        }

        /**
         * Validation runs before construction, so any IllegalArgumentException from validate stops
         * the build and no instance is created.
         */
        public MobileDevice build() {
            validate();
            return new MobileDevice(this);
        }

        /**
         * Each setter stores its argument unchecked, null included, and returns this so calls can
         * be chained before build.
         */
        public Builder deviceIdentifier(final String deviceIdentifier) {
            this.deviceIdentifier = deviceIdentifier;
            return this;
        }

        public Builder deviceManufacturer(final String deviceManufacturer) {
            this.deviceManufacturer = deviceManufacturer;
            return this;
        }
        

        public Builder deviceModel(final String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder deviceName(final String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder mobileOs(final String mobileOs) {
            this.mobileOs = mobileOs;
            return this;
        }

        /**
         * Validation hook for the builder fields; currently accepts all values.
         *
         * @throws IllegalArgumentException if any attributes are invalid
         */
        private void validate() throws IllegalArgumentException {
        }

    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(final Builder copy) {
        return new Builder(copy);
    }

    public static Builder builder(final MobileDevice copy) {
        return new Builder(copy);
    }

    /**
     * Private, so the Builder is the only way to create an instance; the values are copied out of
     * the builder, so later builder changes leave this object untouched.
     */
    private MobileDevice(final Builder builder) {
        this.deviceName = builder.deviceName;
        this.deviceIdentifier = builder.deviceIdentifier;
        this.mobileOs = builder.mobileOs;
        this.deviceManufacturer = builder.deviceManufacturer;
        this.deviceModel = builder.deviceModel;
    }
    
    /**
     * All attributes are final and set once in the constructor, which is what makes instances
     * immutable.
     */
    private final String deviceName;
    
    private final String deviceIdentifier;
    
    private final String mobileOs;
    
    private final String deviceManufacturer;
    
    private final String deviceModel;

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

    public String getMobileOs() {
        return mobileOs;
    }

    /**
     * Two devices are equal when all five attributes match, with two nulls counting as a match and
     * a null never matching a non-null value.
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MobileDevice that = (MobileDevice) o;

        if (deviceIdentifier != null ? !deviceIdentifier.equals(that.deviceIdentifier) : that.deviceIdentifier != null) return false;
        if (deviceManufacturer != null ? !deviceManufacturer.equals(that.deviceManufacturer) : that.deviceManufacturer != null) return false;
        if (deviceModel != null ? !deviceModel.equals(that.deviceModel) : that.deviceModel != null) return false;
        if (deviceName != null ? !deviceName.equals(that.deviceName) : that.deviceName != null) return false;
        return mobileOs != null ? mobileOs.equals(that.mobileOs) : that.mobileOs == null;
    }

    /**
     * Combines the five attribute hashes with the usual multiply-by-31 scheme, counting each null
     * as 0, in step with equals. For example, with only deviceIdentifier set to "a" (hash 97), the
     * result is 97·31⁴ = 89581537; with every attribute null, it is 0.
     */
    public int hashCode() {
        int result = deviceIdentifier != null ? deviceIdentifier.hashCode() : 0;
        result = 31 * result + (deviceManufacturer != null ? deviceManufacturer.hashCode() : 0);
        result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
        result = 31 * result + (deviceName != null ? deviceName.hashCode() : 0);
        result = 31 * result + (mobileOs != null ? mobileOs.hashCode() : 0);
        return result;
    }

    /**
     * Prints every attribute in single quotes, with unset ones shown as null, for example
     * deviceModel='null'.
     */
    public String toString() {
        return new StringBuffer("MobileDevice{")
            .append("deviceIdentifier='").append(deviceIdentifier).append('\'')
            .append(", deviceManufacturer='").append(deviceManufacturer).append('\'')
            .append(", deviceModel='").append(deviceModel).append('\'')
            .append(", deviceName='").append(deviceName).append('\'')
            .append(", mobileOs='").append(mobileOs).append('\'')
            .append('}').toString();
   }

    /**
     * This ensures that the object Construction flow is used whenever an
     * object gets deserialized. It is still possible to use reflection to
     * forcibly invoke the constructor, but under normal circumstances, the
     * deserialization process will call the constructor indirectly and
     * will fail validation if there are invalid fields present.
     */
    private Object readResolve() throws ObjectStreamException {
        // Passes the freshly deserialized copy through builder(this).build(), so the stream's
        // values go through the same validate step as a normal build, and the rebuilt instance is
        // returned in place of the deserialized one.
        try {
            // immediately discard deserialized object and build
            // a new copy using the builder
            return builder(this).build();
        } catch (final IllegalArgumentException iae) {
            // Converts the builder's IllegalArgumentException into an InvalidObjectException, a
            // kind of ObjectStreamException that readResolve is allowed to throw, and attaches the
            // original exception through ExceptionVersion.initCause.
            final InvalidObjectException invalidObjectException = new InvalidObjectException(iae.toString());
    		ExceptionVersion.initCause(invalidObjectException, iae);
    	    throw invalidObjectException;
        }
    }

}
