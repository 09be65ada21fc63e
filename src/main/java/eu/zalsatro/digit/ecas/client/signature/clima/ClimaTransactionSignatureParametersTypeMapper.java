/*
 * Converts transaction signature parameters to and from the string-list parameter map, using the
 * CLIMA process signature mapper as the carrier format. toMap wraps the account and allowance
 * values in two named CRAM data fields inside a process parameters object, with fixed application
 * names and a field limit of two, then lets the generic process mapper produce the map. fromMap
 * runs the same generic mapper in reverse. It then requires exactly those application names, that
 * limit and those field names in that order before rebuilding the transaction object. The class
 * holds no instance state.
 */
package eu.zalsatro.digit.ecas.client.signature.clima;

import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParametersTypeMapperAdapter;
import eu.zalsatro.digit.ecas.client.signature.GenericExtraSignatureParametersTypeMapper;
import eu.zalsatro.digit.ecas.client.signature.cram.CramDataField;
import eu.zalsatro.digit.ecas.client.signature.cram.CramDataName;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Clima extra parameters type mapper.
 */
public final class ClimaTransactionSignatureParametersTypeMapper
        implements GenericExtraSignatureParametersTypeMapper<ClimaTransactionSignatureParameters>
{
    /**
     * Both application names and the field limit are written by toMap and required verbatim by
     * fromMap, so changing one changes the map format that is accepted.
     */
    static final String CRAM_APPLICATION_NAME_FOR_TOKEN = "Sign Transaction";

    static final String CRAM_APPLICATION_NAME_FOR_UI = "Transaction Signature";

    static final int MAX_NUMBER_OF_DATA_FIELDS = 2;

    static final String ACQUIRING_ACCOUNT_FOR_TOKEN = "Acq. account";

    static final String ACQUIRING_ACCOUNT_FOR_UI = "Transaction Acquiring Account";

    /**
     * Name pair used for the first data field; when a map is read back, only its token form is
     * compared.
     */
    static final CramDataName ACQUIRING_ACCOUNT = new CramDataName.Builder()
            .nameForToken(ACQUIRING_ACCOUNT_FOR_TOKEN)
            .nameForUI(ACQUIRING_ACCOUNT_FOR_UI)
            .build();

    static final String ALLOWANCE_FOR_TOKEN = "All. quantity";

    static final String ALLOWANCE_FOR_UI = "Transaction Allowance Quantity";

    static final CramDataName ALLOWANCE = new CramDataName.Builder()
            .nameForToken(ALLOWANCE_FOR_TOKEN)
            .nameForUI(ALLOWANCE_FOR_UI)
            .build();

    // ExtraSignatureParametersTypeMapper Interface Methods

    @Override
    public ClimaTransactionSignatureParameters fromMap(final Map<String, ? extends List<String>> parameterMap)
    {
        CommonUtils.checkNotNull(parameterMap, "parameterMap");

        // Parsing the map is left entirely to the process type's generic mapper; this method only
        // adds the transaction-specific checks on its result.
        final ClimaProcessSignatureParameters processParameters
                = getGenericTypeMapper().fromMap(parameterMap);

        // checks the application names-for-token and UI
        if (!CRAM_APPLICATION_NAME_FOR_TOKEN.equals(processParameters.getApplicationNameForToken()))
        {
            throw new IllegalArgumentException("Expected application name for token=\""
                                                       + CRAM_APPLICATION_NAME_FOR_TOKEN
                                                       + "\" but received \""
                                                       + processParameters.getApplicationNameForToken() + "\"");
        }

        if (!CRAM_APPLICATION_NAME_FOR_UI.equals(processParameters.getApplicationNameForUI()))
        {
            throw new IllegalArgumentException("Expected application name for token=\""
                                                       + CRAM_APPLICATION_NAME_FOR_UI
                                                       + "\" but received \""
                                                       + processParameters.getApplicationNameForUI() + "\"");
        }

        // checks the max number of data fields
        final int maxNumberOfDataFields = processParameters.getMaxNumberOfDataFields();
        // The declared limit must equal 2 exactly; a process parameter set that declares a limit
        // of 3 is rejected even if it carries only two fields.
        if (MAX_NUMBER_OF_DATA_FIELDS != maxNumberOfDataFields)
        {
            throw new IllegalArgumentException("Expected maxNumberOfDataFields=" + MAX_NUMBER_OF_DATA_FIELDS
                                                       + " but received " + maxNumberOfDataFields);
        }

        // checks the types and names associated to each of CRAM data fields
        final List<CramDataField> cramDataFields = processParameters.getDataFields();
        // Apart from the declared limit, the actual list must hold exactly two fields, so 1 or 3
        // fields fail here with the list content in the message.
        if (cramDataFields.size() != MAX_NUMBER_OF_DATA_FIELDS)
        {
            throw new IllegalArgumentException("Expected exactly " + MAX_NUMBER_OF_DATA_FIELDS
                                                       + " CramDataFields but got " + cramDataFields.size()
                                                       + " (content: " + cramDataFields + ")");
        }

        // Fields are matched by position: index 0 must be the acquiring account and index 1 the
        // allowance, so a map with the two swapped is rejected; the null check uses the field's
        // token name as its label.
        final CramDataField cramDataField1 = cramDataFields.get(0);
        CommonUtils.checkNotNull(cramDataField1, ACQUIRING_ACCOUNT_FOR_TOKEN);
        if (!ACQUIRING_ACCOUNT_FOR_TOKEN.equals(cramDataField1.getNameForToken().getValue()))
        {
            throw new IllegalArgumentException("Expected CramDataField1 name for token \""
                                                       + ACQUIRING_ACCOUNT_FOR_TOKEN + "\" but received \""
                                                       + cramDataField1.getNameForToken().getValue() + "\"");
        }

        final CramDataField cramDataField2 = cramDataFields.get(1);
        CommonUtils.checkNotNull(cramDataField2, ALLOWANCE_FOR_TOKEN);
        if (!ALLOWANCE_FOR_TOKEN.equals(cramDataField2.getNameForToken().getValue()))
        {
            throw new IllegalArgumentException("Expected CramDataField2 name for token \""
                                                       + ALLOWANCE_FOR_TOKEN + "\" but received \""
                                                       + cramDataField2.getNameForToken().getValue() + "\"");
        }

        // The values are passed on unchanged; the constructor reached through build() then runs
        // checkNotBlank on both token-encoded values.
        return new ClimaTransactionSignatureParameters.Builder()
                .acquiringAccount(cramDataField1.getValue())
                .allowance(cramDataField2.getValue())
                .build();
    }

    /**
     * Reaches the process type's generic mapper by casting its registered mapper to the adapter
     * class; a mapper of any other class would make this cast throw ClassCastException.
     */
    private GenericExtraSignatureParametersTypeMapper<ClimaProcessSignatureParameters> getGenericTypeMapper()
    {
        return ((ExtraSignatureParametersTypeMapperAdapter) ClimaProcessSignatureType.INSTANCE.getExtraParametersMapper())
                .getGenericTypeMapper();
    }

    @Override
    public Map<String, List<String>> toMap(final ClimaTransactionSignatureParameters parameters)
    {
        CommonUtils.checkNotNull(parameters, "parameters");

        // Fields are added in the order fromMap expects: acquiring account first, allowance
        // second.
        final List<CramDataField> cramDataFields = new ArrayList<CramDataField>(MAX_NUMBER_OF_DATA_FIELDS);

        cramDataFields.add(new CramDataField.Builder()
                                   .name(ACQUIRING_ACCOUNT)
                                   .value(parameters.getAcquiringAccount())
                                   .build());

        cramDataFields.add(new CramDataField.Builder()
                                   .name(ALLOWANCE)
                                   .value(parameters.getAllowance())
                                   .build());

        // The same header constants that fromMap checks are written here, and the field list is
        // handed over as an unmodifiable view.
        final ClimaProcessSignatureParameters params = new ClimaProcessSignatureParameters.Builder()
                .applicationNameForToken(CRAM_APPLICATION_NAME_FOR_TOKEN)
                .applicationNameForUI(CRAM_APPLICATION_NAME_FOR_UI)
                .maxNumberOfDataFields(MAX_NUMBER_OF_DATA_FIELDS)
                .dataFields(Collections.unmodifiableList(cramDataFields))
                .build();

        return getGenericTypeMapper().toMap(params);
    }
}
