package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Typesafe enumeration for Domain object.
 */
public final class Domain extends AbstractConstant implements Constant, Serializable {
    /**
     * Default serial UID
     */
    private static final long serialVersionUID = -7809487889497384837L;
    /**
     * The name of the bundle.
     */
    public static final String BUNDLE_NAME = "eu.zalsatro.digit.ecas.client.constants.Domain";
    /**
     * The English language resource bundle.
     */
    private static final ResourceBundle RESOURCE_BUNDLE_EN = ResourceBundle.getBundle(BUNDLE_NAME, Locale.ENGLISH);

    /**
     * The description for the {@link Domain}
     */
    private transient final String description;

    /**
     * The European Commission.
     */
    public static final Domain EUROPEAN_COMMISSION = new Domain("eu.europa.ec", "EUROPEAN_COMMISSION");
    /**
     * The external domain.
     */
    public static final Domain EXTERNAL = new Domain("external", "EXTERNAL");
    /**
     * The European Court of Auditors.
     */
    public static final Domain EUROPEAN_COURT_OF_AUDITORS = new Domain("eu.europa.eca", "EUROPEAN_COURT_OF_AUDITORS");
    /**
     * The European Translation Centre.
     */
    public static final Domain TRANSLATION_CENTRE = new Domain("eu.europa.cdt", "TRANSLATION_CENTRE");
    /**
     * The Court of Justice of the European Communities.
     */
    public static final Domain COURT_OF_JUSTICE_OF_THE_EUROPEAN_COMMUNITIES = new Domain("eu.europa.curia", "COURT_OF_JUSTICE_OF_THE_EUROPEAN_COMMUNITIES");
    /**
     * The European GNSS Supervisory Authority.
     */
    public static final Domain EUROPEAN_GNSS_SUPERVISORY_AUTHORITY = new Domain("eu.europa.gsa", "EUROPEAN_GNSS_SUPERVISORY_AUTHORITY");
    /**
     * The European Parliament.
     */
    public static final Domain EUROPEAN_PARLIAMENT = new Domain("eu.europa.europarl", "EUROPEAN_PARLIAMENT");
    /**
     * The European Economic and Social Committee.
     */
    public static final Domain EUROPEAN_ECONOMIC_AND_SOCIAL_COMMITTEE = new Domain("eu.europa.eesc", "EUROPEAN_ECONOMIC_AND_SOCIAL_COMMITTEE");
    /**
     * The Council of the European Union.
     */
    public static final Domain COUNCIL_OF_THE_EUROPEAN_UNION = new Domain("eu.europa.consilium", "COUNCIL_OF_THE_EUROPEAN_UNION");
    /**
     * The Committee of the Regions.
     */
    public static final Domain COMMITTEE_OF_THE_REGIONS = new Domain("eu.europa.cor", "COMMITTEE_OF_THE_REGIONS");
    /**
     * The European External Action Service.
     */
    public static final Domain EUROPEAN_EXTERNAL_ACTION_SERVICE = new Domain("eu.europa.eeas", "EUROPEAN_EXTERNAL_ACTION_SERVICE");
    /**
     * The European Data Protection Supervisor.
     */
    public static final Domain EUROPEAN_DATA_PROTECTION_SUPERVISOR = new Domain("eu.europa.edps", "EUROPEAN_DATA_PROTECTION_SUPERVISOR");
    /**
     * European Railway Agency.
     */
    public static final Domain EUROPEAN_RAILWAY_AGENCY = new Domain("eu.europa.era", "EUROPEAN_RAILWAY_AGENCY");
    /**
     * The European Aviation Safety Agency.
     */
    public static final Domain EUROPEAN_AVIATION_SAFETY_AGENCY = new Domain("eu.europa.easa", "EUROPEAN_AVIATION_SAFETY_AGENCY");
    /**
     * The Agency for the Cooperation of Energy Regulators.
     */
    public static final Domain AGENCY_FOR_THE_COOPERATION_OF_ENERGY_REGULATORS = new Domain("eu.europa.acer", "AGENCY_FOR_THE_COOPERATION_OF_ENERGY_REGULATORS");
    /**
     * The Body of European Regulators for Electronic Communications.
     */
    public static final Domain BODY_OF_EUROPEAN_REGULATORS_FOR_ELECTRONIC_COMMUNICATIONS = new Domain("eu.europa.berec", "BODY_OF_EUROPEAN_REGULATORS_FOR_ELECTRONIC_COMMUNICATIONS");
    /**
     * The European Environment Agency.
     */
    public static final Domain EUROPEAN_ENVIRONMENT_AGENCY = new Domain("eu.europa.eea", "EUROPEAN_ENVIRONMENT_AGENCY");
    /**
     * The European Insurance and Occupational Pensions Authority.
     */
    public static final Domain EUROPEAN_INSURANCE_AND_OCCUPATIONAL_PENSIONS_AUTHORITY = new Domain("eu.europa.eiopa", "EUROPEAN_INSURANCE_AND_OCCUPATIONAL_PENSIONS_AUTHORITY");
    /**
     * The European Ombudsman.
     */
    public static final Domain EUROPEAN_OMBUDSMAN = new Domain("eu.europa.ombudsman", "EUROPEAN_OMBUDSMAN");

