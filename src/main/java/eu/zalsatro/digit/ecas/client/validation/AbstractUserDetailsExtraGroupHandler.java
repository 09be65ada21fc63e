package eu.zalsatro.digit.ecas.client.validation;

import java.io.Serializable;
import java.util.List;

/**
 * UserDetailsExtraGroupHandlerIntf implementation stub for implementations that need use the userName as parameter.
 * 
 */
public abstract class AbstractUserDetailsExtraGroupHandler implements UserDetailsExtraGroupHandlerIntf, Serializable {
    
    private static final long serialVersionUID = 6088382409336413785L;
    
    /**
     * {@inheritDoc}
     * <p/>
     * @throws UnsupportedOperationException if this implementation does not support groups retrieval by name only.
     */
    public List getGroups(final String username) throws ExtraGroupHandlingException, UnsupportedOperationException {
        // By default groups cannot be resolved from the user name alone; subclasses that can do so
        // override this.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public abstract List getGroups(final DetailedAuthenticationSuccess authSuccess) throws ExtraGroupHandlingException;
    
}
