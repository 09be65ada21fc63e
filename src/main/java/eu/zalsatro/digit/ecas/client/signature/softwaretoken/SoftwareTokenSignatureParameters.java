package eu.zalsatro.digit.ecas.client.signature.softwaretoken;

import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParameters;
import eu.zalsatro.digit.ecas.client.signature.SignatureType;
import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

import org.jetbrains.annotations.NotNull;

/**
 * Additional Signature Parameters for "Software Token Signature".
 *
 * @see SoftwareTokenSignatureType
 * @see #builder()
 * @see #withApplicationName(String)
 */
@Immutable
@ThreadSafe
public final class SoftwareTokenSignatureParameters implements ExtraSignatureParameters {
    /**
     * The builder holds mutable state; share one between threads only with outside locking.
     */
    @NotThreadSafe
    public final static class Builder implements Buildable<SoftwareTokenSignatureParameters> {
        private String applicationName;
        /**
         * Insertion order is kept; the mapper numbers fields 1, 2, … in this order.
         */
        private final List<SoftwareTokenSignatureDataField> extraParameters = new ArrayList<SoftwareTokenSignatureDataField>();

        /**
         * Add one data-field to be signed. The maximum number of data-fields allowed is defined in {@link #MAX_SIZE} constant
         * and an {@link IllegalArgumentException} will be thrown if this number is reached already.
         *
         * @param datafield some data (non-null)
         * @return {@code this} Builder
         */
        @NotNull
        Builder add(@NotNull final SoftwareTokenSignatureDataField.Builder datafield) {
            // The field is built first, so its own validation errors surface before the size
            // check.
            return add(datafield.build());
        }

        /**
         * Add one data-field to be signed. The maximum number of data-fields allowed is defined in {@link #MAX_SIZE} constant
         * and an {@link IllegalArgumentException} will be thrown if this number is reached already.
         *
         * @param dataField a dataField (non-null)
         * @return {@code this} Builder
         */
        @NotNull
        public Builder add(@NotNull final SoftwareTokenSignatureDataField dataField) {
            // The size is checked before the null check, so on a full builder a null argument
            // reports the size error. The fifth add throws.
            CommonUtils.assertTrue(extraParameters.size() < MAX_SIZE,
                    "\"extraParameters\" must not contain more than " + MAX_SIZE + " elements");
            CommonUtils.checkNotNull(dataField, "dataField");
            extraParameters.add(dataField);
            return this;
        }

        /**
         * Builds and returns a new {@link SoftwareTokenSignatureParameters} instance by adding the given data field.
         * Useful to concatenated builders.
         *
         * @param dataField a dataField (non-null)
         * @return a new instance
         * @throws IllegalArgumentException if some value is incorrect
         * @see #add(SoftwareTokenSignatureDataField)
         */
        @NotNull
        public SoftwareTokenSignatureParameters andAdd(@NotNull final SoftwareTokenSignatureDataField dataField) {
            // If build() then fails, the field stays added to this builder.
            return add(dataField)
                    .build();
        }

        /**
         * @see eu.zalsatro.digit.ecas.util.Buildable#build()
         */
        @NotNull
        public SoftwareTokenSignatureParameters build() {
            validate();
            return new SoftwareTokenSignatureParameters(this);
        }

        @NotNull
        public Builder signatureApplicationName(final String name) {
            this.applicationName = name;
            return this;
        }

        private void validate() throws IllegalArgumentException {
            // A valid instance has a non-blank name and 1 to MAX_SIZE fields.
            CommonUtils.checkNotBlank(applicationName, "signatureApplicationName");
            CommonUtils.checkNotEmpty(extraParameters, "extraParameters");
        }
    }

    /**
     * Also sets the upper bound of the mapper's one-digit position class [1-MAX_SIZE]. Values
     * above 9 would break that pattern.
     */
    static final int MAX_SIZE = 4;

    /**
     * Create and return a new Builder with no values.
     *
     * @return the Builder
     */
    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Creates a new Builder with the given application name.
     *
     * @param applicationName the required application name as a String (non-null).
     * @return the Builder
     */
    @NotNull
    public static Builder withApplicationName(@NotNull final String applicationName) {
        return builder().signatureApplicationName(applicationName);
    }

    private final List<SoftwareTokenSignatureDataField> extraParameters;

    private final String signatureApplicationName;

    private SoftwareTokenSignatureParameters(final Builder builder) {
        this.signatureApplicationName = builder.applicationName;
        this.extraParameters = Collections4.unmodifiableCopyAsList(builder.extraParameters);
    }

    @NotNull
    public List<SoftwareTokenSignatureDataField> getExtraParameters() {
        return extraParameters;
    }

    @NotNull
    public String getSignatureApplicationName() {
        return signatureApplicationName;
    }

    @NotNull
    @Override
    public SignatureType getType() {
        return SoftwareTokenSignatureType.INSTANCE;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SoftwareTokenSignatureParameters)) {
            return false;
        }
        final SoftwareTokenSignatureParameters that = (SoftwareTokenSignatureParameters) o;
        // List equality depends on order: the same fields in another order are not equal.
        return extraParameters.equals(that.extraParameters) && signatureApplicationName.equals(
                that.signatureApplicationName);
    }

    @Override
    public int hashCode() {
        int result = extraParameters.hashCode();
        result = 31 * result + signatureApplicationName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SoftwareTokenSignatureParameters{" +
               "applicationName='" + signatureApplicationName + "'" +
               ", extraParameters=" + extraParameters +
               '}';
    }
}
