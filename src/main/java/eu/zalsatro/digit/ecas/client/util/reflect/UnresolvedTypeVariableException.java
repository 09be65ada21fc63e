/*
 * Unchecked exception signalling that an exact type was requested but contained a type variable
 * that could not be resolved; its message names the variable and its declaring element.
 */
package eu.zalsatro.digit.ecas.client.util.reflect;

import java.lang.reflect.TypeVariable;

final class UnresolvedTypeVariableException extends RuntimeException {
	UnresolvedTypeVariableException(TypeVariable<?> typeVariable) {
		super("An exact type is requested, but the type contains a type variable that cannot be resolved.\n" +
								   "   Variable: " + typeVariable.getName() + " from " + typeVariable.getGenericDeclaration() + "\n" +
								   "   Hint: This is usually caused by trying to get an exact type when a generic method who's type parameters are not given is involved.");
	}
}
