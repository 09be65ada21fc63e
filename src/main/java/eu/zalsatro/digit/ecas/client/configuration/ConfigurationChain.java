package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.ConfigurationChainConstant;
import eu.zalsatro.digit.ecas.util.Csv;
import eu.zalsatro.digit.ecas.util.SimpleFormats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Describes how the EcasClient configuration constants will be read using the configuration chain.
 *
 * @see ConfigurationChainConstant
 */
public final class ConfigurationChain implements Serializable {

    /**
     * Keep this value fixed so chains serialized by earlier builds still deserialize.
     */
    private static final long serialVersionUID = -5248649458446588891L;

    /**
     * Delimiter meaning that the left element is overridden by the right one; the chain keeps the written order.
     */
    private static final String IS_OVERRIDEN_BY_DELIM = "<<";

    /**
     * Delimiter meaning that the left element overrides the right one; the chain is stored in reversed order.
     */
    private static final String OVERRIDES_DELIM = ">>";

    /**
     * Internal representation of the chain order, regardless of the original configuration order
     * (IS_OVERRIDEN_BY_DELIM or OVERRIDES_DELIM).
     */
    private final List chain;

    /**
     * Builds a ConfigurationChain from an already ordered list of configuration chain constants.
     *
     * @param chain the ordered list of configuration chain constants
     */
    protected ConfigurationChain(final List chain) {
        // The list is kept as passed, not copied, deduplicated or reordered. The caller must
        // supply ConfigurationChainConstant elements already in chain order, and later changes to
        // that list show through this chain.
        this.chain = chain;
    }

    /**
     * Builds a ConfigurationChain defined by the chain definition (e.g. <code>"mbean << file << descriptor <<
     * dependencyInjection"</code>).
     *
     * @param configurationChain the layers definition order
     */
    public ConfigurationChain(final String configurationChain) {
        // The definition must not be null, since parsing calls indexOf on it directly.
        this.chain = parseString(configurationChain);
    }

    /**
     * Gets the number of elements in this chain.
     */
    public int size() {
        return chain.size();
    }

    /**
     * Gets the element under given index.
     *
     * @param index an index
     * @return the element under given index
     */
    public ConfigurationChainConstant get(final int index) {
        // Indexes outside 0 to size() - 1 fail in List.get.
        return (ConfigurationChainConstant) chain.get(index);
    }

    /**
     * Gets the iterator over the ordered elements in the chain.
     *
     * @return the iterator over the ordered elements in the chain
     */
    public ChainIterator iterator() {
        // Each call returns a fresh iterator over the live list, so iterators are independent.
        return new ChainIteratorImpl();
    }

