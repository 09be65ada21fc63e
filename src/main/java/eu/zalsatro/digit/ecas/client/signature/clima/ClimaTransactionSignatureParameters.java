/*
 * Holds the two CRAM data values, acquiring account and allowance quantity, that go with a
 * transaction signature, as an immutable object built through its nested Builder. The Builder
 * keeps one CramDataValue.Builder per value. Each can be replaced whole from an existing value or
 * filled piece by piece with token and UI text. build() hands the Builder to the private
 * constructor, which builds both values and runs checkNotBlank on their token-encoded forms before
 * storing them. getType ties the object to ClimaTransactionSignatureType, whose parameter mapper
 * converts it to and from a parameter map.
 */
package eu.zalsatro.digit.ecas.client.signature.clima;

import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParameters;
import eu.zalsatro.digit.ecas.client.signature.SignatureType;
import eu.zalsatro.digit.ecas.client.signature.cram.CramDataValue;
import eu.zalsatro.digit.ecas.client.signature.cram.HighlightedString;
import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

/**
 * Clima extra parameters associated to a signature.
 */
public final class ClimaTransactionSignatureParameters
        implements ExtraSignatureParameters
{
    // fields

    // * acquiring account
    private final CramDataValue acquiringAccountValue;

    // * allowance quantity
    private final CramDataValue allowanceValue;

    // builders

    /**
     * Creates a new builder instance.
     */
    public static Builder builder()
    {
        // Returns a fresh builder whose two value builders start empty; this factory and the
        // public no-argument constructor give the same result.
        return new Builder();
    }

    /**
     * The Clima extra parameters builder.
     */
    public static final class Builder
            implements Buildable<ClimaTransactionSignatureParameters>
    {
        /**
         * Collects the acquiring account's token and UI values until build();
         * acquiringAccount(CramDataValue) swaps in a whole new builder rather than updating this
         * one.
         */
        private CramDataValue.Builder acquiringAccountBuilder = new CramDataValue.Builder();

        /**
         * Plays the same role as acquiringAccountBuilder, for the allowance quantity value.
         */
        private CramDataValue.Builder allowanceBuilder = new CramDataValue.Builder();

        public Builder()
        {
            // empty
        }

        /**
         * Seeds both value builders from an existing instance, so a caller can change one part and
         * rebuild; a null argument fails with a NullPointerException on the first field access.
         */
        public Builder(final ClimaTransactionSignatureParameters copyFromThis)
        {
            acquiringAccount(copyFromThis.acquiringAccountValue);
            allowance(copyFromThis.allowanceValue);
        }

        /**
         * Sets the acquiring account CRAM data value.
         *
         * @param acquiringAccount the acquiring account data value
         * @return this builder
         */
        public Builder acquiringAccount(final CramDataValue acquiringAccount)
        {
            // Replaces the whole builder, so token or UI values set earlier through the
            // acquiringAccountValueFor... setters are discarded; call this first and the finer
            // setters afterwards to override single parts.
            acquiringAccountBuilder = new CramDataValue.Builder(acquiringAccount);
            return this;
        }

        /**
         * Sets the acquiring account data value for token.
         *
         * @param acquiringAccountValueForToken the account value for token
         * @return this builder
         */
        public Builder acquiringAccountValueForToken(final HighlightedString acquiringAccountValueForToken)
        {
            // Updates only the token part on the current builder and leaves any UI value already
            // set in place.
            acquiringAccountBuilder.valueForToken(acquiringAccountValueForToken);
            return this;
        }

        /**
         * Sets the acquiring account data value for token.
         *
         * @param acquiringAccountValueForToken the account value for token
         * @return this builder
         */
        public Builder acquiringAccountValueForToken(final String acquiringAccountValueForToken)
        {
            acquiringAccountBuilder.valueForToken(acquiringAccountValueForToken);
            return this;
        }

        /**
         * Sets the acquiring account data value for UI.
         *
         * @param acquiringAccountValueForUI the account value for UI
         * @return this builder
         */
        public Builder acquiringAccountValueForUI(final HighlightedString acquiringAccountValueForUI)
        {
            acquiringAccountBuilder.valueForUI(acquiringAccountValueForUI);
            return this;
        }

        /**
         * Sets the acquiring account data value for UI.
         *
         * @param acquiringAccountValueForUI the account value for UI
         * @return this builder
         */
        public Builder acquiringAccountValueForUI(final String acquiringAccountValueForUI)
        {
            acquiringAccountBuilder.valueForUI(acquiringAccountValueForUI);
            return this;
        }

        /**
         * Sets the allowance CRAM data value.
         *
         * @param allowance the allowance data value
         * @return this builder
         */
        public Builder allowance(final CramDataValue allowance)
        {
            // As with acquiringAccount, this drops earlier allowance token and UI settings by
            // starting a new builder from the given value.
            allowanceBuilder = new CramDataValue.Builder(allowance);
            return this;
        }

        /**
         * Sets the allowance data value for token.
         *
         * @param allowanceValueForToken the allowance value for token
         * @return this builder
         */
        public Builder allowanceValueForToken(final HighlightedString allowanceValueForToken)
        {
            allowanceBuilder.valueForToken(allowanceValueForToken);
            return this;
        }

        /**
         * Sets the allowance data value for token.
         *
         * @param allowanceValueForToken the allowance value for token
         * @return this builder
         */
        public Builder allowanceValueForToken(final String allowanceValueForToken)
        {
            allowanceBuilder.valueForToken(allowanceValueForToken);
            return this;
        }

        /**
         * Sets the allowance data value for UI.
         *
         * @param allowanceValueForUI the allowance value for UI
         * @return this builder
         */
        public Builder allowanceValueForUI(final HighlightedString allowanceValueForUI)
        {
            allowanceBuilder.valueForUI(allowanceValueForUI);
            return this;
        }

        /**
         * Sets the allowance data value for UI.
         *
         * @param allowanceValueForUI the allowance value for UI
         * @return this builder
         */
        public Builder allowanceValueForUI(final String allowanceValueForUI)
        {
            allowanceBuilder.valueForUI(allowanceValueForUI);
            return this;
        }

        /**
         * Creates the object.
         *
         * @return new extra parameters object
         */
        public ClimaTransactionSignatureParameters build()
        {
            // Validation lives in the constructor, so whatever checkNotBlank rejects surfaces here
            // rather than in the setters.
            return new ClimaTransactionSignatureParameters(this);
        }
    }

    private ClimaTransactionSignatureParameters(final Builder builder)
    {
        // Both values are built and checked before either field is assigned, so if a check throws,
        // no partly filled instance is created.
        final CramDataValue acquiringAccount = builder.acquiringAccountBuilder.build();
        // Only the value as encoded in the token goes through checkNotBlank; the UI text is not
        // checked here.
        CommonUtils.checkNotBlank(ClimaProcessSignatureParameters.getValueEncodedInToken(acquiringAccount),
                                  "acquiringAccountValueEncodedInToken");
        final CramDataValue allowance = builder.allowanceBuilder.build();
        CommonUtils.checkNotBlank(ClimaProcessSignatureParameters.getValueEncodedInToken(allowance),
                                  "allowanceValueEncodedInToken");

        acquiringAccountValue = acquiringAccount;
        allowanceValue = allowance;
    }

    /**
     * @return the acquiring account
     */
    public CramDataValue getAcquiringAccount()
    {
        return acquiringAccountValue;
    }

    /**
     * @return the allowance quantity
     */
    public CramDataValue getAllowance()
    {
        return allowanceValue;
    }

    // ExtraSignatureParameters Interface Methods

    @Override
    public SignatureType getType()
    {
        // Every instance reports the single transaction signature type, whose parameter mapper
        // turns this object into a map and back.
        return ClimaTransactionSignatureType.INSTANCE;
    }

    // Object Overrides

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass()))
        {
            return false;
        }

        final ClimaTransactionSignatureParameters that = (ClimaTransactionSignatureParameters) obj;

        // The comparison tolerates null: two null acquiring accounts count as equal, while a null
        // and a non-null do not.
        if (acquiringAccountValue != null ? !acquiringAccountValue.equals(that.acquiringAccountValue)
                : that.acquiringAccountValue != null)
        {
            return false;
        }
        return allowanceValue != null ? allowanceValue.equals(that.allowanceValue) : that.allowanceValue == null;
    }

    @Override
    public int hashCode()
    {
        // Combines the two hashes with the usual 31 multiplier, a null value counting as 0; for
        // example, hashes 1 and 2 give 31 * 1 + 2 = 33, while swapping them gives 31 * 2 + 1 = 63.
        int result = acquiringAccountValue != null ? acquiringAccountValue.hashCode() : 0;
        result = 31 * result + (allowanceValue != null ? allowanceValue.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Prints the token and UI forms of both values through their getters instead of relying on
        // CramDataValue's own string form.
        return "ClimaTransactionSignatureParameters{"
                + "acquiringAccountValueForToken='" + acquiringAccountValue.getValueForToken() + '\''
                + ", acquiringAccountValueForUI='" + acquiringAccountValue.getValueForUI() + '\''
                + ", allowanceValueForToken='" + allowanceValue.getValueForToken() + '\''
                + ", allowanceValueForUI='" + allowanceValue.getValueForUI() + '\''
                + '}';
    }
}
