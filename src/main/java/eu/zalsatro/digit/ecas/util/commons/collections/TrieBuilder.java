package eu.zalsatro.digit.ecas.util.commons.collections;

import java.util.Map;
import java.util.TreeMap;

/**
 *
 * Arborescence lexicale qui permet de stocker les mots ou categories. L'arborecence permet de rechercher
 * les mots par parties.
 *
 */
public final class TrieBuilder {

    /**
     * Noeud dans l'arborescence.
     */
    abstract static class AbstractNode implements Comparable {

        /**
         * Les noeuds-enfants de ce noeud.
         */
        final Map children;

        /**
         * Caractere dans ce noeud.
         */
        final char c;

        /**
         * Si true, alors ce noeud termine compliement le mot.
         */
        private boolean fullWord;

        /**
         * Le noeud-parent de ce noeud.
         */
        private final AbstractNode parent;

        /**
         * Mot complet de ce noeud (pour optimisation et ne pas avoir besoin de remonter le parent).
         */
        private final String word;

        /**
         * Crée un nouveau noeud dans l'arborecence.
         * 
         * @param parent le noeud-parent
         * @param c le caractere dans ce noeud
         */
        AbstractNode(final AbstractNode parent, final char c) {
            // word is built once from the parent so that getWord never walks up the tree. The root
            // gets "" whatever its character is.
            this.parent = parent;
            this.c = c;
            this.children = newChildMap();

            if (null == parent) {
                this.word = "";
            }
            else {
                this.word = new StringBuffer(parent.word).append(c).toString();
            }
        }

        /**
         * Ajoute le caractere suivant dans la liste d'enfants. S'il existe deja, le noeud-enfant existant est
         * retourne.
         * 
         * @param c le caractere suivant
         * @return le noeud-enfant
         */
        AbstractNode addChild(final char c) {
            // Keys are Character objects; getChild must build the same key type or lookups miss.
            final Character key = new Character(c);
            AbstractNode childNode = (AbstractNode) this.children.get(key);

            if (null == childNode) {
                childNode = newChildNode(this, c);
                children.put(key, childNode);
            }

            return childNode;
        }

        public int compareTo(final Object o2) {
            if (this == o2) {
                return 0;
            }

            final AbstractNode n2 = (AbstractNode) o2;
            // Both chars lie between 0 and 65535, so the difference fits in an int without
            // overflow.
            return this.c - n2.c;
        }

        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final AbstractNode node = (AbstractNode) o;
            // Equality and hashCode use only the character, so nodes in different branches with
            // the same character compare equal.
            return this.c == node.c;
        }

        /**
         * Obtient le noeud-enfant avec le caractere specifie.
         * 
         * @param c le caractere du noeud
         * @return le noeud-enfant
         */
        AbstractNode getChild(final char c) {
            final Character key = new Character(c);
            return (AbstractNode) this.children.get(key);
        }

        /**
         * Obtient le noeud-parent.
         * 
         * @return le noeud-parent
         */
        AbstractNode getParent() {
            return this.parent;
        }

        /**
         * Mot complet de ce noeud (pour optimisation et ne pas avoir besoin de remonter le parent).
         * 
         * @return le mot complet de ce noeud
         */
        String getWord() {
            return this.word;
        }

        public int hashCode() {
            return this.c;
        }

        /**
         * Obtient l'indication si ce mot est complet.
         * 
         * @return true si le mot est complet
         */
        boolean isFullWord() {
            return this.fullWord;
        }

        /**
         * Indique si ce noeud est une feuille d'arborecence.
         * 
         * @return true si le noeud est une feuille (pas d'enfants)
         */
        boolean isLeaf() {
            return this.children.isEmpty();
        }

        /**
         * Methode de fabrique des map qui stockent les noeuds-enfants.
         * 
         * @return une nouvelle instance de la map des noeuds-enfants
         */
        protected abstract Map newChildMap();

        /**
         * Methode de fabrique des noeuds-enfants.
         * 
         * @param parent le noeud-parent
         * @param c le caracteres dans le noeud.
         * @return un nouveau noeud-enfant
         */
        protected abstract AbstractNode newChildNode(AbstractNode parent, char c);

