package eu.zalsatro.digit.ecas.util.commons.collections;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 *  Arborescence lexicale qui supporte la recherche d'un mot par parties. Une fois construite,
 * l'arborecence est compactee en memoire et ne peut plus etre modifiee. Ceci simplifie considerablement
 * l'implementation: on n'a pas besoin de synchroniser pour lire l'arbre et on peut utiliser des HashMap pour
 * accelerer l'acces aux branches. Les chaines de noeuds a un seul enfant sont fusionnees en un seul noeud.
 *
 */
public final class Trie implements Serializable {

    private static final long serialVersionUID = -5756728506882305754L;

    /**
     * The part strings of one node's children all have the same length; find and findAll depend on
     * that to cut exactly one candidate key per step. equals and hashCode use only part, so nodes
     * from different branches with the same part compare equal.
     */
    static final class ImmutableNode implements Comparable, Serializable {

        private static final long serialVersionUID = -1643068450639346230L;

        private final String part;

        private final boolean fullWord;

        private final ImmutableNode parent;

        private final Map children;

        /**
         * -1 means not yet computed. Children never change, so concurrent first calls each store
         * the same value.
         */
        private int cachedChildrenStringLength = -1;

        private final String word;

        ImmutableNode(final ImmutableNode parent, final String part, final boolean fullWord, final boolean reverse, final Map children) {
            this.parent = parent;
            this.part = part;
            this.children = Collections.unmodifiableMap(children);
            this.fullWord = fullWord;

            if (null == parent) {
                this.word = "";
            }
            else if (!reverse) {
                this.word = new StringBuffer(parent.word).append(part).toString();
            }
            else {
                // In reverse mode the part is reversed and put in front. For example, parent word
                // "ba" and part "dc" give "cdba".
                this.word = new StringBuffer(part).reverse().append(parent.word).toString();
            }
        }

        public int compareTo(final Object o2) {
            if (this == o2) {
                return 0;
            }

            final ImmutableNode n2 = (ImmutableNode) o2;
            return part.compareTo(n2.part);
        }

        private int computeChildStringLength() {
            if (children.isEmpty()) {
                return 0;
            }

            // Any key will do, because collapseNodes gives every child of a node the same part
            // length.
            final String next = (String) children.keySet().iterator().next();
            return next.length();
        }

        ImmutableNode getChild(final String part) {
            return (ImmutableNode) children.get(part);
        }

        int getChildStringLength() {
            if (cachedChildrenStringLength == -1) {
                cachedChildrenStringLength = computeChildStringLength();
            }
            return cachedChildrenStringLength;
        }

        String getWord() {
            return word;
        }

        boolean isFullWord() {
            return fullWord;
        }

        boolean isLeaf() {
            return children.isEmpty();
        }

        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final ImmutableNode node = (ImmutableNode) o;

            return null != part ? part.equals(node.part) : null == node.part;
        }

        public int hashCode() {
            return part != null ? part.hashCode() : 0;
        }