    /**
     * Construct a new constant.
     *
     * @param display the display value.
     * @param description the description for this {@link Domain}
     */
    private Domain(final String display, final String description) {
        // valueOf and both resource bundle lookups are keyed by toString(), never by the
        // description.
        super(display);
        // The field is transient, so a deserialized copy holds null here. readResolve then swaps
        // that copy for the canonical constant, which still has its description.
        this.description = description;
    }

    /**
     * Get the description for this object.
     *
     * @return the language independent description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the localized description for this object.
     *
     * @param locale the locale for which the localized description will be retrieved.
     * @return the localized description
     */
    public String getLocalizedDescription(final Locale locale) {
        if (null != locale) {
            final String language = locale.getLanguage();
            if (null != language) {
                // getBundle can fall back to another locale, such as the JVM default, when nothing
                // matches the request. The language check below rejects that fallback, so a bundle
                // in a different language is never used.
                final ResourceBundle resourceBundle = ResourceBundle.getBundle(Domain.BUNDLE_NAME, locale);
                if (null != resourceBundle.getLocale() && language.equals(resourceBundle.getLocale().getLanguage())) {
                    // getString throws MissingResourceException when the matched bundle lacks this
                    // constant's key. In that case there is no fallback to English.
                    return resourceBundle.getString(toString());
                }
            }
        }
        // A null locale, or a language without its own bundle, ends here. The English bundle is
        // loaded once during class initialisation, so if it is missing the class fails to
        // initialise.
        return RESOURCE_BUNDLE_EN.getString(toString());
    }

    // ---------------------------------------------- Typesafe enumeration Part

    /**
     * The *ordinal* for the next new object.
     */
    private static int nextOrdinal = 0;

    /**
     * This object's ordinal.
     */
    private final int ordinal = nextOrdinal++;

    /**
     * The values for the series.
     */
    private static final Domain[] VALUES = {
        EUROPEAN_COMMISSION,
        EXTERNAL,
        EUROPEAN_COURT_OF_AUDITORS,
        TRANSLATION_CENTRE,
        COURT_OF_JUSTICE_OF_THE_EUROPEAN_COMMUNITIES,
        EUROPEAN_GNSS_SUPERVISORY_AUTHORITY,
        EUROPEAN_PARLIAMENT,
        EUROPEAN_ECONOMIC_AND_SOCIAL_COMMITTEE,
        COUNCIL_OF_THE_EUROPEAN_UNION,
        COMMITTEE_OF_THE_REGIONS,
        EUROPEAN_EXTERNAL_ACTION_SERVICE,
        EUROPEAN_DATA_PROTECTION_SUPERVISOR,
        EUROPEAN_RAILWAY_AGENCY,
        EUROPEAN_AVIATION_SAFETY_AGENCY,
        AGENCY_FOR_THE_COOPERATION_OF_ENERGY_REGULATORS,
        BODY_OF_EUROPEAN_REGULATORS_FOR_ELECTRONIC_COMMUNICATIONS,
        EUROPEAN_ENVIRONMENT_AGENCY,
        EUROPEAN_INSURANCE_AND_OCCUPATIONAL_PENSIONS_AUTHORITY,
        EUROPEAN_OMBUDSMAN
    };

    /**
     * Map keyed by values pointing to enum objects.
     */
    private static final Map FROM_STRING;

    static {
        final Map map = new HashMap(VALUES.length);
        for (int i = 0; i < VALUES.length; ++i) {
            // Keys are lower-cased so lookup ignores case. Two constants whose text differs only
            // in case would share one key, and the later one would win.
            map.put(VALUES[i].toString().toLowerCase(), VALUES[i]);
        }
        // The map is read-only, so it cannot drift from VALUES after class initialisation.
        FROM_STRING = Collections.unmodifiableMap(map);
    }

    /**
     * Resolve a deserialized object to the canonical constant.
     * @return the object.
     * @exception ObjectStreamException when reading byte streams.
     */
    Object readResolve() throws ObjectStreamException {
        // This works only while VALUES lists the constants in declaration order. Each constructor
        // takes the next ordinal, counting from the default 0 because the constants are built
        // before the counter's own initializer runs. So EUROPEAN_COMMISSION is 0, EXTERNAL is 1
        // and EUROPEAN_OMBUDSMAN is 18. Reordering either list shifts every deserialized value,
        // and an ordinal outside 0..18 from the stream raises ArrayIndexOutOfBoundsException.
        return VALUES[ordinal];
    } // method readResolve

    /**
     * Create {@link Domain} object from the {@link String} value.
     *
     * @param value is the value for the {@link Domain}
     * @return the instance of {@link Domain}
     */
    public static Domain valueOf(final String value) {
        // A null value throws NullPointerException. Surrounding blanks and letter case are
        // ignored, so padded or upper-case input finds the same constant.
        final Domain result = (Domain) FROM_STRING.get(value.trim().toLowerCase());
        if (null != result) {
            return result;
        }

        // An unknown value throws here, whereas EcasConfigurationConstant lookups return null. The
        // listed keys are lower-cased and appear in HashMap order.
        throw new IllegalArgumentException("\"" + value
            + "\" is not a legal Domain value -- legal values are: " + FROM_STRING.keySet());
    }

    /**
     * Get the available values
     *
     * @return array of Domain
     */
    public static Domain[] getAvailableDomains() {
        // The array is copied because readResolve indexes VALUES directly. A caller writing into
        // the shared array would change what deserialization returns.
        return VALUES.clone();
    }
}