    /**
     * Parses the configurationChain string into a List of ConfigurationChainConstants.
     * @param configurationChain the string definition of the configuration chain.
     * @return list of configuration chain constants.
     * @throws IllegalStateException whenever both delimiters are used in the same definition.
     */
    private List parseString(final String configurationChain) {
        // With no ">>" present, "<<" is the delimiter and the written order is kept as it is.
        String delim = IS_OVERRIDEN_BY_DELIM;
        boolean reverseOrder = false;

        // A definition may use only one direction. Mixing "<<" and ">>" is rejected because the
        // order could not be resolved.
        if (configurationChain.indexOf(OVERRIDES_DELIM) != -1) {
            if (configurationChain.indexOf(IS_OVERRIDEN_BY_DELIM) != -1) {
                throw new IllegalStateException("Invalid configuration order \""
                        + configurationChain + "\"");
            }
            delim = OVERRIDES_DELIM;
            // ">>" lists the stronger element first. For example, "file >> mbean" is split into
            // [file, mbean] and then reversed to [mbean, file], the same chain as "mbean << file".
            reverseOrder = true;
        }

        // Tokens are lower-cased before lookup, so the case of the names does not matter in the
        // definition.
        List list = Csv.csvToList(configurationChain, delim,
                SimpleFormats.TO_LOWER_FORMAT);
        // When the splitter yields no list, the chain is empty rather than null.
        if (null == list) {
            return new ArrayList(0);
        }

        final int size = list.size();
        final List result = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            final ConfigurationChainConstant constant = ConfigurationChainConstant.valueOf((String) list.get(i));
            // Only the first written occurrence of a constant is kept. For example, "mbean << file
            // << mbean" gives [mbean, file].
            if (!result.contains(constant)) {
                result.add(constant);
            }
        }
        // Reversing after deduplication means the kept occurrence is the first one as written. For
        // example, "file >> mbean >> file" gives [file, mbean], then [mbean, file].
        if (reverseOrder) {
            Collections.reverse(result);
        }
        return result;
    }

    /**
     * The chain iterator interface.
     */
    public interface ChainIterator {

        /**
         * Returns <tt>true</tt> if the iteration has more elements. (In other words, returns <tt>true</tt> if
         * <tt>next</tt> would return an element rather than throwing an exception.)
         *
         * @return <tt>true</tt> if the iterator has more elements.
         */
        boolean hasNext();

        /**
         * Returns the next element in the iteration.
         *
         * @return the next element in the iteration.
         */
        ConfigurationChainConstant next();
    }

    /**
     * Iterator over the elements of the chain.
     */
    private class ChainIteratorImpl
            implements ChainIterator {

        private final Iterator iterator;

        /**
         * Constructs the chain iterator.
         */
        public ChainIteratorImpl() {
            this.iterator = chain.iterator();
        }

        /**
         * Returns <tt>true</tt> if the iteration has more elements. (In other words, returns <tt>true</tt> if
         * <tt>next</tt> would return an element rather than throwing an exception.)
         *
         * @return <tt>true</tt> if the iterator has more elements.
         */
        public boolean hasNext() {
            return iterator.hasNext();
        }

        /**
         * Returns the next element in the iteration.
         *
         * @return the next element in the iteration.
         */
        public ConfigurationChainConstant next() {
            return (ConfigurationChainConstant) iterator.next();
        }
    }

    /**
     * Holder of the default configuration chain:
     * <pre>
     *      "mbean &lt;&lt; file &lt;&lt; descriptor &lt;&lt; dependencyInjection"
     * </pre>
     */
    public static final class Default {
        /**
         * The only instance of the default configuration order.
         */
        public static final ConfigurationChain INSTANCE = new ConfigurationChain(
                "mbean << file << descriptor << dependencyInjection");

        /**
         * A private constructor keeps this holder from being instantiated.
         */
        private Default() {
        }
    }

    /**
     * Indicates whether some other object is "equal to" this one.  The <tt>equals</tt> method implements an equivalence
     * relation on non-<tt>null</tt> object references: <ul> <li>It is <i>reflexive</i>: for any non-<tt>null</tt>
     * reference value <tt>x</tt>, <tt>x.equals(x)</tt> should return <tt>true</tt>. <li>It is <i>symmetric</i>: for any
     * non-<tt>null</tt> reference values <tt>x</tt> and <tt>y</tt>, <tt>x.equals(y)</tt> should return
     * <tt>true</tt> if and only if <tt>y.equals(x)</tt> returns <tt>true</tt>. <li>It is
     * <i>transitive</i>: for any non-<tt>null</tt> reference values <tt>x</tt>, <tt>y</tt>, and
     * <tt>z</tt>, if <tt>x.equals(y)</tt> returns <tt>true</tt> and <tt>y.equals(z)</tt> returns
     * <tt>true</tt>, then <tt>x.equals(z)</tt> should return <tt>true</tt>. <li>It is <i>consistent</i>:
     * for any non-<tt>null</tt> reference values <tt>x</tt> and <tt>y</tt>, multiple invocations of
     * <tt>x.equals(y)</tt> consistently return <tt>true</tt> or consistently return <tt>false</tt>, provided no
     * information used in <tt>equals</tt> comparisons on the object is modified. <li>For any non-<tt>null</tt>
     * reference value <tt>x</tt>, <tt>x.equals(null)</tt> should return <tt>false</tt>. </ul> <p>The <tt>equals</tt>
     * method for class <tt>Object</tt> implements the most discriminating possible equivalence relation on objects;
     * that is, for any non-<tt>null</tt> reference values <tt>x</tt> and <tt>y</tt>, this method returns
     * <tt>true</tt> if and only if <tt>x</tt> and <tt>y</tt> refer to the same object (<tt>x == y</tt> has
     * the value <tt>true</tt>). <p> Note that it is generally necessary to override the <tt>hashCode</tt> method
     * whenever this method is overridden, so as to maintain the general contract for the <tt>hashCode</tt> method,
     * which states that equal objects must have equal hash codes.
     *
     * @param o the reference object with which to compare.
     * @return <tt>true</tt> if this object is the same as the o argument; <tt>false</tt> otherwise.
     * @see #hashCode()
     * @see java.util.Hashtable
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ConfigurationChain that = (ConfigurationChain) o;
        // Equality is order-sensitive: the same constants in a different order are unequal. A null
        // chain is possible only through the protected constructor.
        if (chain != null ? !chain.equals(that.chain) : that.chain != null) {
            return false;
        }
        return true;
    }

    /**
     * Returns a hash code value for the object. This method is supported for the benefit of hashtables such as those
     * provided by <tt>java.util.Hashtable</tt>.
     *
     * @return a hash code value for this object.
     * @see Object#equals(Object)
     * @see java.util.Hashtable
     */
    public int hashCode() {
        // This is kept consistent with equals by hashing the same list.
        return chain != null ? chain.hashCode() : 0;
    }

    public String toString() {
        // The chain is always written with "<<" in stored order, so a chain defined with ">>"
        // prints reversed from how it was written.
        return Csv.listToCsv(chain, IS_OVERRIDEN_BY_DELIM, false);
    }
}