        public String toString() {
            return word;
        }
    }

    static final class MutableNode {

        final Map children;

        final String s;

        boolean fullWord;

        final MutableNode parent;

        final String word;

        MutableNode(final MutableNode parent, final String s) {
            this.parent = parent;
            this.s = s;
            children = new TreeMap();

            if (null == parent) {
                this.word = "";
            }
            else {
                this.word = new StringBuffer(parent.word).append(s).toString();
            }
        }

        MutableNode addChild(final String s) {
            MutableNode childNode = (MutableNode) children.get(s);

            if (null == childNode) {
                childNode = new MutableNode(this, s);
                children.put(s, childNode);
            }
            return childNode;
        }

        void setFullWord(final boolean fullWord) {
            this.fullWord = fullWord;
        }
    }

    /**
     * All children of srcCursor are merged to the same depth, the smallest single-child run among
     * them. With words "ab" and "xyz", the level is 1, so the root gets the parts "ab" and "xy",
     * and "xy" gets the part "z".
     */
    static void collapseNodes(final TrieBuilder.AbstractNode srcCursor, final MutableNode destCursor) {
        final int collapseLevel = computeCollapseLevel(srcCursor);

        final Iterator i = srcCursor.children.values().iterator();
        while (i.hasNext()) {
            TrieBuilder.AbstractNode child = (TrieBuilder.AbstractNode) i.next();
            final StringBuffer sb = new StringBuffer();

            sb.append(child.c);
            for (int j = 0; j < collapseLevel; j++) {
                // This always finds exactly one child, because collapseLevel is no larger than the
                // single-child run of any sibling.
                child = (TrieBuilder.AbstractNode) child.children.values().iterator().next();
                sb.append(child.c);
            }

            final MutableNode next = destCursor.addChild(sb.toString());
            // The merged part takes its end-of-word flag from the last absorbed node only. That is
            // enough because the run stops at the first full word.
            next.setFullWord(child.isFullWord());
            collapseNodes(child, next);
        }

    }

    static int computeCollapseLevel(final TrieBuilder.AbstractNode node) {
        // MAX_VALUE is returned only for a node without children, and collapseNodes then has
        // nothing to iterate.
        int collapseLevelForRow = Integer.MAX_VALUE;
        final Iterator i = node.children.values().iterator();
        while (i.hasNext()) {
            TrieBuilder.AbstractNode child = (TrieBuilder.AbstractNode) i.next();
            int collapseLevel = 0;
            // The run stops at a full word, so no word end is hidden inside a merged part.
            while (!child.isFullWord() && child.children.size() == 1) {
                child = (TrieBuilder.AbstractNode) child.children.values().iterator().next();
                collapseLevel++;
            }
            collapseLevelForRow = Math.min(collapseLevelForRow, collapseLevel);
        }
        return collapseLevelForRow;
    }

    static ImmutableNode unmodifiableNode(final ImmutableNode parent, final MutableNode mutableNode, final boolean useBinarySearch,
            final boolean reverse) {
        final Map children;
        if (useBinarySearch) {
            children = new TreeMap();
        }
        else {
            children = new RabinKarpMatcher.CustomHashMap(16, 0.2F);
        }
        // The parent node must exist before its children, because each child builds its word from
        // parent.word. The map is filled afterwards through the local reference, and the read-only
        // view shows those entries.
        final ImmutableNode immutableNode = new ImmutableNode(parent, mutableNode.s, mutableNode.fullWord, reverse, Collections
                .unmodifiableMap(children));

        final Iterator i = mutableNode.children.entrySet().iterator();
        while (i.hasNext()) {
            final Map.Entry entry = (Map.Entry) i.next();
            final MutableNode mutableChild = (MutableNode) entry.getValue();
            final ImmutableNode immutableChild = unmodifiableNode(immutableNode, mutableChild, useBinarySearch, reverse);
            final String part = (String) entry.getKey();
            children.put(part, immutableChild);
        }
        return immutableNode;
    }

    /**
     * Racine de l'arborescence.
     */
    private final ImmutableNode root;

    /**
     * Cree l'arborescence a partir d'un objet TrieBuilder.
     * 
     * @param trieBuilder le constructeur contenant l'arborescence non compactee
     */
    protected Trie(final TrieBuilder trieBuilder) {
        // The root has a null part and an empty word. Its own end-of-word flag is never copied, so
        // an empty word added to the builder is never reported.
        final MutableNode destRoot = new MutableNode(null, null);
        collapseNodes(trieBuilder.root, destRoot);
        this.root = unmodifiableNode(null, destRoot, trieBuilder.useBinarySearch, false);
    }

    private ImmutableNode find(final String container, final int i, final ImmutableNode cursor) {
        int charsRead = i;
        ImmutableNode cursor2 = cursor;
        while (charsRead < container.length()) {
            // Tous les enfants d'un noeud ont des parties de meme longueur (arbre "collapse").
            final int length = cursor2.getChildStringLength();
            // Every child part has this same length, so no shorter key could match. The search
            // from this start stops here.
            if (charsRead + length > container.length()) {
                return null;
            }
            final String part = container.substring(charsRead, charsRead + length);

            // On va regarder si notre chaine existe dans la liste des enfants.
            final ImmutableNode child = cursor2.getChild(part);

            if (null == child) {
                return null;
            }

            // This returns the shortest word starting at i; longer words on the same path are not
            // examined.
            if (child.isFullWord()) {
                return child;
            }

            // Mettre à jour l'index et le cursor2.
            charsRead += length;
            cursor2 = child;
        }
        return null;
    }

    private void findAll(final String container, final int i, final ImmutableNode cursor, final Set result) {
        int charsRead = i;
        ImmutableNode cursor2 = cursor;
        while (charsRead < container.length()) {
            // Tous les enfants d'un noeud ont des parties de meme longueur (arbre "collapse").
            final int length = cursor2.getChildStringLength();
            if (charsRead + length > container.length()) {
                return;
            }
            final String part = container.substring(charsRead, charsRead + length);

            // On va regarder si notre chaine existe dans la liste des enfants.
            final ImmutableNode child = cursor2.getChild(part);

            if (null == child) {
                return;
            }

            // Unlike find, the walk continues past a full word to collect every longer word that
            // starts at the same position.
            if (child.isFullWord()) {
                result.add(child.getWord());
            }

            // Mettre à jour l'index et le cursor2.
            charsRead += length;
            cursor2 = child;
        }
    }

    /**
     * Rechercher toutes les combinaisons satisfaisantes.
     * 
     * @param container la chaine dans laquelle nous cherchons les mots.
     * @return le ensembles des mots trouves
     */
    public Set findAllMatches(final String container) {
        // One walk is made from each start index, so the same word found at several positions
        // appears once. An empty container gives an empty set.
        final Set result = new HashSet();
        // On parcourt toute la chaine.
        for (int i = 0; i < container.length(); i++) {
            findAll(container, i, root, result);
        }

        return result;
    }

    /**
     * Rechercher le premier mot satisfaisant qui se trouve dans la chaine. Le premier mot n'est pas le plus court ni
     * le plus long.
     * 
     * @param container la chaine dans laquelle nous cherchons les mots.
     * @return le mot trouve dans la chaine ou null.
     */
    public String findFirstMatch(final String container) {
        // On parcourt toute la chaine.
        for (int i = 0; i < container.length(); i++) {
            // The match with the lowest start index wins, and among those the shortest one.
            final ImmutableNode found = find(container, i, root);

            if (null != found) {
                return found.getWord();
            }
        }

        return null;
    }

    /**
     * Rechercher le mot le plus long. Si plus d'un mot remplit le critere du mot le plus long, un seul est trouve.
     * 
     * @param container la chaine de caracteres dans laquelle nous cherchons les mots
     * @return le mot le plus long dans la chaine ou null
     */
    public String findLongestMatch(final String container) {
        final Set allMatches = findAllMatches(container);
        if (allMatches.isEmpty()) {
            return null;
        }

        String longest = "";
        final Iterator i = allMatches.iterator();
        while (i.hasNext()) {
            final String next = (String) i.next();
            // With a strict comparison the first longest word met wins. That word depends on
            // HashSet iteration order.
            if (next.length() > longest.length()) {
                longest = next;
            }
        }

        return longest;
    }

    /**
     * Rechercher toutes les mots les plus longs. Si plus d'un mot remplit le critere du mot le plus long, tous les mots
     * les plus longs sont trouves.
     * 
     * @param container la chaine de caracteres dans laquelle nous cherchons les mots
     * @return les mots les plus longs dans la chaine
     */
    public Set findLongestMatches(final String container) {
        final Set allMatches = findAllMatches(container);
        if (allMatches.isEmpty()) {
            // The empty set returned here is the new, modifiable HashSet from findAllMatches.
            return allMatches;
        }

        final Set result = new HashSet();
        String longest = "";
        final Iterator i = allMatches.iterator();
        while (i.hasNext()) {
            final String next = (String) i.next();
            if (next.length() > longest.length()) {
                longest = next;
                result.clear();
                result.add(longest);
            }
            else if (next.length() == longest.length()) {
                result.add(next);
            }
        }

        return result;
    }

}
