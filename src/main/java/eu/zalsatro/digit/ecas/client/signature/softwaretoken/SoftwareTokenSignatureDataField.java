/*
 * Holds one signed data field: a field name, a display value and a user input value, the two
 * values kept as HighlightedString. Builder collects the parts, and its string setters wrap text
 * into HighlightedString. build runs validate before the private constructor copies the three
 * references, and the finished object has only getters. Static helpers start a builder empty, from
 * another builder, from an existing field or with a name already set, so one field can be derived
 * from another.
 */
package eu.zalsatro.digit.ecas.client.signature.softwaretoken;

import eu.zalsatro.digit.ecas.client.signature.cram.HighlightedString;
import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.util.regex.Pattern;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps details about signature data-field to be signed
 */
@Immutable
@ThreadSafe
public final class SoftwareTokenSignatureDataField {

    @NotThreadSafe
    public static final class Builder implements Buildable<SoftwareTokenSignatureDataField> {

        /**
         * The limits are counted in chars of the field name and of the unformatted user input; the
         * display value has no length limit.
         */
        public static final int FIELD_NAME_MAX_LENGTH = 20;
        public static final int USER_INPUT_MAX_LENGTH = 20;
        /**
         * Accepts one or more characters with no ASCII control character, so "12 34" passes while
         * an empty string, or one holding a tab or newline, fails.
         */
        public static final Pattern VALUE_PATTERN = Pattern.compile("^[^\\p{Cntrl}]+$");

        private HighlightedString displayValue;
        private String fieldName;
        private HighlightedString userInputValue;

        public Builder() {
        }

        /**
         * Copies the three references; later setters on either builder reassign only their own
         * fields, so the two builders do not affect each other.
         */
        public Builder(@NotNull final Builder copy) {
            CommonUtils.checkNotNull(copy, "copy");
            this.displayValue = copy.displayValue;
            this.fieldName = copy.fieldName;
            this.userInputValue = copy.userInputValue;
        }

        /**
         * Lets a built field serve as the start of a new one: copy it, replace one value, build
         * again.
         */
        public Builder(@NotNull final SoftwareTokenSignatureDataField copy) {
            CommonUtils.checkNotNull(copy, "copy");
            this.displayValue = copy.displayValue;
            this.fieldName = copy.fieldName;
            this.userInputValue = copy.userInputValue;
        }

        @NotNull
        public final SoftwareTokenSignatureDataField andUserInputValue(@NotNull final String userInputValue) {
            // Sets the value and builds in one step, so a chain can end here; the builder keeps
            // the value afterwards.
            return userInputValue(userInputValue).build();
        }

        @NotNull
        public final SoftwareTokenSignatureDataField andUserInputValue(
                @NotNull final HighlightedString userInputValue) {
            return userInputValue(userInputValue).build();
        }

        @NotNull
        public SoftwareTokenSignatureDataField build() {
            validate();
            return new SoftwareTokenSignatureDataField(this);
        }

        @NotNull
        public final Builder displayValue(@NotNull final String displayValue) {
            // A null string leaves the field null instead of failing here; the null is left for
            // validate's checkNotNull at build time.
            this.displayValue = null == displayValue ? null : new HighlightedString(displayValue, "displayValue");
            return this;
        }

        @NotNull
        public final Builder displayValue(@NotNull final HighlightedString displayValue) {
            this.displayValue = displayValue;
            return this;
        }

        @NotNull
        public final Builder fieldName(@NotNull final String fieldName) {
            this.fieldName = fieldName;
            return this;
        }

        @NotNull
        public final Builder userInputValue(@NotNull final String userInputValue) {
            this.userInputValue = null == userInputValue ? null : new HighlightedString(userInputValue,
                    "userInputValue");
            return this;
        }

        @NotNull
        public final Builder userInputValue(@NotNull final HighlightedString userInputValue) {
            this.userInputValue = userInputValue;
            return this;
        }

