package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Base of the typesafe enumerations: a constant is known by its name.
 */
public abstract class AbstractConstant implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The name of this constant, as given in its declaration.
     */
    private final String name;

    protected AbstractConstant(final String name) {
        this.name = name;
    }

    /**
     * Subclasses return their canonical instance for a deserialized copy.
     */
    Object readResolve() throws ObjectStreamException {
        return this;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    public boolean equals(final Object o) {
        return this == o || (null != o && getClass() == o.getClass() && String.valueOf(name).equals(((AbstractConstant) o).name));
    }

    public int hashCode() {
        return null == name ? 0 : name.hashCode();
    }
}
