package eu.zalsatro.digit.ecas.client.jaas;

import java.util.Date;

/**
 * A {@link Credential} that represents the date of the login. This is stored in the JAAS subject
 * <p/>
 * Note that JAAS typically does not ensure that this class is cloneable, serializable, or
 * singleton. Thus, developers should not rely on these features being contractual attributes of
 * classes implementing <code>LoginDate</code>.
 */
public interface LoginDate
        extends Credential {
    /**
     * Whether the returned Date is a copy is left to the implementation; LoginDateImpl returns a
     * new one.
     */
    public Date getDate();
}
