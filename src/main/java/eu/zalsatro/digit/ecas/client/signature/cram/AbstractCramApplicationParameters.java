/*
 * Holds the settings of a CRAM application: a name for the token, a name for the UI, a maximum
 * number of data fields and the data fields themselves. Instances are made only through a subclass
 * of the nested builder. Its setters store raw values, and build() runs validate() before the
 * subclass's newInstance(). The protected constructor reads the builder's fields, and it takes the
 * data field list from checkedDataFields, which only validate() fills. Subclasses can add
 * per-field rules by overriding validateDataField.
 */
package eu.zalsatro.digit.ecas.client.signature.cram;

import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class AbstractCramApplicationParameters {

    /** The maximum allowed number of data fields. */
    public static final int MAX_SIZE = 12;

    private final String applicationNameForToken;

    private final String applicationNameForUI;

    /**
     * Kept within 1 to MAX_SIZE by the builder, and never below the number of stored data fields.
     */
    private final int maxNumberOfDataFields;

    /**
     * The list the builder checked in validate(), wrapped as unmodifiable; equals and hashCode
     * include it.
     */
    private final List<CramDataField> dataFields;

    /**
     * B is the concrete builder's own type, so each chained setter returns the subclass builder
     * without a cast at the call site.
     */
    public static abstract class AbstractBuilder<B extends AbstractBuilder<B, T>, T extends AbstractCramApplicationParameters>
            implements Buildable<T> {
        private String applicationNameForToken;

        private String applicationNameForUI;

        private int maxNumberOfDataFields;

        private Collection<CramDataField> dataFields;

        /**
         * Set only by validate() to the checked, unmodifiable list that the constructor stores;
         * transient keeps it out of the builder's serialized form.
         */
        private transient List<CramDataField> checkedDataFields;

        @SuppressWarnings("unchecked")
        public final B applicationNameForToken (final String applicationNameForToken) {
            this.applicationNameForToken = applicationNameForToken;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public final B applicationNameForUI (final String applicationNameForUI) {
            this.applicationNameForUI = applicationNameForUI;
            return (B) this;
        }

        /**
         * validate() must come first, because newInstance() leads to the constructor, which reads
         * checkedDataFields; without it that list would still be null.
         */
        public final T build () {
            validate();
            return newInstance();
        }

        /**
         * Rejects an empty collection, too many fields or a null element, then runs the subclass
         * hook on each field. It returns its argument, so the call in validate() can check and
         * assign in one step. Example: a limit of 3 and 4 fields fails with "4 > 3".
         */
        private <C extends Collection<CramDataField>> C checkCramDataFields (final C cramDataFields, final int
                allowedMaxNumberOfDataFields) {
            if (cramDataFields.isEmpty()) {
                throw new IllegalArgumentException("\"dataFields\" cannot be empty");
            }
            if (cramDataFields.size() > allowedMaxNumberOfDataFields) {
                throw new IllegalArgumentException("\"dataFields\" contains more than the maximum number of data fields used by " +
                                                           "this application: " + cramDataFields.size() + " > " + allowedMaxNumberOfDataFields);
            }
            for (CramDataField cramDataField : cramDataFields) {
                if (null == cramDataField) {
                    throw new IllegalArgumentException("\"dataFields\" cannot contain any null value");
                }
                validateDataField(cramDataField);
            }
            return cramDataFields;
        }

        @SuppressWarnings("unchecked")
        public final B dataFields (final Collection<CramDataField> dataFields) {
            this.dataFields = dataFields;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public final B maxNumberOfDataFields (final int maxNumberOfDataFields) {
            this.maxNumberOfDataFields = maxNumberOfDataFields;
            return (B) this;
        }

        protected abstract T newInstance ();

        /**
         * The checks run in a fixed order: names non-blank, then valid markup, then the field
         * limit, then the fields themselves. maxNumberOfDataFields defaults to 0 when its setter
         * is never called, so such a builder fails here with "legal values are 1 to 12".
         */
        protected void validate () throws IllegalArgumentException {
            CommonUtils.checkNotBlank(applicationNameForToken, "applicationNameForToken");
            CommonUtils.checkNotBlank(applicationNameForUI, "applicationNameForUI");
            HighlightedString.MarkupValidator.checkValid(applicationNameForToken, "applicationNameForToken");
            HighlightedString.MarkupValidator.checkValid(applicationNameForUI, "applicationNameForUI");
            final int minAllowedMaxNumberOfDataFields = 1;
            final int allowedMaxNumberOfDataFields = MAX_SIZE;
            if (maxNumberOfDataFields < minAllowedMaxNumberOfDataFields || maxNumberOfDataFields > allowedMaxNumberOfDataFields) {
                throw new IllegalArgumentException("maxNumberOfDataFields is illegal: " + maxNumberOfDataFields +
                                                           " (legal values are " + minAllowedMaxNumberOfDataFields + " to " + allowedMaxNumberOfDataFields +
                                                           ")");
            }
            CommonUtils.checkNotNull(dataFields, "dataFields");
            // Checks the caller's collection before it is turned into a list.
            checkCramDataFields(dataFields, maxNumberOfDataFields);
            // The list that will actually be stored is checked again, so the instance only ever
            // holds a list that passed every rule, and validateDataField runs twice per field.
            checkedDataFields = checkCramDataFields(Collections.unmodifiableList(Collections4.copyAsList(dataFields)),
                                                    maxNumberOfDataFields);
        }

        /**
         * An extension point that accepts every field by default. It is called only with non-null
         * fields, and an override signals rejection by throwing IllegalArgumentException.
         */
        protected void validateDataField (final CramDataField cramDataField) throws IllegalArgumentException {
        }
    }

    /**
     * Assumes validate() has already run; otherwise dataFields would be null.
     */
    protected AbstractCramApplicationParameters (final AbstractBuilder<?, ?> builder) {
        this.applicationNameForToken = builder.applicationNameForToken;
        this.applicationNameForUI = builder.applicationNameForUI;
        this.maxNumberOfDataFields = builder.maxNumberOfDataFields;
        this.dataFields = builder.checkedDataFields;
    }

    public final String getApplicationNameForToken () {
        return applicationNameForToken;
    }

    public final String getApplicationNameForUI () {
        return applicationNameForUI;
    }

    public final List<CramDataField> getDataFields () {
        return dataFields;
    }

    public int getMaxNumberOfDataFields () {
        return maxNumberOfDataFields;
    }

    /**
     * Needs the exact same runtime class, so two different subclasses holding equal values are
     * never equal.
     */
    @Override
    public boolean equals (Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractCramApplicationParameters that = (AbstractCramApplicationParameters) o;

        if (maxNumberOfDataFields != that.maxNumberOfDataFields) return false;
        if (applicationNameForToken != null ? !applicationNameForToken.equals(that.applicationNameForToken) : that.applicationNameForToken != null)
            return false;
        if (applicationNameForUI != null ? !applicationNameForUI.equals(that.applicationNameForUI) : that.applicationNameForUI != null)
            return false;
        return dataFields != null ? dataFields.equals(that.dataFields) : that.dataFields == null;

    }

    /**
     * Uses the same four fields as equals, so equal instances give equal hashes.
     */
    @Override
    public int hashCode () {
        int result = applicationNameForToken != null ? applicationNameForToken.hashCode() : 0;
        result = 31 * result + (applicationNameForUI != null ? applicationNameForUI.hashCode() : 0);
        result = 31 * result + maxNumberOfDataFields;
        result = 31 * result + (dataFields != null ? dataFields.hashCode() : 0);
        return result;
    }

    @Override
    public String toString () {
        // Uses the runtime class name, so each subclass is told apart without overriding this
        // method.
        return getClass().getName() + "{" +
                "applicationNameForToken=" + applicationNameForToken +
                ", applicationNameForUI=" + applicationNameForUI +
                ", maxNumberOfDataFields=" + maxNumberOfDataFields +
                ", dataFields=" + dataFields +
                '}';
    }
}
