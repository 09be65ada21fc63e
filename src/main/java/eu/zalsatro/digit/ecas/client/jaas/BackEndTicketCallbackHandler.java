/*
 * Supplies a fixed ticket, target service and validation configuration to JAAS callbacks. The
 * constructor captures the three values once, and handle copies them into each callback that is,
 * or can be wrapped as, a BackEndTicketCallbackIntf. Any other callback goes to
 * handleOtherCallback, which rejects it. handle only reads the stored values, so it can be called
 * repeatedly.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.TicketAnonymizer;
import eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * This is used to provide the ticket, target service and validation configuration. It would normally be used by
 * the validation phase of a login module.
 */
public final class BackEndTicketCallbackHandler implements TicketCallbackHandlerIntf
{

    //--------------------------------------------------------------------------
    //	@Fields.
    //--------------------------------------------------------------------------

    private static final Logger LOG = ClientFactory.getInstance().getLogger
        (BackEndTicketCallbackHandler.class);

    /**
     * Set only by the constructor and never changed afterwards; null values are accepted and
     * handed on to callbacks as they are.
     */
    private String ticket;
    private String targetService;
    private EcasValidationConfigIntf ecasValidationConfig;

    //--------------------------------------------------------------------------
    //	@Constructors.
    //--------------------------------------------------------------------------

    /**
     * POJO constructor.
     *
     * @param ticket             The user login (or Service) ticket.
     * @param targetService      The callback URL of the target service being accessed or authenticated.
     * @param ecasValidationConfig A custom validation configuration to apply.
     */
    public BackEndTicketCallbackHandler
    (
        final String ticket,
        final String targetService,
        final EcasValidationConfigIntf ecasValidationConfig)
    {
        this.ticket = ticket;
        this.targetService = targetService;
        this.ecasValidationConfig = ecasValidationConfig;
    }

    //--------------------------------------------------------------------------
    //	@Methods.
    //--------------------------------------------------------------------------

    /**
     * Setup the callbacks.
     *
     * @param callbacks The callbacks to set.
     */
    public void handle
    (
        final Callback[] callbacks) throws IOException, UnsupportedCallbackException
    {
        // A null array is treated as nothing to handle, not as an error.
        if (null == callbacks)
        {
            return;
        }

        // Callbacks are handled in array order; if one is rejected, the exception ends the loop,
        // so later callbacks stay unset while earlier ones keep the values already given.
        for (int i = 0; i < callbacks.length; i++)
        {
            BackEndTicketCallbackIntf backEndTicketCallback = null;

            // A direct implementation is used as is; otherwise
            // ConventionalNameProxy.implementsInterfaceNames decides, and when it returns true the
            // object from ConventionalNameProxy.newInstance is cast to the interface and used
            // instead.
            if (callbacks[i] instanceof BackEndTicketCallbackIntf)
            {
                backEndTicketCallback = (BackEndTicketCallbackIntf) callbacks[i];
            }
            else
                //
                // Support callbacks implementing the interface by name only.
                //
            if (ConventionalNameProxy.implementsInterfaceNames(callbacks[i],
                new Class[]{BackEndTicketCallbackIntf.class}))
            {
                backEndTicketCallback = (BackEndTicketCallbackIntf)
                    ConventionalNameProxy.newInstance(callbacks[i],
                        new Class[]{BackEndTicketCallbackIntf.class});
            }

            //
            // Handle it!
            //
            if (null != backEndTicketCallback)
            {
                // All three setters are called even when a value is null, so any earlier values on
                // the callback are overwritten.
                backEndTicketCallback.setTicket(ticket);
                backEndTicketCallback.setTargetService(targetService);
                backEndTicketCallback.setEcasValidationConfig(ecasValidationConfig);

                // The guard means the message is only built when debug is on; for a wrapped
                // callback the logged name is the class of the object newInstance returned.
                if (LOG.isDebugEnabled())
                {
                    LOG.debug(new StringBuffer().append("BackEndTicketCallback handled: ").append
                        (backEndTicketCallback.getClass().getName()).toString());
                }
            }
            else
            {
                handleOtherCallback(callbacks[i]);
            }
        }
    }

    /**
     * Rejects any callback not handled above.
     */
    protected void handleOtherCallback
    (
        final Callback callback) throws IOException, UnsupportedCallbackException
    {
        // Throwing here makes handle fail on the first callback of any other type.
        throw new UnsupportedCallbackException(callback);
    }

    public String toString()
    {
        // Each field starts on its own line, indented by one tab after Line.EOL.
        final String formatting = new StringBuffer().append(Line.EOL).append("\t").toString();
        final StringBuffer sbuff = new StringBuffer(super.toString()).append("[");

        sbuff.append(formatting);
        // Only the ticket goes through TicketAnonymizer.anonymize; the target service and
        // configuration use their own string forms, and null prints as "null".
        sbuff.append("ticket='").append(TicketAnonymizer.anonymize(this.ticket)).append("',");
        sbuff.append(formatting);
        sbuff.append("targetService='").append(this.targetService).append("',");
        sbuff.append(formatting);
        sbuff.append("ecasValidationConfig='").append(this.ecasValidationConfig).append("',");
        sbuff.append("]");

        return sbuff.toString();
    }
}
