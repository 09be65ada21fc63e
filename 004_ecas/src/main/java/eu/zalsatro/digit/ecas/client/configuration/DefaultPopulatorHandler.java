package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.util.Csv;

import java.util.List;
import java.util.Set;

/**
 * A default populator handler carrying out parameter substitution and checking of non-empty strings.
 * <p/> 
 * System properties referenced in the configuration parameters are expanded before the value is used.
 */
final class DefaultPopulatorHandler implements PopulatorHandler
{
    /** Handler of value retrieval and property listing */
    private final ParameterHandler parameterHandler;

    DefaultPopulatorHandler(final ParameterHandler parameterHandler) {
        this.parameterHandler = parameterHandler;
    }

    /**
     * Retrieves the lookup value and performs parameter substitution.
     * 
     * @param parameter The parameter name.
     * @return The expanded value.
     * @throws ConfigurationException
     */
    String getValue(final String parameter)
            throws ConfigurationException
    {
        final String value = parameterHandler.getValue(parameter);
        // Expansion runs before validation, so a value that expands to whitespace is treated as
        // blank.
        return SystemPropertyExpander.getInstance().expandProperties(value);
    }

    /** {@inheritDoc} */
    public Set getPropertyNames() throws ConfigurationException {
        return parameterHandler.getKeys();
    }

    /**
     * Validation method to check if a parameter has non-empty content. That is, it checks that the value
     * is non-null and not only whitespace characters.
     * 
     * @param value
     * @return <code>true</code> if the value has content.
     */
    boolean validate(final String value) {
        return (null != value) && (value.trim().length() > 0);
    }

    /** {@inheritDoc} */
    public String getString(final String parameter) throws ConfigurationException {
        final String result = getValue(parameter);
        // Three outcomes. An absent parameter gives null, a blank value gives "", and anything
        // else comes back trimmed. For example "  x " gives "x" and "   " gives "".
        return (validate(result)) ? result.trim() : (null == result) ? null : "";
    }

    /** {@inheritDoc} */
    public Integer getInteger(final String parameter) throws ConfigurationException {
        final String result = getValue(parameter);
        // The value is trimmed before parsing, so " 80" gives 80.
        return (validate(result)) ? Integer.valueOf(result.trim()) : (null == result) ? null : BaseConfigurator.REMOVE_INTEGER;
    }

    /** {@inheritDoc} */
    public Boolean getBoolean(final String parameter) throws ConfigurationException {
        final String result = getValue(parameter);
        // Boolean.valueOf yields TRUE only for "true" in any case, after trimming. Any other
        // non-blank text yields FALSE.
        return (validate(result)) ? Boolean.valueOf(result.trim()) : (null == result) ? null : BaseConfigurator.REMOVE_BOOLEAN;
    }

    /** {@inheritDoc} */
    public List getList(final String parameter, final String delim, final boolean toUpperCase) throws ConfigurationException {
        final String result = getValue(parameter);
        return (validate(result)) ? Csv.csvToList(result, delim, toUpperCase) : (null == result) ? null : BaseConfigurator.REMOVE_LIST;
    }
}
