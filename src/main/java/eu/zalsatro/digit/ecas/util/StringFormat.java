package eu.zalsatro.digit.ecas.util;

/**
 * <p>
 * Te sert à formater
 * </p>
 */
public interface StringFormat {
    /**
     * Maps one string to its formatted form.
     */
    String format(String aString);
}
