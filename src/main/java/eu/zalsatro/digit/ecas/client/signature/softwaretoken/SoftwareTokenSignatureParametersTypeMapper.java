/*
 * Converts SoftwareTokenSignatureParameters to and from a flat map of string keys to one-element
 * string lists. The application name sits under "SWTS.Application", and each data field spreads
 * over three keys of the form SWTS.DataField.<position>.<key>, with positions counted from 1.
 * ParameterField ties each key to a getter for toMap and a builder setter for fromMap.
 * ParameterFieldParser checks a key against a pattern and parses its position. fromMap walks the
 * keys in sorted order so that one field's keys arrive together, and it starts a new field builder
 * whenever the position changes.
 */
package eu.zalsatro.digit.ecas.client.signature.softwaretoken;

import eu.zalsatro.digit.ecas.client.signature.GenericExtraSignatureParametersTypeMapper;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link SoftwareTokenSignatureType}-specific {@link GenericExtraSignatureParametersTypeMapper}.
 *
 * @see SoftwareTokenSignatureType#getExtraParametersMapper()
 */
final class SoftwareTokenSignatureParametersTypeMapper
        implements GenericExtraSignatureParametersTypeMapper<SoftwareTokenSignatureParameters> {

    private static final String SIGNATURE_APPLICATION_NAME_KEY = "SWTS.Application";

    private enum ParameterField {

        NAME("name") {
            @Override
            protected String getValue(final SoftwareTokenSignatureDataField param) {
                return param.getFieldName();
            }

            @Override
            protected void setValue(final SoftwareTokenSignatureDataField.Builder builder,
                                    final String fieldValue) {
                builder.fieldName(fieldValue);
            }
        },
        DISPLAY_VALUE("displayValue") {
            @Override
            protected String getValue(final SoftwareTokenSignatureDataField param) {
                return param.getDisplayValue()
                        .getValue();
            }

            @Override
            protected void setValue(final SoftwareTokenSignatureDataField.Builder builder,
                                    final String fieldValue) {
                builder.displayValue(fieldValue);
            }
        },
        USER_INPUT_VALUE("userInputValue") {
            @Override
            protected String getValue(final SoftwareTokenSignatureDataField param) {
                return param.getUserInputValue()
                        .getValue();
            }

            @Override
            protected void setValue(final SoftwareTokenSignatureDataField.Builder builder,
                                    final String fieldValue) {
                builder.userInputValue(fieldValue);
            }
        };

        /**
         * Lookup from the short key, such as "displayValue", to its constant; it is built once in
         * the static block and read-only after that.
         */
        static final Map<String, ParameterField> MAPPER;

        static {
            final Map<String, ParameterField> paramFields = new HashMap<>();
            for (final ParameterField parameterField : values()) {
                paramFields.put(parameterField.fieldKey, parameterField);
            }
            MAPPER = Collections.unmodifiableMap(paramFields);
        }

        @NotNull
        private final transient String fieldKey;

        ParameterField(@NotNull final String fieldKey) {
            this.fieldKey = fieldKey;
        }

        @NotNull
        String getFieldKey() {
            return fieldKey;
        }

        String getFullKey(final int paramPos) {
            // Example: position 2 with DISPLAY_VALUE gives "SWTS.DataField.2.displayValue"; the
            // English locale keeps %d in ASCII digits whatever the default locale is.
            return String.format(Locale.ENGLISH, "SWTS.DataField.%d.%s", paramPos, fieldKey);
        }

        protected abstract String getValue(SoftwareTokenSignatureDataField param);

        List<String> getValueAsList(final SoftwareTokenSignatureDataField param) {
            return Collections.singletonList(getValue(param));
        }

        protected abstract void setValue(SoftwareTokenSignatureDataField.Builder builder,
                                         String fieldValue);
    }

    private static final class ParameterFieldParser {

        private static final String FULL_KEY_FORMAT = "SWTS.DataField.%d.%s";

        private static final Pattern FULL_KEY_PATTERN;

        static {
            // Joins the field keys with "|", giving "name|displayValue|userInputValue" in
            // declaration order.
            final StringBuilder allowedKeys = new StringBuilder(100);
            boolean first = true;
            for (final ParameterField parameterField : ParameterField.values()) {
                if (first) {
                    first = false;
                } else {
                    allowedKeys.append("|");
                }
                allowedKeys.append(parameterField.getFieldKey());
            }
            // The position must be one digit from 1 to MAX_SIZE, for example [1-4] for a limit of
            // 4, so keys at position 0 or 5 are rejected. The range keeps that meaning only while
            // MAX_SIZE stays between 1 and 9.
            FULL_KEY_PATTERN = Pattern.compile(
                    "^SWTS\\.DataField\\.([1-" + SoftwareTokenSignatureParameters.MAX_SIZE + "])\\.(" + allowedKeys + ")$");
        }

        private final ParameterField field;

        private final String fieldValue;

        private final int paramPos;

        private ParameterFieldParser(final String fullKey, final List<String> value) {
            final Matcher keyMatcher = FULL_KEY_PATTERN.matcher(fullKey);
            if (!keyMatcher.matches()) {
                throw new IllegalArgumentException("Unexpected parameter : " + fullKey);
            }
            // Group 1 is a single digit, so parseInt cannot fail here.
            this.paramPos = Integer.parseInt(keyMatcher.group(1));
            final String fieldKey = keyMatcher.group(2);
            this.field = ParameterField.MAPPER.get(fieldKey);
            if (field == null) {
                throw new IllegalArgumentException("Unexpected parameter : " + fullKey);
            }
            // The list is checked by checkSingleValuedList, and its first element is kept as the
            // field value.
            CommonUtils.checkSingleValuedList(value, "map value");
            this.fieldValue = value.get(0);
        }

        boolean concernsOtherParam(@NotNull final ParameterFieldParser previousParser) {
            return previousParser.paramPos != paramPos;
        }

        void setValue(final SoftwareTokenSignatureDataField.Builder builder) {
            field.setValue(builder, fieldValue);
        }

    }

    @NotNull
    @Override
    public SoftwareTokenSignatureParameters fromMap(
            @NotNull final Map<String, ? extends List<String>> parameterMap) {
        CommonUtils.checkNotNull(parameterMap, "parameterMap");
        // Sorting groups the keys of one position together because positions are single digits.
        // "SWTS.Application" sorts before every "SWTS.DataField" key, and within position 1 the
        // order is displayValue, name, userInputValue.
        final Map<String, List<String>> sortedMap = new TreeMap<>(parameterMap);
        final SoftwareTokenSignatureParameters.Builder paramsBuilder = SoftwareTokenSignatureParameters.builder();
        SoftwareTokenSignatureDataField.Builder fieldBuilder = SoftwareTokenSignatureDataField.builder();
        ParameterFieldParser lastParser = null;
        for (final Map.Entry<String, List<String>> entry : sortedMap.entrySet()) {
            if (SIGNATURE_APPLICATION_NAME_KEY.equals(entry.getKey())) {
                CommonUtils.checkSingleValuedList(entry.getValue(), "SWTS.Application values");
                paramsBuilder.signatureApplicationName(entry.getValue().get(0));
            } else {
                final ParameterFieldParser newParser = new ParameterFieldParser(entry.getKey(),
                        entry.getValue());
                // Example: after the three position 1 keys, the key
                // "SWTS.DataField.2.displayValue" has a different position. The finished builder
                // for field 1 is therefore added before a fresh one takes the new value.
                if (lastParser != null && lastParser.concernsOtherParam(newParser)) {
                    // add builds the field, so validate sees each group as soon as the next
                    // position begins. Positions need not be consecutive: keys at 1 and 3 yield
                    // two fields, in that order.
                    paramsBuilder.add(fieldBuilder);
                    fieldBuilder = SoftwareTokenSignatureDataField.builder();
                }
                newParser.setValue(fieldBuilder);
                lastParser = newParser;
            }
        }
        // Flushes the last group; if the map has no data-field keys at all, an empty field builder
        // reaches validate here with no field name set.
        paramsBuilder.add(fieldBuilder);
        return paramsBuilder.build();
    }

    @NotNull
    @Override
    public Map<String, List<String>> toMap(
            @NotNull final SoftwareTokenSignatureParameters parameters) {
        CommonUtils.checkNotNull(parameters, "parameters");
        // Values go in through getValueAsList, so every entry is a one-element list, which matches
        // what fromMap accepts.
        final Map<String, List<String>> result = new HashMap<>();
        result.put(SIGNATURE_APPLICATION_NAME_KEY,
                Collections.singletonList(parameters.getSignatureApplicationName()));
        // Starts at 1 to match the 1-based positions the key pattern allows; two data fields give
        // seven entries in all.
        int count = 1;
        for (final SoftwareTokenSignatureDataField dataField : parameters.getExtraParameters()) {
            for (final ParameterField field : ParameterField.values()) {
                result.put(field.getFullKey(count), field.getValueAsList(dataField));
            }
            count++;
        }
        return Collections.unmodifiableMap(result);
    }
}
