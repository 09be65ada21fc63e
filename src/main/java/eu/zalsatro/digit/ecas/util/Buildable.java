package eu.zalsatro.digit.ecas.util;

import org.jetbrains.annotations.NotNull;

/**
 * @param <T> build any type (provide this type inside < > generics)
 */
public interface Buildable <T> {
	/**
	 * Builds the expected object
	 *
	 * @return the expected object
	 * @throws IllegalArgumentException if required fields aren't properly set
	 */
	@NotNull
	T build() throws IllegalArgumentException;
}
