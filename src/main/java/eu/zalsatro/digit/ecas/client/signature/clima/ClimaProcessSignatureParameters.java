/*
 * Carries the extra parameters for the CLIMA process signature type and reuses the CRAM parameter
 * handling of AbstractCramApplicationParameters. The Builder supplies the concrete instance
 * through newInstance and adds one check per data field: the digits taken from each data value
 * must not be blank. getType links these parameters to the ClimaProcessSignatureType singleton.
 */
package eu.zalsatro.digit.ecas.client.signature.clima;

import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParameters;
import eu.zalsatro.digit.ecas.client.signature.SignatureType;
import eu.zalsatro.digit.ecas.client.signature.cram.AbstractCramApplicationParameters;
import eu.zalsatro.digit.ecas.client.signature.cram.CramDataField;
import eu.zalsatro.digit.ecas.client.signature.cram.CramDataValue;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

/**
 * Immutable adapted to wrap required parameters for CLIMA signature types.
 *
 */
public final class ClimaProcessSignatureParameters extends AbstractCramApplicationParameters
        implements ExtraSignatureParameters {

    /**
     * A nested static Builder class to make the instances of enclosing class
     * immutable, while making it easy to build them.
     *
     */
    public static final class Builder extends AbstractBuilder<Builder, ClimaProcessSignatureParameters> {

        @Override
        protected ClimaProcessSignatureParameters newInstance() {
            return new ClimaProcessSignatureParameters(this);
        }

        @Override
        protected void validateDataField(CramDataField cramDataField) throws IllegalArgumentException {
            // A value whose unformatted token form is "AB-12 34" reduces to "1234" and passes. A
            // value such as "ABC" reduces to an empty string and is rejected, with the field's
            // token name followed by "ValueEncodedInToken" as the label.
            CommonUtils.checkNotBlank(getValueEncodedInToken(cramDataField.getValue()),
                    cramDataField.getNameForToken().getValueUnformatted() + "ValueEncodedInToken");

        }

    }


    public static Builder builder() {
        return new Builder();
    }


    /**
     * Utility method to extract the numeric part from the specified value.
     *
     * @param dataValue Data value to get numeric part of.
     * @return Numeric part of the value.
     */
    static String getValueEncodedInToken(CramDataValue dataValue) {
        // The regex \D matches every character that is not a digit, so only the digits 0-9 remain,
        // in their original order.
        return dataValue.getValueForToken().getValueUnformatted().replaceAll("\\D", "");
    }

    private ClimaProcessSignatureParameters(Builder builder) {
        super(builder);
    }

    public SignatureType getType() {
        return ClimaProcessSignatureType.INSTANCE;
    }

}
