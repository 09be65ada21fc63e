package eu.zalsatro.digit.ecas.client.signature.cram;

import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

/**
 * Defines the value of a CRAM data field.
 *
 * @see CramDataName
 * @see HighlightedString
 *
 */
public class CramDataValue {
    /** The localised value of this data field displayed on the token. */
    private final HighlightedString valueForToken;
    /** The non localised value of this data field displayed in the UI. */
    private final HighlightedString valueForUI;

    /** This is an abstract builder for {@code CramDataValue} and its subclasses. */
    public static abstract class AbstractBuilder<B extends AbstractBuilder<B, T>, T extends CramDataValue> {
        /** The localised value of this data field displayed on the token. */
        private HighlightedString valueForToken;
        /** The non localised value of this data field displayed on the UI. */
        private HighlightedString valueForUI;

        /** Default constructor. */
        protected AbstractBuilder() {
        }

        /**
         * Copies the properties previously defined in {@code value}.
         */
        protected <V extends CramDataValue> AbstractBuilder(final V value) {
            // A null source is reported under the name "value" before any getter runs.
            CommonUtils.checkNotNull(value, "value");
            // Copies HighlightedString instances by reference; they are not validated again.
            this.valueForToken(value.getValueForToken());
            this.valueForUI(value.getValueForUI());
        }

        protected AbstractBuilder(final AbstractBuilder<?, ?> builder) {
            CommonUtils.checkNotNull(builder, "builder");
            // Reads the other builder's private fields directly; a valueForToken still null there
            // is caught only by build().
            this.valueForToken(builder.valueForToken);
            this.valueForUI(builder.valueForUI);
        }

        /** Builds and validates the values as specified. */
        public final T build() {
            // validate() runs first because the constructor trusts the builder's fields as they
            // are.
            this.validate();
            return this.newInstance();
        }

        /**
         * <strong>INTERNAL USE ONLY!</strong>
         *
         * @return the new instance to be built.
         */
        protected abstract T newInstance();

        /**
         * Valides the properties of the builder.
         *
         * @throws IllegalArgumentException if {@code valueForToken} is {@code null}
         */
        protected void validate() throws IllegalArgumentException {
            // valueForUI is optional and may stay null in the built value.
            CommonUtils.checkNotNull(this.valueForToken, "valueForToken");
        }

        /** Sets the {@code valueForToken}. */
        public final B valueForToken(final String valueForToken) {
            // A null string clears the field, and a non-null one is checked for length, characters
            // and markup at once, not at build().
            this.valueForToken = (null == valueForToken) ? null : new HighlightedString(valueForToken, "valueForToken");
            // Unchecked cast; valid only while each subclass passes itself as B.
            return (B) this;
        }

        /** Sets the {@code valueForToken}. */
        public final B valueForToken(final HighlightedString valueForToken) {
            this.valueForToken = valueForToken;
            return (B) this;
        }

        /** Sets the {@code valueForUI}. */
        public final B valueForUI(final String valueForUI) {
            this.valueForUI = (null == valueForUI) ? null : new HighlightedString(valueForUI, "valueForUI");
            return (B) this;
        }

        /** Sets the {@code valueForUI}. */
        public final B valueForUI(final HighlightedString valueForUI) {
            this.valueForUI = valueForUI;
            return (B) this;
        }
    }

    /** Builder for {@code CramDataValue}. */
    public static final class Builder extends AbstractBuilder<Builder, CramDataValue> {
        public Builder() {
            super();
        }

        /** @see AbstractBuilder#AbstractBuilder(CramDataValue) */
        public <V extends CramDataValue> Builder(final V value) {
            super(value);
        }

        public Builder(final AbstractBuilder<?, ?> builder) {
            super(builder);
        }

        @Override
        protected CramDataValue newInstance() {
            return new CramDataValue(this);
        }
    }

    /** @return a builder for {@code CramDataValue} */
    public static Builder builder() {
        return new Builder();
    }

    /** @return a builder for {@code CramDataValue} with the same properties as in {@code value} */
    public static <V extends CramDataValue> Builder builder(final V value) {
        return new Builder(value);
    }

    public static Builder builder(final AbstractBuilder<?, ?> builder) {
        return new Builder(builder);
    }

    /** The protected constructor should only be used by its builders. */
    protected CramDataValue(final AbstractBuilder<?, ?> builder) {
        // Copies without checks; only build() guarantees valueForToken is set.
        this.valueForToken = builder.valueForToken;
        this.valueForUI = builder.valueForUI;
    }

    /** @return the localised value of this data field displayed on the token. */
    public final HighlightedString getValueForToken() {
        return valueForToken;
    }

    /** @return the non localised value of this data field displayed in the UI. */
    public final HighlightedString getValueForUI() {
        return valueForUI;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison, so subclasses never equal a plain CramDataValue.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final CramDataValue that = (CramDataValue) o;

        if (valueForToken != null ? !valueForToken.equals(that.valueForToken) : that.valueForToken != null) {
            return false;
        }
        return valueForUI != null ? valueForUI.equals(that.valueForUI) : that.valueForUI == null;
    }

    @Override
    public int hashCode() {
        int result = valueForToken != null ? valueForToken.hashCode() : 0;
        // Same 31-based mix as CramDataName; a null valueForUI adds 0.
        result = 31 * result + (valueForUI != null ? valueForUI.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CramDataValue{" +
                "valueForToken=\"" + valueForToken + '"' +
                ", valueForUI=\"" + valueForUI + '"' +
                '}';
    }
}
