package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.CASConfigurationConstant;
import eu.zalsatro.digit.ecas.client.constants.EcasConfigurationConstant;
import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This Populator Handler Adapter provides the ability for an ECAS Client
 * configuration to be read from either the "cas." or the "ecas." namespaces.
 *
 * If a parameter is not found under the requested name, the same key is
 * looked up in the other namespace, i.e. "ecas.parameter.key" falls back to
 * "cas.parameter.key" and vice-versa.
 *
 * Property names that are only recognized in the other namespace are reported
 * under their name in that namespace.
 */
final class DualNamespacePopulatorHandlerAdapter implements PopulatorHandler {

  /** Logger instance. */
  private static final Logger LOG = LoggerFactory.getInstance().getLogger(DualNamespacePopulatorHandlerAdapter.class);

  /** The Populator Handler instance that this object will adapt. */
  private final PopulatorHandler adaptee;

  /** String accessor singleton. */
  private static final StringAccessor STRING_ACCESSOR_INSTANCE = new StringAccessor();

  /** Integer accessor singleton. */
  private static final IntegerAccessor INTEGER_ACCESSOR_INSTANCE = new IntegerAccessor();

  /** Boolean accessor singleton. */
  private static final BooleanAccessor BOOLEAN_ACCESSOR_INSTANCE = new BooleanAccessor();

  /** List accessor singleton. */
  private static final ListAccessor LIST_ACCESSOR_INSTANCE = new ListAccessor();

  /**
   * Creates a new DualNamespacePopulatorHandlerAdapter instance.
   *
   * @param adaptee The object to be adapted.
   */
  DualNamespacePopulatorHandlerAdapter(final PopulatorHandler adaptee) {
    this.adaptee = adaptee;
  }

  /**
   * @see eu.zalsatro.digit.ecas.client.configuration.PopulatorHandler#getString(java.lang.String)
   */
  @Override
  public String getString(final String parameter) throws ConfigurationException {
    // The delimiter and upper-case flag matter only to the list accessor. Plain getters pass null
    // and false.
    return (String) STRING_ACCESSOR_INSTANCE.getObject(this.adaptee, parameter, null, false);
  }

  /**
   * @see eu.zalsatro.digit.ecas.client.configuration.PopulatorHandler#getInteger(java.lang.String)
   */
  @Override
  public Integer getInteger(final String parameter) throws ConfigurationException {
    return (Integer) INTEGER_ACCESSOR_INSTANCE.getObject(this.adaptee, parameter, null, false);
  }

  /**
   * @see eu.zalsatro.digit.ecas.client.configuration.PopulatorHandler#getBoolean(java.lang.String)
   */
  @Override
  public Boolean getBoolean(final String parameter) throws ConfigurationException {
    return (Boolean) BOOLEAN_ACCESSOR_INSTANCE.getObject(this.adaptee, parameter, null, false);
  }

  /**
   * @see eu.zalsatro.digit.ecas.client.configuration.PopulatorHandler#getList(java.lang.String, java.lang.String, boolean)
   */
  @Override
  public List getList(final String parameter, final String delim, final boolean toUpperCase) throws ConfigurationException {
    return (List) LIST_ACCESSOR_INSTANCE.getObject(this.adaptee, parameter, delim, toUpperCase);
  }

  /**
   * @see eu.zalsatro.digit.ecas.client.configuration.PopulatorHandler#getPropertyNames()
   *
   * Returns the adaptee's property names, each replaced by its corrected name where one exists.
   */
  @Override
  public Set getPropertyNames() throws ConfigurationException {

    final Set propertyNames = this.adaptee.getPropertyNames();

    // A null or empty set is returned as it came from the adaptee. Any other input always yields a
    // new set.
    if (null == propertyNames || propertyNames.isEmpty()) {
      return propertyNames;
    }

    // A set drops duplicates. If "cas.k" is present and "ecas.k" is rewritten to "cas.k", the
    // result holds one entry, not two.
    final Set correctNames = new HashSet();

    for (final Iterator i = propertyNames.iterator(); i.hasNext();) {
      final String name = (String) i.next();
      // Each call also logs a warning for every name that neither namespace recognises.
      final String correctName = getCorrectName(name);

      if (null != correctName) {
        correctNames.add(correctName);
      } else {
        correctNames.add(name);
      }
    }

    return correctNames;
  }

