/*
 * Converts CLIMA signature attributes between ClimaSignatureAttributes objects and maps whose keys
 * are attribute names and whose values are lists of strings. fromMap expects each of the four keys
 * to hold exactly one value and builds the object through its validating builder. toMap writes
 * each field back as a one-element list, so a map produced by toMap reads back through fromMap
 * into an equal object.
 */
package eu.zalsatro.digit.ecas.client.signature.clima;

import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureAttributes;
import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureAttributesTypeMapper;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClimaSignatureAttributesTypeMapper implements ExtraSignatureAttributesTypeMapper {

    /**
     * These keys are used in both directions; renaming one changes both what fromMap reads and
     * what toMap writes.
     */
    private static final String DOMAIN = "Domain";
    private static final String TOKEN_SERIAL_NUMBER = "TokenSerialNumber";
    private static final String USER_ID = "UserId";
    private static final String VERIFIED_DATE_TIME = "VerifiedDateTime";

    @Override
    public ExtraSignatureAttributes fromMap(Map attributeMap) {
        CommonUtils.checkNotNull(attributeMap, "attributeMap");
        final ClimaSignatureAttributes.Builder builder = new ClimaSignatureAttributes.Builder();
        builder.domain(getSingleValue(attributeMap, DOMAIN));
        builder.tokenSerialNumber(getSingleValue(attributeMap, TOKEN_SERIAL_NUMBER));
        builder.userId(getSingleValue(attributeMap, USER_ID));
        builder.verifiedDateTime(getSingleValue(attributeMap, VERIFIED_DATE_TIME));
        return builder.build();
    }

    private String getSingleValue(Map attributeMap, String attributeName) {
        // The raw cast requires the map value to be a List, and any other type fails with
        // ClassCastException. Element 0 is returned only after the list has passed
        // checkSingleValuedList.
        List<String> values = (List) attributeMap.get(attributeName);
        CommonUtils.checkSingleValuedList(values, attributeName);
        return values.get(0);
    }

    @Override
    public Map toMap(ExtraSignatureAttributes attributes) {
        CommonUtils.checkNotNull(attributes, "attributes");
        // Only ClimaSignatureAttributes are accepted; any other ExtraSignatureAttributes type
        // fails this cast with ClassCastException.
        ClimaSignatureAttributes climaSignatureAttributes = (ClimaSignatureAttributes) attributes;
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        result.put(DOMAIN, Collections.singletonList(climaSignatureAttributes.getDomain()));
        result.put(TOKEN_SERIAL_NUMBER, Collections.singletonList(climaSignatureAttributes.getTokenSerialNumber()));
        result.put(USER_ID, Collections.singletonList(climaSignatureAttributes.getUserId()));
        result.put(VERIFIED_DATE_TIME, Collections.singletonList(climaSignatureAttributes.getVerifiedDateTime()));

        // The returned map cannot be modified, and each of its values is a singletonList, so
        // neither the map nor its lists accept changes.
        return Collections.unmodifiableMap(result);
    }
}
