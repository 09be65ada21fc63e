/*
 * Dispatches SAX end-element events to actions by element name. A constructor pairs each name with
 * an action, then keeps a sorted copy of the names and a table from sorted position back to the
 * action's position. endElement gets the name through the given accessor and binary-searches the
 * sorted names. On a match it passes the text from the text accessor to that action; names with no
 * match are skipped.
 */
package eu.zalsatro.digit.ecas.util.xml;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Helper class for managing many element matches relative to actions
 */
public final class SAXEndElementHelper {
    /**
     * For each index into sortedElements, holds the position of the same name in the original
     * elements and actions order.
     */
    private final int[] mappings;

    private final String[] sortedElements;

    private final SAXEndElementAction[] actions;

    public SAXEndElementHelper(final String[] elements,
            final SAXEndElementAction[] actions) {
        super();

        if (null == elements)
            throw new IllegalArgumentException("elements cannot be null");

        if (null == actions)
            throw new IllegalArgumentException("actions cannot be null");

        if (elements.length != actions.length)
            throw new IllegalArgumentException(
                    "elements length must match actions length");

        this.actions = actions;
        // Only the names are copied and sorted; actions stays in caller order and mappings links
        // the two. Arrays.sort throws NullPointerException on a null name.
        this.sortedElements = elements.clone();

        Arrays.sort(this.sortedElements);

        this.mappings = new int[this.sortedElements.length];

        // Matching uses reference identity, which works because the sorted copy holds the same
        // String objects. Example: elements {"b","a"} sorts to {"a","b"}, giving mappings {1,0}.
        // When the same reference appears twice, the first original index is taken.
        for (int i = 0; i < this.sortedElements.length; i++) {
            for (int j = 0; j < elements.length; j++) {
                if (this.sortedElements[i] == elements[j]) {
                    this.mappings[i] = j;

                    break;
                }
            }
        }
    }

    public SAXEndElementHelper(final Map elementsToActions) {
        super();

        if (null == elementsToActions)
            throw new IllegalArgumentException(
                    "elementsToActions cannot be null");

        final int size = elementsToActions.size();

        this.actions = new SAXEndElementAction[size];

        final String[] elements = new String[size];
        int k = 0;

        // Names and actions share index k in the map's iteration order; a non-String key or a
        // value that is not an action throws ClassCastException.
        for (final Iterator j = elementsToActions.entrySet().iterator(); j.hasNext(); k++) {
            final Map.Entry entry = (Map.Entry) j.next();

            elements[k] = (String) entry.getKey();
            this.actions[k] = (SAXEndElementAction) entry.getValue();
        }

        this.sortedElements = elements.clone();

        Arrays.sort(this.sortedElements);

        this.mappings = new int[this.sortedElements.length];

        for (int i = 0; i < this.sortedElements.length; i++) {
            for (int j = 0; j < elements.length; j++) {
                if (this.sortedElements[i] == elements[j]) {
                    this.mappings[i] = j;

                    break;
                }
            }
        }
    }

    public void endElement(final ContentHandler handler,
            final SAXElementNameAccessor elementNameAccessor,
            final SAXEndElementTextAccessor endElementTextAccessor, final String uri,
            final String localName, final String qName) throws SAXException {
        final int i = Arrays.binarySearch(
                this.sortedElements, elementNameAccessor.getName(uri, localName, qName));

        // binarySearch returns a negative value when the name is absent, so the event is ignored
        // and the text accessor is never called.
        if (i < 0)
            return;

        // Continuing the example, an ending "a" found at sorted index 0 runs actions[mappings[0]],
        // that is actions[1].
        this.actions[this.mappings[i]]
                .execute(handler, endElementTextAccessor.getValue(handler));
    }
}
