package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.constants.Strength;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.util.Csv;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Simple implementation of a strength-manager.
 * <p/>
 * A note on thread-saftey:
 * This class uses only immutable internal structures and therefore should be thread-safe.
 * Synchronizaiton blocks that act on these internal (immutable) states would prove thread-safe
 * for unsychronized in-thread "reads" so long as all "writes" are synchronized.  At the
 * present there are no writes, and there is no guarantee of statefulness in-thread.  The
 * class should be be thread-safe without the need for synchronized blocks.
 */

public final class StrengthManager
        implements StrengthManagerIntf
{
    private static final Logger LOG = ClientFactory.getInstance().getLogger(StrengthManager.class);

    /**
     * Set of strengths that are considered acceptable by this <code>StrengthManager</code>.
     */
    private final Set strengthSet;

    /**
     * List of Strings naming acceptable strengths, from most preferred to least prefered
     * in corresponding order.
     */
    private final List orderedStrengthList;

    /**
     * Constructs a <code>StrengthManager</code> with the supplied list of strength strings.
     *
     * @param requiredStrengths the List of Strings naming acceptable strengths;
     *                          Note: can be null, then default-strength are accepted
     */
    public StrengthManager(final List requiredStrengths)
    {
        // The cast selects the Collection constructor; without it this call would resolve to this
        // same List constructor again.
        this((Collection) requiredStrengths);
    }

    /**
     * Constructs a <code>StrengthManager</code> with the supplied collection of strength strings.
     *
     * @param requiredStrengths a <code>Collection</code> of <code>String</code>s naming a list of
     *                          acceptable strengths; Note: can be null, then default-strength are accepted
     */
    public StrengthManager(final Collection requiredStrengths)
    {
        // The set detects duplicates and answers membership tests, while the list keeps first-seen
        // order, which serves as the preference order.
        final Set tmpStrengths = new HashSet();
        final List tmpOrderedStrengths = new ArrayList();

        if ((null != requiredStrengths) && !requiredStrengths.isEmpty())
        {
            final Iterator i = requiredStrengths.iterator();
            while (i.hasNext())
            {
                final String strength = (String) i.next();
                // Null entries are skipped; if every entry is null, the defaults below apply.
                if (null == strength)
                {
                    continue;
                }
                final Strength strengthEnum = Strength.valueOf(strength);

                // Only the first occurrence of a name is kept, so "B,A,B" is stored as [B, A].
                // Canonical names from getName() are stored so that isAcceptable can compare them
                // after normalising its input the same way.
                if (tmpStrengths.add(strengthEnum.getName()))
                {
                    tmpOrderedStrengths.add(strengthEnum.getName());
                }
            }

            // The message is built only when debug logging is on.
            if (LOG.isDebugEnabled())
            {
                final StringBuffer sbu = new StringBuffer();
                sbu.append("StrengthManager configured with:").append(Line.EOL);
                for (int index = 0; index < tmpOrderedStrengths.size(); index++)
                {
                    final String key = (String) tmpOrderedStrengths.get(index);
                    sbu.append("-strength: ").append("\"").append(key).append("\"").append(Line.EOL);
                }
                LOG.debug(sbu.toString());
            }
        }

        // set default if none have been supplied.
        if (tmpStrengths.isEmpty())
        {
            // This covers null input, an empty collection and a collection of nulls alike, so the
            // list always has entries when the default list has any.
            final int n = Strength.DEFAULT_STRENGTHS.size();

            for (int i = 0; i < n; i++)
            {
                tmpStrengths.add(Strength.DEFAULT_STRENGTHS.get(i).toString());
                tmpOrderedStrengths.add(Strength.DEFAULT_STRENGTHS.get(i).toString());
            }
        }
        // Nothing else refers to these local collections, so state is fixed after construction and
        // the unmodifiable wrappers can be handed out directly.
        this.strengthSet = Collections.unmodifiableSet(tmpStrengths);
        this.orderedStrengthList = Collections.unmodifiableList(tmpOrderedStrengths);
    }

    /**
     * Constructs a <code>StrengthManager</code> with the supplied list of strength strings.
     *
     * @param requiredStrengths the comma-delimited List of Strings naming acceptable strengths;
     *                          Note: can be null, then default-strength are accepted
     */
    public StrengthManager(final String requiredStrengths)
    {
        // The comma-delimited text is split and then handled exactly like a collection.
        this(Csv.csvToList(requiredStrengths, STRENGTH_DELIM, false));
    }

    /**
     * Determine if the supplied strength-string is acceptable.
     *
     * @param strength the strength-string to be tested; Note: the default will be tested if null
     * @return true if the strength is acceptable
     */
    public boolean isAcceptable(String strength)
    {

        // if strength is null test the default
        if (null == strength)
        {
            // A null strength is tested as the first default, so it is acceptable only when that
            // default is among the configured strengths.
            strength = Strength.DEFAULT_STRENGTHS.get(0).toString();
        }
        else
        {
            // Unknown names give null here and are rejected without reaching the set.
            final Strength strengthEnum = Strength.valueOfNullable(strength);

            // not a known strength-enum
            if (null == strengthEnum)
            {
                return false;
            }
            // Normalise to the canonical name so it matches what the constructor stored.
            strength = strengthEnum.getName();
        }
        return strengthSet.contains(strength);
    }

    /**
     * Gets the first acceptable strength from a supplied collection of strength strings.
     *
     * @param strengthCollection a collection of strength strings for selection of first acceptable
     * @return the selected strength string (the first acceptable); null if none
     */
    public String firstAcceptable(final Collection strengthCollection)
    {
        final List strengths = Strength.validate(strengthCollection);
        // If nothing valid remains from the supplied collection, there is nothing to choose.
        if ((null == strengths) || strengths.isEmpty())
        {
            return null;
        }
        // Iterate in this manager's order, not the caller's. With [A, B] configured and [B, A]
        // supplied, the result is A.
        final Iterator i = orderedStrengthList.iterator();

        while (i.hasNext())
        {
            final String strength = (String) i.next();
            if (strengths.contains(strength))
            {
                return strength;
            }
        }
        return null;
    }

    /**
     * Returns a list of strengths that are acceptable and exists in the list of supplied strengthCollection
     *
     * @param strengthCollection a collection of strength strings for selection of retained acceptables
     * @return the unmodifiable List of acceptable strings according to the ordering of the
     *         <code>StrengthManager</code>; empty if none exist
     */
    public List retainAcceptable(final Collection strengthCollection)
    {
        final List strengths = Strength.validate(strengthCollection);
        // Work on a copy because the field is unmodifiable. retainAll keeps this manager's order,
        // so [A, B, C] retained against [C, A] gives [A, C].
        final List acceptedStrengths = Collections4.copyAsList(orderedStrengthList);
        acceptedStrengths.retainAll(strengths);
        return Collections.unmodifiableList(acceptedStrengths);
    }

    /**
     * Gets the most prefered strength.
     *
     * @return the preferred strength string (the one most prefered)
     */
    public String getPreferredStrength()
    {
        // The constructor fills in defaults when nothing was configured, so index 0 exists as long
        // as the default list is not empty.
        return (String) orderedStrengthList.get(0);
    }

    /**
     * Returns the "best" strength to be used for a ticket-renewal operation.  Renewal operations
     * will not accept an NTLM strength.
     *
     * @return the first acceptable non-NTLM strength for ticket renewal; or the first default
     *         strength if NTLM is the only acceptable one
     */
    public String getRenewStrength()
    {
        // Only the first two entries are looked at. [NTLM] gives the first default, [NTLM, X]
        // gives X, and [X, NTLM] gives X.
        String renewStrength = Strength.DEFAULT_STRENGTHS.get(0).toString();

        // NTLM is compared by its toString() form against the stored names.
        if (!Strength.NTLM.toString().equals(orderedStrengthList.get(0)))
        {
            renewStrength = (String) orderedStrengthList.get(0);
        }
        else if (orderedStrengthList.size() > 1)
        {
            renewStrength = (String) orderedStrengthList.get(1);
        }
        return renewStrength;
    }

    /**
     * Renders a String description of the list of strengths accepted.
     *
     * @return a String rendition of accepted strengths
     */
    public String renderAcceptableStrengths()
    {
        return getAcceptedStrengthsAsCSVString();
    }

    /**
     * Returns the accepted strengths, in order of preference, as a comma-delimited CSV string.
     *
     * @return the CSV list of accepted strengths
     */
    public String getAcceptedStrengthsAsCSVString()
    {
        return Csv.listToCsv(orderedStrengthList, STRENGTH_DELIM, false);
    }

    /**
     * Returns a List of Strings; each string is an acceptable strength.
     *
     * @return a List of Strings; each string is an acceptable strength
     */
    public List getAcceptedStrengthsAsStringList()
    {
        // The returned list is the field itself; it is unmodifiable, so callers cannot change this
        // manager's state.
        return orderedStrengthList;
    }

    /**
     * Returns a list of default strengths; each string is a strength supported by the client
     *
     * @return the List of String representations of strengths
     */
    public List defaultStrengthsAsStringList()
    {
        // A new mutable list is built on every call, so callers may change it freely.
        final List defaultStrengths = new ArrayList();
        final int n = Strength.DEFAULT_STRENGTHS.size();

        for (int i = 0; i < n; i++)
        {
            defaultStrengths.add(Strength.DEFAULT_STRENGTHS.get(i).toString());
        }
        return defaultStrengths;
    }

    // Local, static members
    protected static final String STRENGTH_DELIM = ",";

    // Cached class reference and class lookup helper.
    static Class strengthManagerClass;
    /**
     * The checked ClassNotFoundException is rethrown as an Error, so callers need not declare or
     * catch it.
     */
    static Class classForName(final String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
