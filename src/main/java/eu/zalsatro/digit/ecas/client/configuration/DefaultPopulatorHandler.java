package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.util.Csv;

import java.util.List;
import java.util.Set;

/**
 * This populator obtains parameter values from a {@link ParameterHandler} and converts them to
 * strings, integers, booleans and lists.
 */
final class DefaultPopulatorHandler implements PopulatorHandler {
	// instance variables

	private final ParameterHandler parameterHandler;

	// constructors

	/**
	 * Constructor taking the handler from which to load the various values.
	 *
	 * @param parameterHandler The handler that will obtain values for parameters names.
	 */
	public DefaultPopulatorHandler(final ParameterHandler parameterHandler) {
		this.parameterHandler = parameterHandler;
	}

	protected String getValue(final String parameter) throws ConfigurationException {
		// ${system property} placeholders are expanded (see SystemPropertyExpander).
		return SystemPropertyExpander.getInstance().expandProperties(parameterHandler.getValue(parameter));
    }

	// public methods

	/**
	 * {@inheritDoc}
	 */
	public Set getPropertyNames() throws ConfigurationException {
		return parameterHandler.getKeys();
	}

	/**
	 * Checks to see if the parameter has a non-blank value.
	 *
	 * @param value the param value
	 * @return true if it has value, false otherwise
	 */
	protected boolean validate(final String value) {
		// Whitespace-only counts as blank, the same as empty.
		return null != value && value.trim().length() > 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getString(final String parameter) throws ConfigurationException {
		// Three outcomes: null when the parameter is absent, "" when it is blank, otherwise the
		// trimmed value ("  x " gives "x").
		String result = getValue(parameter);
		if (validate(result)) {
			result = result.trim();
		} else {
			// no value at all: nothing to set
			if (null == result) {
				result = null;
			} else {
				// a blank value is taken as the intention to remove the value
				result = "";
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public Integer getInteger(final String parameter) throws ConfigurationException {
		Integer result = null;
		final String value = getValue(parameter);

		if (validate(value)) {
			// Surrounding spaces are allowed (" 42 " gives 42), but a non-numeric value such as
			// "4x" throws NumberFormatException rather than ConfigurationException.
			result = Integer.valueOf(value.trim());
		} else {
			// no value at all: nothing to set
			if (null == value) {
				result = null;
			} else {
				// a blank value removes the parameter by setting it to this token
				result = BaseConfigurator.REMOVE_INTEGER;
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public Boolean getBoolean(final String parameter) throws ConfigurationException {
		Boolean result = null;
		final String value = getValue(parameter);
		if (validate(value)) {
			// Only "true" in any case gives TRUE; any other non-blank text, including "yes", gives
			// FALSE.
			result = Boolean.valueOf(value.trim());
		} else {
			// no value at all: nothing to set
			if (null == value) {
				result = null;
			} else {
				// a blank value removes the parameter by setting it to this token
				result = BaseConfigurator.REMOVE_BOOLEAN;
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public List getList(final String parameter, final String delim, final boolean toUpperCase) throws ConfigurationException {
		List result = null;
		final String value = getValue(parameter);
		if (validate(value)) {
			// The untrimmed value is passed on; splitting and upper-casing are left to Csv.
			result = Csv.csvToList(value, delim, toUpperCase);
		} else {
			// no value at all: nothing to set
			if (null == value) {
				result = null;
			} else {
				// a blank value removes the parameter by setting it to this token
				result = BaseConfigurator.REMOVE_LIST;
			}
		}
		return result;
	}
}