        /**
         * Marque ce noeud comme terminant le mot.
         * 
         * @param fullWord true si ce noeud est le dernier caractere dans le mot complet
         */
        void setFullWord(final boolean fullWord) {
            this.fullWord = fullWord;
        }

        public String toString() {
            return this.word;
        }
    }

    /**
     * Noeud dans l'arborescence.
     */
    static final class HashNode extends AbstractNode {

        /**
         * Crée un nouveau noeud dans l'arborecence.
         * 
         * @param parent le noeud qui contient le noeud courant cet noeud (null = racine).
         * @param c le caractere qui correspond à ce noeud.
         */
        HashNode(final AbstractNode parent, final char c) {
            super(parent, c);
        }

        protected Map newChildMap() {
            return new RabinKarpMatcher.CustomHashMap(16, 0.2F);
        }

        /**
         * Crée un enfant du noeud courant.
         */
        protected AbstractNode newChildNode(final AbstractNode parent, final char c) {
            return new HashNode(parent, c);
        }
    }

    /**
     * Noeud dans l'arborescence.
     */
    static final class TreeNode extends AbstractNode {

        /**
         * Crée un nouveau noeud dans l'arborecence.
         * 
         * @param parent le noeud qui contient le noeud courant cet noeud (null = racine).
         * @param c le caractere qui correspond à ce noeud.
         */
        TreeNode(final AbstractNode parent, final char c) {
            super(parent, c);
        }

        protected Map newChildMap() {
            return new TreeMap();
        }

        /**
         * Crée un enfant du noeud courant.
         */
        protected AbstractNode newChildNode(final AbstractNode parent, final char c) {
            return new TreeNode(parent, c);
        }
    }

    /**
     * Si true, on utilise des treemaps, sinon des hashmaps.
     */
    final boolean useBinarySearch;

    /**
     * Racine de l'arborescence.
     */
    final AbstractNode root;

    /**
     * Cree l'arborescence vide.
     * 
     * @param useBinarySearch true si on utilise de treemap pour assurer la recherches rapides (donc, logarithme du nombre
     *        des entrees)
     */
    public TrieBuilder(final boolean useBinarySearch) {
        this.useBinarySearch = useBinarySearch;
        if (useBinarySearch) {
            // Character 0 is never read: the root word is "", and collapseNodes only appends the
            // characters of children.
            this.root = new TreeNode(null, (char) 0);
        }
        else {
            this.root = new HashNode(null, (char) 0);
        }
    }

    /**
     * Ajouter un mot à l'arborecence.
     * 
     * @param word le mot à ajouter
     */
    public void add(final String word) {
        // An empty word marks the root itself. Adding the same word twice changes nothing.
        AbstractNode cursor = this.root;

        for (int i = 0; i < word.length(); i++) {
            final char c = word.charAt(i);
            cursor = cursor.addChild(c);
        }

        cursor.setFullWord(true);
    }

    /**
     * Construit l'arborecence.
     * 
     * @return une arborecence constuite
     */
    public Trie build() {
        // The Trie copies the structure into new nodes, so words added after build do not reach an
        // already built Trie.
        return new Trie(this);
    }

    private AbstractNode find(final String container, final int i, final AbstractNode cursor) {
        int j = i;
        AbstractNode cursor2 = cursor;
        while (j < container.length()) {
            final char c = container.charAt(j);

            final AbstractNode child = cursor2.getChild(c);

            if (null == child) {
                return null;
            }

            // Stops at the first full word, so this returns the shortest word starting at i.
            if (child.isFullWord()) {
                return child;
            }

            j++;
            cursor2 = child;
        }
        return null;
    }

    /**
     * Rechercher le premier mot satisfaisant qui se trouve dans la chaine. Le premier mot n'est pas le plus court ni
     * le plus long.
     * 
     * @param container la chaine dans laquelle nous cherchons les mots.
     * @return un mot trouve dans la chaine ou null.
     */
    public String findFirstMatch(final String container) {
        // On parcourt toute la chaine.
        for (int i = 0; i < container.length(); i++) {
            final AbstractNode found = find(container, i, this.root);

            if (null != found) {
                return found.getWord();
            }
        }

        return null;
    }

}
