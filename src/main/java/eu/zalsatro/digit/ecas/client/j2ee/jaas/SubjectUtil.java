package eu.zalsatro.digit.ecas.client.j2ee.jaas;

import javax.security.auth.Subject;

/**
 * This class supplies useful methods for handling Subjects. 
 * 
 * This class is for compatibility purposes only.
 * 
 */
public final class SubjectUtil
{
    /*
     * Prevent construction of this class.
     */
    private SubjectUtil()
    {}
    
    
    /**
     * Returns a description of the Subject, with respect to a handful of
     * important principal types.
     * 
     * @param subject  the Subject to describe
     * @return the subject description.
     */
    public static String toString(final Subject subject)
    {
    	// Delegates entirely to the jaas-package SubjectUtil. The description format is defined
    	// there, not here.
    	return eu.zalsatro.digit.ecas.client.jaas.SubjectUtil.toString(subject);
    }


}
