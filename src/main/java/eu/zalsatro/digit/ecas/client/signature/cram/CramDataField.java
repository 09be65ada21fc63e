/*
 * Pairs a CramDataName with a CramDataValue, each holding a token form and a UI form as
 * HighlightedString. The builder sends every name setter to a name sub-builder and every value
 * setter to a value sub-builder; build() builds both and the new field keeps the results. The copy
 * constructors seed those sub-builders from another builder or from an existing field. The four
 * HighlightedString getters forward to the held parts, and equals and hashCode compare only those
 * two parts.
 */
package eu.zalsatro.digit.ecas.client.signature.cram;

import eu.zalsatro.digit.ecas.util.Buildable;

public final class CramDataField {

    private final CramDataName cramDataName;

    private final CramDataValue cramDataValue;

    /**
     * Setters accept either plain strings or HighlightedString, and each passes straight to the
     * matching sub-builder.
     */
    public static final class Builder implements Buildable<CramDataField> {

        private CramDataName.Builder cramDataNameBuilder;

        private CramDataValue.Builder cramDataValueBuilder;

        public Builder () {
            this.cramDataNameBuilder = CramDataName.builder();
            this.cramDataValueBuilder = CramDataValue.builder();
        }

        /**
         * Seeds each sub-builder from the other builder's sub-builders through the name and value
         * types' own builder factories.
         */
        public Builder (final Builder copy) {
            this.cramDataNameBuilder = CramDataName.builder(copy.cramDataNameBuilder);
            this.cramDataValueBuilder = CramDataValue.builder(copy.cramDataValueBuilder);
        }

        /**
         * Starts from the parts of an existing field, so a changed copy can be built without
         * touching the original.
         */
        public Builder (final CramDataField copy) {
            this.cramDataNameBuilder = CramDataName.builder(copy.cramDataName);
            this.cramDataValueBuilder = CramDataValue.builder(copy.cramDataValue);
        }

        public Builder nameForUI (final String nameForUI) {
            this.cramDataNameBuilder.nameForUI(nameForUI);
            return this;
        }

        public Builder nameForUI (final HighlightedString nameForUI) {
            this.cramDataNameBuilder.nameForUI(nameForUI);
            return this;
        }

        public Builder nameForToken (final String nameForToken) {
            this.cramDataNameBuilder.nameForToken(nameForToken);
            return this;
        }

        public Builder nameForToken (final HighlightedString nameForToken) {
            this.cramDataNameBuilder.nameForToken(nameForToken);
            return this;
        }

        public Builder valueForUI (final HighlightedString valueForUI) {
            this.cramDataValueBuilder.valueForUI(valueForUI);
            return this;
        }

        public Builder valueForToken (final HighlightedString valueForToken) {
            this.cramDataValueBuilder.valueForToken(valueForToken);
            return this;
        }

        public Builder valueForToken (final String valueForToken) {
            this.cramDataValueBuilder.valueForToken(valueForToken);
            return this;
        }

        public Builder valueForUI (final String valueForUI) {
            this.cramDataValueBuilder.valueForUI(valueForUI);
            return this;
        }

        /**
         * Replaces the whole name sub-builder, so name setters called before this are discarded,
         * while name setters called after it apply on top of the given name.
         */
        public Builder name (final CramDataName name) {
            this.cramDataNameBuilder = new CramDataName.Builder(name);
            return this;
        }

        /**
         * Like name(): replaces the value sub-builder and discards earlier value setter calls.
         */
        public Builder value (final CramDataValue value) {
            this.cramDataValueBuilder = new CramDataValue.Builder(value);
            return this;
        }

        /**
         * Builds the name before the value, through the private constructor.
         */
        public final CramDataField build () {
            return new CramDataField(this);
        }
    }

    public static Builder builder () {
        return new Builder();
    }

    public static Builder builder (final Builder copy) {
        return new Builder(copy);
    }

    public static Builder builder (final CramDataField copy) {
        return new Builder(copy);
    }

    /**
     * Builds both parts from the builder's current sub-builders; any exception from either build
     * passes to the caller.
     */
    private CramDataField (final Builder builder) {
        this.cramDataName = builder.cramDataNameBuilder.build();
        this.cramDataValue = builder.cramDataValueBuilder.build();
    }

    public HighlightedString getNameForToken () {
        return cramDataName.getNameForToken();
    }

    public HighlightedString getNameForUI () {
        return cramDataName.getNameForUI();
    }

    public HighlightedString getValueForToken () {
        return cramDataValue.getValueForToken();
    }

    public HighlightedString getValueForUI () {
        return cramDataValue.getValueForUI();
    }

    public CramDataName getName () {
        return cramDataName;
    }

    public CramDataValue getValue () {
        return cramDataValue;
    }

    /**
     * Needs the exact same class and compares only the name and value parts.
     */
    @Override
    public boolean equals (Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CramDataField that = (CramDataField) o;

        if (cramDataName != null ? !cramDataName.equals(that.cramDataName) : that.cramDataName != null)
            return false;
        return cramDataValue != null ? cramDataValue.equals(that.cramDataValue) : that.cramDataValue == null;

    }

    @Override
    public int hashCode () {
        // Combines the same two parts as equals, so equal fields give equal hashes.
        int result = cramDataName != null ? cramDataName.hashCode() : 0;
        result = 31 * result + (cramDataValue != null ? cramDataValue.hashCode() : 0);
        return result;
    }

    @Override
    public String toString () {
        // Each part is printed in quotes, so a null UI part shows as "null" inside the quotes.
        return "CramDataField{" +
                "nameForToken=\"" + getNameForToken() + "\"" +
                ", nameForUI=\"" + getNameForUI() + "\"" +
                ", valueForToken=\"" + getValueForToken() + "\"" +
                ", valueForUI=\"" + getValueForUI() + "\"" +
                '}';
    }
}
