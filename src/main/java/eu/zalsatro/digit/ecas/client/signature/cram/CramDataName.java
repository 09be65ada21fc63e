package eu.zalsatro.digit.ecas.client.signature.cram;

import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

/**
 * Defines the name of a CRAM data field.
 *
 * @see CramDataValue
 * @see HighlightedString
 */
public class CramDataName {
    /** The localised name of this data field displayed on the token. */
    private final HighlightedString nameForToken;
    /** The non localised name of this data field displayed in the UI. */
    private final HighlightedString nameForUI;

    /** This is an abstract builder for {@code CramDataName} and its subclasses. */
    public static abstract class AbstractBuilder<B extends AbstractBuilder<B, T>, T extends CramDataName>
            implements Buildable<T> {
        /** The localised name of this data field displayed on the token. */
        private HighlightedString nameForToken;
        /** The non localised name of this data field displayed in the UI. */
        private HighlightedString nameForUI;

        /** Default constructor. */
        protected AbstractBuilder() {
        }

        /** Copies the properties previously defined in {@code name}. */
        protected <N extends CramDataName> AbstractBuilder(final N name) {
            // The source is checked before any getter is called, so a null source is reported
            // under the name "name" rather than as an NPE.
            CommonUtils.checkNotNull(name, "name");
            // The getters return HighlightedString, so the HighlightedString setters are chosen:
            // instances are shared and not parsed or validated again.
            this.nameForToken(name.getNameForToken());
            this.nameForUI(name.getNameForUI());
        }

        /** Copies the properties previously defined in {@code builder}. */
        protected AbstractBuilder(final AbstractBuilder<?, ?> builder) {
            CommonUtils.checkNotNull(builder, "builder");
            // Private fields of another builder are readable because both are nested in
            // CramDataName; a source that was never built may still hold a null nameForToken, and
            // build() will reject it.
            this.nameForToken(builder.nameForToken);
            this.nameForUI(builder.nameForUI);
        }

        /** Sets the {@code nameForToken}. */
        public final B nameForToken(final HighlightedString nameForToken) {
            this.nameForToken = nameForToken;
            // Unchecked cast; it holds only while every subclass declares itself as B, as Builder
            // does, otherwise chained calls fail with ClassCastException at the caller.
            return (B) this;
        }

        /**
         * Lazy alternative to {@link #nameForToken(HighlightedString)} if your {@code nameForToken} does not have any color
         * formatting.
         */
        public final B nameForToken(final String nameForToken) {
            // A null string clears the field, while a non-null one is checked by HighlightedString
            // at once, so bad markup is reported here and not at build().
            this.nameForToken = (null == nameForToken) ? null : new HighlightedString(nameForToken, "nameForToken");
            return (B) this;
        }

        /** Sets the {@code nameForUI}. */
        public final B nameForUI(final HighlightedString nameForUI) {
            this.nameForUI = nameForUI;
            return (B) this;
        }

        /**
         * Lazy alternative to {@link #nameForUI(HighlightedString)} if your {@code nameForUI} does not have any color
         * formatting.
         */
        public final B nameForUI(final String nameForUI) {
            this.nameForUI = (null == nameForUI) ? null : new HighlightedString(nameForUI, "nameForUI");
            return (B) this;
        }

        /**
         * Validates the properties of the builder.
         *
         * @throws IllegalArgumentException if {@code nameForToken} is {@code null}
         */
        protected void validate() throws IllegalArgumentException {
            // Only nameForToken is required; nameForUI may stay null, and equals, hashCode and
            // toString accept that.
            CommonUtils.checkNotNull(this.nameForToken, "nameForToken");
        }

        /**
         * <strong>INTERNAL USE ONLY!</strong>
         *
         * @return the new instance to be built.
         */
        protected abstract T newInstance();

        @Override
        public final T build() {
            // Validation must come before newInstance, because the protected constructor copies
            // fields without checking them.
            this.validate();
            return this.newInstance();
        }
    }

    /** Builder for {@code CramDataName}. */
    public static final class Builder extends AbstractBuilder<Builder, CramDataName> implements Buildable<CramDataName> {
        public Builder() {
            super();
        }

        public <N extends CramDataName> Builder(final N name) {
            super(name);
        }

        public Builder(final AbstractBuilder<?, ?> builder) {
            super(builder);
        }

        @Override
        protected CramDataName newInstance() {
            return new CramDataName(this);
        }
    }

    /** @return a builder for {@code CramDataName} */
    public static Builder builder() {
        return new Builder();
    }

    /** @return a builder for {@code CramDataName} with the same properties as in {@code value} */
    public static <N extends CramDataName> Builder builder(final N value) {
        return new Builder(value);
    }

    public static Builder builder(final AbstractBuilder<?, ?> builder) {
        return new Builder(builder);
    }

    /** The protected constructor should only be used by its builders. */
    protected CramDataName(final AbstractBuilder<?, ?> builder) {
        // No checks here; a subclass calling this with an unvalidated builder can produce a null
        // nameForToken.
        this.nameForToken = builder.nameForToken;
        this.nameForUI = builder.nameForUI;
    }

    /** @return the localised name of this data field displayed on the token. */
    public final HighlightedString getNameForToken() {
        return nameForToken;
    }

    /** @return the non localised name of this data field displayed in the UI. */
    public final HighlightedString getNameForUI() {
        return nameForUI;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison keeps equals symmetric: a subclass instance never equals a plain
        // CramDataName with the same names.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final CramDataName that = (CramDataName) o;

        if (nameForToken != null ? !nameForToken.equals(that.nameForToken) : that.nameForToken != null) {
            return false;
        }
        return nameForUI != null ? nameForUI.equals(that.nameForUI) : that.nameForUI == null;
    }

    @Override
    public int hashCode() {
        int result = nameForToken != null ? nameForToken.hashCode() : 0;
        // Example: hashes 10 and 7 give 31*10+7 = 317; a null nameForUI adds 0, giving 310.
        result = 31 * result + (nameForUI != null ? nameForUI.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CramDataName{" +
                "nameForToken=\"" + nameForToken + '"' +
                ", nameForUI=\"" + nameForUI + '"' +
                '}';
    }
}
