package eu.zalsatro.digit.ecas.client.validation;

import java.util.Collection;
import java.util.List;

/**
 * Strength check and manage manager interface.
 */
public interface StrengthManagerIntf
{
    /**
     * Determine if the supplied strength-string is acceptable.
     *
     * @param strength a strength-string to be tested; Note: the default will be tested if null
     * @return true if the strength is acceptable
     */
    boolean isAcceptable(String strength);

    /**
     * Gets the first acceptable strength from a supplied collection of strength
     * strings.
     *
     * @param strengthCollection a collection of strength strings for selection
     * of first acceptable
     * @return the selected strength string (the first acceptable); null if none
     */
    String firstAcceptable(final Collection strengthCollection);

    /**
     * Returns a list of strengths that are acceptable and exists in the list of
     * supplied strengthCollection.
     *
     * @param strengthCollection a collection of strength strings for selection
     * of retained acceptables
     * @return the List of acceptable strings according to the ordering of the
     * <code>StrengthManager</code>
     */
    List retainAcceptable(final Collection strengthCollection);

    /**
     * Gets the preferred strength.
     *
     * @return the preferred strength string (the one most prefered)
     */
    String getPreferredStrength();

    /**
     * Returns the "best" strength to be used for a ticket-renewal
     * operation. Renewal operations will not accept an NTLM strength.
     *
     * @return the strength to be used for ticket renewal
     */
    String getRenewStrength();

    /**
     * Renders a String description of the list of strengths accepted.
     *
     * @return a String rendition of accepted strengths
     */
    String renderAcceptableStrengths();

    /**
     * Returns the accepted strengths as a CSV string.
     *
     * @return the CSV list of accepted strengths
     */
    String getAcceptedStrengthsAsCSVString();

    /**
     * Returns an ordered and read only list of Strings; each string is an
     * acceptable strength.
     *
     * @return a list of Strings; each string is an acceptable strength
     */
    List getAcceptedStrengthsAsStringList();

    /**
     * Returns a list of default strengths; each string is a strength supported
     * by the client.
     *
     * @return the List of String representations of strengths
     */
    List defaultStrengthsAsStringList();
}
