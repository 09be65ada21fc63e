/*
 * Base single log-out handler that creates its own protocol handler once per instance and leaves
 * the session handler to subclasses. toString reads both through their getters, so the text shows
 * whatever a subclass's getSessionHandler returns.
 */
package eu.zalsatro.digit.ecas.client.session;

public abstract class AbstractCasSingleLogOutHandler implements SingleLogOutHandler
{
    private final CasSingleLogOutProtocolHandler protocolHandler = new CasSingleLogOutProtocolHandler();

    public final SingleLogOutProtocolHandler getProtocolHandler()
    {
        return protocolHandler;
    }

    public abstract SingleLogOutSessionHandler getSessionHandler();

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        final StringBuffer sb = new StringBuffer();
        sb.append(getClass().getName()).append("{");
        sb.append("protocolHandler=").append(getProtocolHandler());
        sb.append(", sessionHandler=").append(getSessionHandler());
        sb.append("}");
        return sb.toString();
    }
}