  /**
   * Returns the name of the parameter in the other namespace when the parameter is not recognized in its own
   * "ecas." or "cas." namespace but is in the other, else <code>null</code>. Unrecognized parameters are reported as warnings.
   *
   * @param parameter The parameter to test.
   *
   * @return the name in the other namespace, or <code>null</code>.
   */
  private static String getCorrectName(final String parameter) {

    String correctName = null;

    // A name recognised in its own namespace leaves correctName null, so the loop keeps the
    // original name.
    if (parameter.startsWith(EcasConfigurationConstant.ECAS_PREFIX.toString())) {

      // may be alternatively in CAS namespace
      final EcasConfigurationConstant ecasConfigurationConstant = EcasConfigurationConstant.fromParameter(parameter);

      if (null == ecasConfigurationConstant) {

        // not an ECAS parameter: is it in the CAS namespace?
        final String dotKey = parameter.substring(EcasConfigurationConstant.ECAS_PREFIX.toString().length());
        // Only the prefix is swapped and the rest of the key is kept, e.g. "ecas.parameter.key"
        // becomes "cas.parameter.key".
        correctName = CASConfigurationConstant.CAS_PREFIX.toString() + dotKey;

        if (null != CASConfigurationConstant.fromParameter(correctName)) {
          return correctName;
        } else if (LOG.isWarnEnabled()) {
          LOG.warn("This ECAS Client does not recognize the configured parameter: \"" + parameter + "\" " + "-- Please check your ECAS Client configuration!");
        }
      }
    } else if (parameter.startsWith(CASConfigurationConstant.CAS_PREFIX.toString())) {

      // may be alternatively in ECAS namespace
      final CASConfigurationConstant casConfigurationConstant = CASConfigurationConstant.fromParameter(parameter);

      if (null == casConfigurationConstant) {

        // not a CAS parameter: is it in the ECAS namespace?
        final String dotKey = parameter.substring(CASConfigurationConstant.CAS_PREFIX.toString().length());
        correctName = EcasConfigurationConstant.ECAS_PREFIX.toString() + dotKey;

        if (null != EcasConfigurationConstant.fromParameter(correctName)) {
          return correctName;
        } else if (LOG.isWarnEnabled()) {
          LOG.warn("This ECAS Client does not recognize the configured parameter: \"" + parameter + "\" " + "-- Please check your ECAS Client configuration!");
        }
      }
    } else if (!SystemProperty.CONFIG_FILE.toString().equalsIgnoreCase(parameter)) {

      // the config file property is not reported as unrecognized
      if (LOG.isWarnEnabled()) {
        LOG.warn("This ECAS Client does not recognize the configured parameter: \"" + parameter + "\" " + "-- Please check your ECAS Client configuration!");
      }
    }

    return null;
  }

  /**
   * Accessors hold no state, so one shared instance of each serves every adapter and thread.
   */
  private static final class ListAccessor extends AdapterAccessor {
    private ListAccessor() {
      super();
    }

    @Override
    Object access(final PopulatorHandler adaptee, final String parameter, final String delim, final boolean toUpperCase)
        throws ConfigurationException {
      return adaptee.getList(parameter, delim, toUpperCase);
    }
  }

  private static final class BooleanAccessor extends AdapterAccessor {
    private BooleanAccessor() {
      super();
    }

    @Override
    Object access(final PopulatorHandler adaptee, final String parameter, final String delim, final boolean toUpperCase)
        throws ConfigurationException {
      return adaptee.getBoolean(parameter);
    }
  }

  private static final class IntegerAccessor extends AdapterAccessor {
    private IntegerAccessor() {
      super();
    }

    @Override
    Object access(final PopulatorHandler adaptee, final String parameter, final String delim, final boolean toUpperCase)
        throws ConfigurationException {
      return adaptee.getInteger(parameter);
    }
  }

  private static final class StringAccessor extends AdapterAccessor {
    private StringAccessor() {
      super();
    }

    @Override
    Object access(final PopulatorHandler adaptee, final String parameter, final String delim, final boolean toUpperCase)
        throws ConfigurationException {
      return adaptee.getString(parameter);
    }
  }

  private abstract static class AdapterAccessor {

    /**
     * The name as given is always tried first, and the other namespace only when that returns
     * null. A value under the requested name wins even if the other namespace also has one. An
     * exception from the first lookup propagates without trying the other name.
     */
    final Object getObject(final PopulatorHandler adaptee, final String parameter, final String delim, final boolean toUpperCase)
        throws ConfigurationException {

      Object value;

      // try the name as given
      value = access(adaptee, parameter, delim, toUpperCase);

      if (null != value) {
        return value;
      }

      // the given name wasn't found, try the corresponding alternate name
      final String alternateName = getAlternateName(parameter);

      if (null != alternateName) {
        value = access(adaptee, alternateName, delim, toUpperCase);
      }

      return value;
    }

    abstract Object access(PopulatorHandler adaptee, String parameter, String delim, boolean toUpperCase) throws ConfigurationException;
  }

  /*
   * Returns an alternate name in the "OTHER", i.e. "cas" or "ecas" namespace to the requested parameter.
   *
   * @param parameter The parameter to get an alternate name for.
   *
   * @return The name of the parameter in the other namespace, else <code>null</code>.
   */
  private static String getAlternateName(final String parameter) {

    // Names with neither prefix get no alternate, so getObject returns the first lookup's null.
    String alternateName = null;

    if (parameter.startsWith(EcasConfigurationConstant.ECAS_PREFIX.toString())) {

      // remove "ecas."
      final String dotKey = parameter.substring(EcasConfigurationConstant.ECAS_PREFIX.toString().length());
      // Unlike getCorrectName, the alternate is not checked against the known constants and is
      // simply tried.
      alternateName = CASConfigurationConstant.CAS_PREFIX.toString() + dotKey;
    } else if (parameter.startsWith(CASConfigurationConstant.CAS_PREFIX.toString())) {

      // remove "cas."
      final String dotKey = parameter.substring(CASConfigurationConstant.CAS_PREFIX.toString().length());
      alternateName = EcasConfigurationConstant.ECAS_PREFIX.toString() + dotKey;
    }

    return alternateName;
  }

}