        /**
         * Both null checks come before getValueUnformatted is called, so userInputValue is never
         * dereferenced while null.
         */
        private void validate() throws IllegalArgumentException {
            CommonUtils.checkNotBlank(fieldName, "fieldName");
            CommonUtils.checkNotNull(userInputValue, "userInputValue");
            CommonUtils.checkNotNull(displayValue, "displayValue");
            final String valueUnformatted = userInputValue.getValueUnformatted();
            CommonUtils.checkNotBlank(valueUnformatted, "unformattedUserInputValue");
            // Example: an unformatted input of 21 chars is rejected here, while exactly 20 passes
            // this check.
            if (valueUnformatted.length() > USER_INPUT_MAX_LENGTH) {
                throw new IllegalArgumentException("userInputValue cannot exceed length of " + USER_INPUT_MAX_LENGTH + " characters");
            }
            if (!VALUE_PATTERN.matcher(valueUnformatted).matches()) {
                throw new IllegalArgumentException("invalid userInputValue \"" + userInputValue + "\"");
            }
            if (fieldName.length() > FIELD_NAME_MAX_LENGTH) {
                throw new IllegalArgumentException("fieldName cannot exceed length of " + FIELD_NAME_MAX_LENGTH + " characters");
            }
        }
    }

    /**
     * Create a new Builder with no values.
     *
     * @return the Builder
     * @see #builder(Builder)
     * @see #builder(SoftwareTokenSignatureDataField)
     */
    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a new Builder using the values from the copy.
     *
     * @param copy the Builder to copy
     * @return the Builder
     */
    @NotNull
    public static Builder builder(final Builder copy) {
        return new Builder(copy);
    }

    /**
     * Create a new Builder using the values from the copy.
     *
     * @param copy the SoftwareTokenSignatureDataField to copy
     * @return the Builder
     */
    @NotNull
    public static Builder builder(final SoftwareTokenSignatureDataField copy) {
        return new Builder(copy);
    }

    /**
     * Creates a new Builder with a name.
     *
     * @param name the Builder name (non-null).
     */
    @NotNull
    public static Builder withName(@NotNull final String name) {
        // Only the name is set; it is checked together with the two values when build runs.
        return SoftwareTokenSignatureDataField.builder().fieldName(name);
    }

    @NotNull
    private final HighlightedString displayValue;

    @NotNull
    private final String fieldName;

    @NotNull
    private final HighlightedString userInputValue;

    private SoftwareTokenSignatureDataField(@NotNull final Builder builder) {
        // Takes the builder's references as they are, so the field shares its HighlightedString
        // objects with the builder.
        this.fieldName = builder.fieldName;
        this.userInputValue = builder.userInputValue;
        this.displayValue = builder.displayValue;
    }

    @NotNull
    public HighlightedString getDisplayValue() {
        return displayValue;
    }

    @NotNull
    public String getFieldName() {
        return fieldName;
    }

    @NotNull
    public HighlightedString getUserInputValue() {
        return userInputValue;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SoftwareTokenSignatureDataField)) {
            return false;
        }
        final SoftwareTokenSignatureDataField that = (SoftwareTokenSignatureDataField) o;
        // instanceof is enough because the class is final. fieldName and userInputValue are
        // non-null here because validate dereferences both before any instance is made.
        return fieldName.equals(that.fieldName) && displayValue.equals(that.displayValue) && userInputValue.equals(
                that.userInputValue);
    }

    @Override
    public int hashCode() {
        // Combines the three hashes with the 31 multiplier, in the same field order that equals
        // compares them.
        int result = fieldName.hashCode();
        result = 31 * result + displayValue.hashCode();
        result = 31 * result + userInputValue.hashCode();
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        // Shows the HighlightedString values through getValue rather than through their own
        // toString.
        return "SoftwareTokenSignatureDataField{" +
               "fieldName='" + fieldName + '\'' +
               ", displayValue='" + displayValue.getValue() + '\'' +
               ", userInputValue='" + userInputValue.getValue() + '\'' +
               '}';
    }
}
