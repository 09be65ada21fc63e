package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import java.io.Serializable;

import javax.management.MBeanException;

import weblogic.management.commo.CommoMBeanInstance;
import weblogic.management.security.authentication.AuthenticatorImpl;

/**
  * ECAS Identity Asserter V2 Implementation from which the access to the generated
  * EcasIdentityAsserterV2MBeanImpl is possible through sub-classing.
  * <p/>
  */

public class EcasIdentityAsserterV2Impl extends AuthenticatorImpl
        implements Serializable {

    /**
     * The serial version is fixed at 1.
     */
    static final long serialVersionUID = 1L;

    /**
     * base is passed straight to AuthenticatorImpl, which gives the subclass access to the MBean
     * instance.
     */
    public EcasIdentityAsserterV2Impl(final CommoMBeanInstance base)
            throws MBeanException {
        super(base);
    }
}
