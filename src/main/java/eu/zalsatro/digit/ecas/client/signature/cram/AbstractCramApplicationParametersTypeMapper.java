/*
 * Converts CRAM application parameters to and from a flat map whose keys are strings and whose
 * values are single-element string lists. toMap writes the two application names, the maximum and
 * actual field counts, and then, for each field at 1-based index i, keys such as
 * "CRAM.DataField1.name.token". fromMap reads the same keys back. It checks the counts, requires
 * field 1, and requires fields 2 to MAX_SIZE to form one run without gaps. It then passes the
 * values to the builder from newBuilder, whose build() applies the parameter class's own
 * validation. Subclasses choose the concrete parameter type through newBuilder and the type
 * argument.
 */
package eu.zalsatro.digit.ecas.client.signature.cram;

import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParameters;
import eu.zalsatro.digit.ecas.client.signature.GenericExtraSignatureParametersTypeMapper;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractCramApplicationParametersTypeMapper<T extends AbstractCramApplicationParameters & ExtraSignatureParameters>
        implements GenericExtraSignatureParametersTypeMapper<T> {

    /**
     * Joins key parts, e.g. "CRAM.Application" + "." + "name" + "." + "token".
     */
    private static final String SEPARATOR = ".";

    // Attribute keys

    /** The maximum allowed number of CRAM data fields. **/
    private static final String MAX_NUMBER_OF_CRAM_DATA_FIELDS = "CRAM.DataFields.max";
    /** The number of CRAM data fields. **/
    private static final String NUMBER_OF_CRAM_DATA_FIELDS = "CRAM.DataFields.number";
    /** Single CRAM data field. **/
    private static final String CRAM_DATA_FIELD = "CRAM.DataField";
    /** The name of a CRAM data field. **/
    private static final String NAME = "name";
    /** The value of a CRAM data field. **/
    private static final String VALUE = "value";
    /** For token suffix. **/
    private static final String FOR_TOKEN = "token";
    /** For UI suffix. **/
    private static final String FOR_UI = "ui";
    /** The name of the CRAM application. **/
    private static final String CRAM_APPLICATION_NAME = "CRAM.Application" + SEPARATOR + NAME;
    /** The name of the CRAM application as it must appear in the token. **/
    private static final String CRAM_APPLICATION_NAME_FOR_TOKEN =
            CRAM_APPLICATION_NAME + SEPARATOR + FOR_TOKEN;
    /** The name of the CRAM application as it is presented in the UI. **/
    private static final String CRAM_APPLICATION_NAME_FOR_UI = CRAM_APPLICATION_NAME + SEPARATOR +
            FOR_UI;

    /**
     * No separator goes before the index, so index 3 gives "CRAM.DataField3.name".
     */
    private static String getCramDataFieldName (final int index) {
        return CRAM_DATA_FIELD + index + SEPARATOR + NAME;
    }

    /**
     * For index 3 this yields "CRAM.DataField3.name.token"; the UI and value variants below follow
     * the same pattern.
     */
    private static String getCramDataFieldNameForToken (final int index) {
        return getCramDataFieldName(index) + SEPARATOR + FOR_TOKEN;
    }

    private static String getCramDataFieldNameForUI (final int index) {
        return getCramDataFieldName(index) + SEPARATOR + FOR_UI;
    }

    private static String getCramDataFieldValue (final int index) {
        return CRAM_DATA_FIELD + index + SEPARATOR + VALUE;
    }

    private static String getCramDataFieldValueForToken (final int index) {
        return getCramDataFieldValue(index) + SEPARATOR + FOR_TOKEN;
    }

    private static String getCramDataFieldValueForUI (final int index) {
        return getCramDataFieldValue(index) + SEPARATOR + FOR_UI;
    }

    /**
     * Reads the field at a mandatory index. The token name and token value must each be present
     * with one value, while the UI name and UI value may be absent and then pass null to the
     * builder.
     */
    private static CramDataField getField (final Map<String, ? extends List<String>> parameterMap,
                                           final int index) {
        final String nameForToken = getSingleValue(parameterMap, getCramDataFieldNameForToken(index));
        final String nameForUI = getOptionalSingleValue(parameterMap, getCramDataFieldNameForUI(index));
        final String valueForToken = getSingleValue(parameterMap, getCramDataFieldValueForToken(index));
        final String valueForUI = getOptionalSingleValue(parameterMap, getCramDataFieldValueForUI(index));
        return new CramDataField.Builder()
                .nameForToken(nameForToken)
                .nameForUI(nameForUI)
                .valueForToken(valueForToken)
                .valueForUI(valueForUI)
                .build();
    }

    /**
     * Used for both counts, so each must be a single decimal integer from 1 to MAX_SIZE. For
     * example, "13" fails the range check, and "abc" fails with the NumberFormatException kept as
     * the cause.
     */
    private static int getIntValue (final Map<String, ? extends List<String>> parameterMap,
                                    final String key) {
        final String numberStr = CommonUtils.checkSingleValuedList(parameterMap.get(key), key);
        final int number;
        try {
            number = Integer.parseInt(numberStr);
        } catch (final NumberFormatException nfe) {
            throw new IllegalArgumentException("Invalid \"" + key + "\": not an integer: \"" + numberStr + "\": " +
                                                       nfe.getMessage(), nfe);
        }
        if (number < 1 || number > AbstractCramApplicationParameters.MAX_SIZE) {
            throw new IllegalArgumentException("Invalid \"" + key + "\": specified " + number + " while must be between 1 and " +
                                                       AbstractCramApplicationParameters.MAX_SIZE);
        }
        return number;
    }

    /**
     * Returns null only when none of the four keys for this index is present. If both token keys
     * are present, the field is built and the UI keys stay optional. Any other partial set throws,
     * naming the first present key in the order name token, name UI, value token, value UI.
     * Example: only "CRAM.DataField4.name.ui" present gives an error on that key.
     */
    private static CramDataField getOptionalField (final Map<String, ? extends List<String>>
                                                           parameterMap, final int index) {
        final String cramDataFieldNameForTokenKey = getCramDataFieldNameForToken(index);
        final List<String> nameForTokenList = parameterMap.get(cramDataFieldNameForTokenKey);
        final String cramDataFieldNameForUIKey = getCramDataFieldNameForUI(index);
        final List<String> nameForUIList = parameterMap.get(cramDataFieldNameForUIKey);
        final String cramDataFieldValueForTokenKey = getCramDataFieldValueForToken(index);
        final List<String> valueForTokenList = parameterMap.get(cramDataFieldValueForTokenKey);
        final String cramDataFieldValueForUIKey = getCramDataFieldValueForUI(index);
        final List<String> valueForUIList = parameterMap.get(cramDataFieldValueForUIKey);

        if (null != nameForTokenList && null != valueForTokenList) {
            final String nameForToken = getSingleValue(nameForTokenList, cramDataFieldNameForTokenKey);
            final String nameForUI = getOptionalSingleValue(nameForUIList, cramDataFieldNameForUIKey);
            final String valueForToken = getSingleValue(valueForTokenList, cramDataFieldValueForTokenKey);
            final String valueForUI = getOptionalSingleValue(valueForUIList,
                                                             cramDataFieldValueForUIKey);
            return new CramDataField.Builder()
                    .nameForToken(nameForToken)
                    .nameForUI(nameForUI)
                    .valueForToken(valueForToken)
                    .valueForUI(valueForUI)
                    .build();
        } else if (null != nameForTokenList) {
            throw new IllegalArgumentException("\"" + cramDataFieldNameForTokenKey + "\" has been " +
                                                       "specified but other properties for this field are missing");
        } else if (null != nameForUIList) {
            throw new IllegalArgumentException("\"" + cramDataFieldNameForUIKey + "\" has been " +
                                                       "specified but other properties for this field are missing");
        } else if (null != valueForTokenList) {
            throw new IllegalArgumentException("\"" + cramDataFieldValueForTokenKey + "\" has been " +
                                                       "specified but other properties for this field are missing");
        } else if (null != valueForUIList) {
            throw new IllegalArgumentException("\"" + cramDataFieldValueForUIKey + "\" has been " +
                                                       "specified but other properties for this field are missing");
        }
        return null;
    }

    private static String getOptionalSingleValue (final Map<String, ? extends List<String>>
                                                          map, final String key) {
        return getOptionalSingleValue(map.get(key), key);
    }

    /**
     * An absent key gives null. A key that is present with an empty list still reaches
     * getSingleValue and throws, so it is not treated as missing.
     */
    private static String getOptionalSingleValue (final List<String> list, final String key) {
        if (null == list) return null;

        return getSingleValue(list, key);
    }

    private static String getSingleValue (final Map<String, ? extends List<String>> parameterMap,
                                          final String key) {
        return getSingleValue(parameterMap.get(key), key);
    }

    /**
     * Accepts exactly one element; a null list, an empty list or more than one value throws,
     * naming the key.
     */
    private static String getSingleValue (final List<String> list, final String key) {
        if (null == list || list.isEmpty()) {
            throw new IllegalArgumentException("\"" + key + "\" cannot be null or empty");
        }
        if (list.size() == 1) return list.get(0);
        throw new IllegalArgumentException("\"" + key + "\" can only have one value");
    }

    /**
     * UI entries are written only when non-null, matching fromMap, which treats those keys as
     * optional.
     */
    private static void putField (final Map<String, List<String>> parameterMap, final int index,
                                  final CramDataField cramDataField) {
        parameterMap.put(getCramDataFieldNameForToken(index), Collections.singletonList(
                cramDataField.getNameForToken().getValue()));
        final HighlightedString nameForUI = cramDataField.getNameForUI();
        if (null != nameForUI) {
            parameterMap.put(getCramDataFieldNameForUI(index), Collections.singletonList(nameForUI
                                                                                                 .getValue()));
        }
        parameterMap.put(getCramDataFieldValueForToken(index), Collections.singletonList(
                cramDataField.getValueForToken().getValue()));
        final HighlightedString valueForUI = cramDataField.getValueForUI();
        if (null != valueForUI) {
            parameterMap.put(getCramDataFieldValueForUI(index), Collections.singletonList(valueForUI
                                                                                                 .getValue()));
        }
    }

    /**
     * Keys for indices above MAX_SIZE are never read, and "CRAM.DataFields.number" must equal the
     * number of fields actually found.
     */
    public T fromMap (final Map<String, ? extends List<String>> parameterMap) {
        CommonUtils.checkNotNull(parameterMap, "parameterMap");
        final String cramApplicationNameForToken = CommonUtils.checkSingleValuedList(parameterMap
                                                                                             .get(CRAM_APPLICATION_NAME_FOR_TOKEN),
                                                                                     CRAM_APPLICATION_NAME_FOR_TOKEN);
        final String cramApplicationNameForUI = CommonUtils.checkSingleValuedList(parameterMap.get
                                                                                                (CRAM_APPLICATION_NAME_FOR_UI),
                                                                                  CRAM_APPLICATION_NAME_FOR_UI);
        final int maxNumberOfCramDataFields = getIntValue(parameterMap, MAX_NUMBER_OF_CRAM_DATA_FIELDS);
        final int numberOfCramDataFields = getIntValue(parameterMap, NUMBER_OF_CRAM_DATA_FIELDS);

        // Each count is already within 1 to MAX_SIZE; this also keeps the promised count within
        // the declared maximum.
        if (numberOfCramDataFields > maxNumberOfCramDataFields) {
            throw new IllegalArgumentException("Invalid number and and maximum number of data fields: " +
                                                       "number " + numberOfCramDataFields + " > maximum " +
                                                       maxNumberOfCramDataFields);
        }
        final List<CramDataField> cramDataFields = new ArrayList<CramDataField>();
        // Field 1 is mandatory, so its token name and value must be present even before the
        // promised count is compared.
        final CramDataField dataField1 = getField(parameterMap, 1);
        cramDataFields.add(dataField1);

        // Records the absent indices. Trailing gaps are fine, but any field found after a gap
        // throws. Example: fields 1, 2 and 4 present gives "Missing DataField3 while DataField4
        // has been specified", and 3 and 4 missing with 5 present gives "Missing DataFields[3, 4]
        // while DataField5 has been specified".
        final List<Integer> nullIndices = new ArrayList<Integer>();
        for (int i = 2; i <= AbstractCramApplicationParameters.MAX_SIZE; i++) {
            final CramDataField cramDataField = getOptionalField(parameterMap, i);

            if (null == cramDataField) {
                nullIndices.add(i);
            } else {
                // We hit a non-empty field. If we already had null fields, error
                if (!nullIndices.isEmpty()) {
                    throw new IllegalArgumentException("Missing DataField" + (nullIndices.size() > 1 ? "s" +
                            nullIndices : String.valueOf(nullIndices.get(0))) +
                                                               " while DataField" + i + " has been " +
                                                               "specified");
                }
                cramDataFields.add(cramDataField);
            }
        }
        final int actualNumberOfDataFields = cramDataFields.size();
        // Example: number "2" with fields 1 to 3 present fails as promised "2" vs actual "3".
        if (numberOfCramDataFields != actualNumberOfDataFields) {
            throw new IllegalArgumentException("Invalid number of data fields: promised \"" +
                                                       numberOfCramDataFields + "\" vs actual: \"" +
                                                       actualNumberOfDataFields + "\"");
        }
        // The builder's build() runs the parameter class's validation, such as markup checks and
        // the subclass's per-field rules, on top of the map checks above.
        final AbstractCramApplicationParameters.AbstractBuilder<?, ? extends T> builder = newBuilder();
        return builder.applicationNameForToken(cramApplicationNameForToken)
                .applicationNameForUI(cramApplicationNameForUI)
                .maxNumberOfDataFields(maxNumberOfCramDataFields)
                .dataFields(Collections.unmodifiableList(cramDataFields))
                .build();
    }

    protected abstract AbstractCramApplicationParameters.AbstractBuilder<?, ? extends T> newBuilder ();

    /**
     * The LinkedHashMap keeps keys in insertion order: application entries first, then fields by
     * index. The result is an unmodifiable view.
     */
    public Map<String, List<String>> toMap (final T cramApplicationParameters) {
        CommonUtils.checkNotNull(cramApplicationParameters, "cramApplicationParameters");
        final Map<String, List<String>> parameterMap = new LinkedHashMap<String, List<String>>();
        parameterMap.put(CRAM_APPLICATION_NAME_FOR_TOKEN, Collections.singletonList(
                cramApplicationParameters.getApplicationNameForToken()));
        parameterMap.put(CRAM_APPLICATION_NAME_FOR_UI, Collections.singletonList(
                cramApplicationParameters.getApplicationNameForUI()));
        parameterMap.put(MAX_NUMBER_OF_CRAM_DATA_FIELDS, Collections.singletonList(String.valueOf
                                                                                           (cramApplicationParameters.getMaxNumberOfDataFields())));
        final List<CramDataField> cramDataFields = cramApplicationParameters.getDataFields();
        final int numberOfCramDataFields = cramDataFields.size();
        parameterMap.put(NUMBER_OF_CRAM_DATA_FIELDS, Collections.singletonList(String.valueOf
                                                                                       (numberOfCramDataFields)));
        // The list is 0-based while the keys are 1-based, so list element 0 is written as
        // DataField1, matching the index fromMap reads first.
        for (int i = 0; i < numberOfCramDataFields; i++) {
            final CramDataField cramDataField = cramDataFields.get(i);
            putField(parameterMap, i + 1, cramDataField);
        }
        return Collections.unmodifiableMap(parameterMap);
    }
}
