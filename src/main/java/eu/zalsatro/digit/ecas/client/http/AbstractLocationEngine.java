package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides common services for {@link LocationEngine} implementations.
 * <p>
 * Implementation <strong>must</strong> have the {@link LocationEngine location
 * engine} perform the identification of the <strong>mandatory</strong> Parameters
 * for the current <code>request</code> and <code>response</code>.
 * <p>
 * Then the implementation <strong>must</strong> have the {@link LocationEngine
 * location engine} set these <strong>mandatory</strong> Parameters using the appropriate
 * {@link Parameter} classes.
 * <p>
 * Finally, the implementation <strong>must</strong> have the {@link
 * LocationEngine location engine} compute and return the
 * proper ECAS SSO $LOGIN URL with the following characteristics: 
 * <ul>
 * <li>contains the GOTO URL as a query-string parameter so that the
 * ECAS server may redirect the user agent to this location once
 * ECAS has sucessfully authenticated the user.</li>
 * <li>contains any <strong>mandatory</strong> Parameter. An Optional parameter may not be
 * present, but if present, must have been located/parsed and validated.</li>
 * <li>follows the location engine's own guidelines to insert these parameters.</li>
 * </ul>
 */
public abstract class AbstractLocationEngine implements LocationEngine, Serializable {		

	/**
	 * Kept fixed so that serialized engines stay readable as long as the fields do not change
	 * incompatibly.
	 */
	private static final long serialVersionUID = -6382175821003080541L;

	/**
	 * Configuration used by the engine for determining the
	 * parameters needed to create the URL and validate the parameters.
	 */
	private EcasConfigurationIntf configuration;
	
	/**
	 * Used to validate parameters.
	 */
	private transient EcasValidationConfigIntf ecasValidationConfig;
	
	/**
	 * Default constructor which requires the use of the
	 * {@link #setConfiguration(EcasConfigurationIntf)}
	 * method prior to using this Location Engine.
	 */
	public AbstractLocationEngine() {}
	
	/**
	 * Must be called before the engine is used. Null is rejected so that the validation config is
	 * always built from a real configuration.
	 */
	public void setConfiguration(EcasConfigurationIntf configuration) {
		if (null == configuration) {
			throw new IllegalArgumentException("illegal null configuration");
		}
		this.configuration = configuration;
	    // The validation config is derived from the configuration and rebuilt on every call, so
	    // the two always match.
	    this.ecasValidationConfig = new EcasValidationConfig.Builder(configuration).build();
	}
	
	/**
	 * Retrieves the <code>configuration</code> this location engine is
	 * configured with.
	 * @return The <code>configuration</code> this location engine is
	 * configured with.
	 */
	protected EcasConfigurationIntf getConfiguration() {
		return this.configuration;
	}
	
	public EcasValidationConfigIntf getEcasValidationConfig() {
		return this.ecasValidationConfig;
	}
	
	/**
	 * ecasValidationConfig is transient, so it is rebuilt here from the deserialized
	 * configuration. Without this step it would come back null after serialization.
	 */
	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.ecasValidationConfig = new EcasValidationConfig.Builder(this.configuration).build();
	}

	/**
	 * Implementations return the full ECAS login URL, including the GOTO location and every
	 * mandatory parameter.
	 */
	public abstract String engineGetRedirectionUrl(final HttpServletRequest request, final HttpServletResponse response,
			final LoginParameters loginParameters) throws IOException, ServletException;
}
