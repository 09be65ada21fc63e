package eu.zalsatro.digit.ecas.client.commons.lang;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Objects;

import net.jodah.typetools.TypeResolver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holder for exception-aware counterparts of the JDK functional interfaces. Every family nests the
 * same shapes: Consumer, Function, Predicate, Supplier and Runnable, their two- and three-argument
 * forms, and in some families Callable. The families differ only in how they fill the five
 * exception slots of the matching Specific interface. Because the nested types reuse JDK names,
 * code inside this class must spell out java.lang.Runnable, java.util.function.Function and the
 * like to reach the JDK types.
 */
@SuppressWarnings("ProhibitedExceptionDeclared")
public final class Throwing {

    /**
     * Only static nested types live here, so no instance is ever created.
     */
    private Throwing() {
    }

    /**
     * @param <T> The first argument of the consumer
     * @param <U> The second argument of the consumer
     */
    @FunctionalInterface
    public interface BiConsumer<T, U> extends Specific.BiConsumer<T, U, Throwable, Throwable, Throwable, Throwable, Throwable> {
    }

    /**
     * @param <T> The first argument of the function
     * @param <U> The second argument of the function
     * @param <R> The return type of the function
     */
    @FunctionalInterface
    public interface BiFunction<T, U, R> extends Specific.BiFunction<T, U, R, Throwable, Throwable, Throwable, Throwable, Throwable> {
    }

    /**
     * Represents a predicate (boolean-valued function) of two arguments.  This is
     * the two-arity specialization of {@code Predicate}.
     *
     * @param <T> The type of the first argument to the predicate
     * @param <U> The type of the second argument the predicate
     */
    @FunctionalInterface
    public interface BiPredicate<T, U> extends Specific.BiPredicate<T, U, Throwable, Throwable, Throwable, Throwable, Throwable> {
    }

    /**
     * This interface must be implemented by a class that is used where to apply a function that can throw an exception
     *
     * @param <T> The functional interface accepted argument
     */
    @FunctionalInterface
    public interface Consumer<T> extends Specific.Consumer<T, Throwable, Throwable, Throwable, Throwable, Throwable> {
    }

    /**
     * All five slots are Throwable, so apply declares throws Throwable. Any lambda body compiles
     * whatever it throws, but every direct caller must catch or declare Throwable.
     */
    @FunctionalInterface
    public interface Function<T, R> extends Specific.Function<T, R, Throwable, Throwable, Throwable, Throwable, Throwable> {
    }

    /**
     * Same all-Throwable filling as Function: test may throw anything, and the caller must handle
     * Throwable.
     */
    @FunctionalInterface
    public interface Predicate<T> extends Specific.Predicate<T, Throwable, Throwable, Throwable, Throwable, Throwable> {
    }

    /**
     * run declares throws Throwable, so this type cannot be passed where a java.lang.Runnable is
     * expected; wrap() or toNoException produces one.
     */
    @FunctionalInterface
    public interface Runnable extends Specific.Runnable<Throwable, Throwable, Throwable, Throwable, Throwable> {

    }

    /**
     * get declares throws Throwable; wrap() or toNoException gives a java.util.function.Supplier.
     */
    @FunctionalInterface
    public interface Supplier<T> extends Specific.Supplier<T, Throwable, Throwable, Throwable, Throwable, Throwable> {
    }

    /**
     * @param <T> The first argument of the consumer
     * @param <U> The second argument of the consumer
     * @param <V> The third argument of the consumer
     */
    @FunctionalInterface
    public interface TriConsumer<T, U, V> extends Specific.TriConsumer<T, U, V, Throwable, Throwable, Throwable, Throwable, Throwable> {
    }

    /**
     * @param <T> The first argument of the function
     * @param <U> The second argument of the function
     * @param <V> The third argument of the function
     * @param <R> The return type of the function
     */
    @FunctionalInterface
    public interface TriFunction<T, U, V, R> extends Specific.TriFunction<T, U, V, R, Throwable, Throwable, Throwable, Throwable, Throwable> {
    }

    /**
     * Represents a predicate (boolean-valued function) of three arguments.
     *
     * @param <T> The type of the first argument to the predicate
     * @param <U> The type of the second argument the predicate
     * @param <V> the type of third argument to the predicate
     */
    @FunctionalInterface
    public interface TriPredicate<T, U, V> extends Specific.TriPredicate<T, U, V, Throwable, Throwable, Throwable, Throwable, Throwable> {
    }

    /**
     * Family whose five slots are all java.lang.Exception: bodies may throw any checked exception,
     * and Errors stay outside the declared throws clause. The name java.lang.Exception is written
     * in full throughout because this nested class shadows the simple name Exception inside
     * Throwing.
     */
    public static final class Exception {

        /**
         * Namespace only; never instantiated.
         */
        private Exception() {
        }

        /**
         * @param <T> The first argument of the consumer
         * @param <U> The second argument of the consumer
         */
        @FunctionalInterface
        public interface BiConsumer<T, U> extends Specific.BiConsumer<T, U, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception> {
        }

        /**
         * @param <T> The first argument of the function
         * @param <U> The second argument of the function
         * @param <R> The return type of the function
         */
        @FunctionalInterface
        public interface BiFunction<T, U, R> extends Specific.BiFunction<T, U, R, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception> {
        }

        /**
         * Represents a predicate (boolean-valued function) of two arguments.  This is
         * the two-arity specialization of {@code Predicate}.
         *
         * @param <T> The type of the first argument to the predicate
         * @param <U> The type of the second argument the predicate
         */
        @FunctionalInterface
        public interface BiPredicate<T, U> extends Specific.BiPredicate<T, U, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception> {
        }

        /**
         * This interface must be implemented by a class that is used where to apply a function that can throw an exception
         *
         * @param <T> The functional interface accepted argument
         */
        @FunctionalInterface
        public interface Consumer<T> extends Specific.Consumer<T, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception> {
        }

        /**
         * apply declares throws java.lang.Exception, so a caller can use an ordinary catch
         * (Exception e).
         */
        @FunctionalInterface
        public interface Function<T, R> extends Specific.Function<T, R, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception> {
        }

        /**
         * test declares throws java.lang.Exception; Errors are not declared and pass through any
         * such catch.
         */
        @FunctionalInterface
        public interface Predicate<T> extends Specific.Predicate<T, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception> {
        }

        /**
         * run declares throws java.lang.Exception, which is not compatible with
         * java.lang.Runnable; convert with wrap() or toNoException.
         */
        @FunctionalInterface
        public interface Runnable extends Specific.Runnable<java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception> {

        }

        /**
         * get declares throws java.lang.Exception in every slot.
         */
        @FunctionalInterface
        public interface Supplier<T> extends Specific.Supplier<T, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception> {
        }

        /**
         * @param <T> The first argument of the consumer
         * @param <U> The second argument of the consumer
         * @param <V> The third argument of the consumer
         */
        @FunctionalInterface
        public interface TriConsumer<T, U, V> extends Specific.TriConsumer<T, U, V, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception> {
        }

        /**
         * @param <T> The first argument of the function
         * @param <U> The second argument of the function
         * @param <V> The third argument of the function
         * @param <R> The return type of the function
         */
        @FunctionalInterface
        public interface TriFunction<T, U, V, R> extends Specific.TriFunction<T, U, V, R, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception> {
        }

        /**
         * Represents a predicate (boolean-valued function) of three arguments.
         *
         * @param <T> The type of the first argument to the predicate
         * @param <U> The type of the second argument the predicate
         * @param <V> the type of third argument to the predicate
         */
        @FunctionalInterface
        public interface TriPredicate<T, U, V> extends Specific.TriPredicate<T, U, V, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception, java.lang.Exception> {
        }

    }

    /**
     * Family with four distinct exception types; the fourth is repeated into Specific's fifth
     * slot, so a throws clause of E1, E2, E3, E4, E4 means the same as E1 to E4. Example:
     * FourExceptions.Function<String, Integer, IOException, SQLException, TimeoutException,
     * ParseException> is Specific.Function<String, Integer, IOException, SQLException,
     * TimeoutException, ParseException, ParseException>.
     */
    public static final class FourExceptions {

        /**
         * Namespace only; never instantiated.
         */
        private FourExceptions() {
        }

        /**
         * @param <T> The first argument of the consumer
         * @param <U> The second argument of the consumer
         */
        @FunctionalInterface
        public interface BiConsumer<T, U, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable>
                extends Specific.BiConsumer<T, U, E1, E2, E3, E4, E4> {
        }

        /**
         * @param <T> The first argument of the function
         * @param <U> The second argument of the function
         * @param <R> The return type of the function
         */
        @FunctionalInterface
        public interface BiFunction<T, U, R, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable>
                extends Specific.BiFunction<T, U, R, E1, E2, E3, E4, E4> {
        }

        /**
         * Represents a predicate (boolean-valued function) of two arguments.  This is
         * the two-arity specialization of {@code Predicate}.
         *
         * @param <T> The type of the first argument to the predicate
         * @param <U> The type of the second argument the predicate
         */
        @FunctionalInterface
        public interface BiPredicate<T, U, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable>
                extends Specific.BiPredicate<T, U, E1, E2, E3, E4, E4> {
        }

        /**
         * This interface must be implemented by a class that is used where to apply a function that can throw an exception
         *
         * @param <T> The functional interface accepted argument
         */
        @FunctionalInterface
        public interface Consumer<T, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable>
                extends Specific.Consumer<T, E1, E2, E3, E4, E4> {
        }

        /**
         * Four exception types; the fifth slot repeats E4.
         */
        @FunctionalInterface
        public interface Function<T, R, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable>
                extends Specific.Function<T, R, E1, E2, E3, E4, E4> {
        }

        /**
         * Bounds are java.lang.Exception rather than Throwable because Specific.Callable overrides
         * java.util.concurrent.Callable.call, which declares only Exception, and an override
         * cannot widen that.
         */
        @FunctionalInterface
        public interface Callable<T, E1 extends java.lang.Exception, E2 extends java.lang.Exception, E3 extends java.lang.Exception, E4 extends java.lang.Exception>
                extends Specific.Callable<T, E1, E2, E3, E4, E4> {
        }

        /**
         * Four exception types; the fifth slot repeats E4.
         */
        @FunctionalInterface
        public interface Predicate<T, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable>
                extends Specific.Predicate<T, E1, E2, E3, E4, E4> {
        }

        /**
         * Four exception types; the fifth slot repeats E4, so run declares exactly E1 to E4.
         */
        @FunctionalInterface
        public interface Runnable<E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable>
                extends Specific.Runnable<E1, E2, E3, E4, E4> {

        }

        /**
         * Four exception types; the fifth slot repeats E4.
         */
        @FunctionalInterface
        public interface Supplier<T, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable>
                extends Specific.Supplier<T, E1, E2, E3, E4, E4> {
        }

        /**
         * @param <T> The first argument of the consumer
         * @param <U> The second argument of the consumer
         * @param <V> The third argument of the consumer
         */
        @FunctionalInterface
        public interface TriConsumer<T, U, V, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable>
                extends Specific.TriConsumer<T, U, V, E1, E2, E3, E4, E4> {
        }

        /**
         * @param <T> The first argument of the function
         * @param <U> The second argument of the function
         * @param <V> The third argument of the function
         * @param <R> The return type of the function
         */
        @FunctionalInterface
        public interface TriFunction<T, U, V, R, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable>
                extends Specific.TriFunction<T, U, V, R, E1, E2, E3, E4, E4> {
        }

        /**
         * Represents a predicate (boolean-valued function) of three arguments.
         *
         * @param <T> The type of the first argument to the predicate
         * @param <U> The type of the second argument the predicate
         * @param <V> the type of third argument to the predicate
         */
        @FunctionalInterface
        public interface TriPredicate<T, U, V, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable>
                extends Specific.TriPredicate<T, U, V, E1, E2, E3, E4, E4> {
        }
    }

    /**
     * All slots are RuntimeException, so nothing checked is declared. Most interfaces here also
     * extend their JDK counterpart, so an instance can be passed wherever the JDK type is
     * expected. The abstract method (accept, apply, test, get, run) has the same name and
     * parameters in both parents, so a single lambda implements both.
     */
    public static final class NoException {

        /**
         * Namespace only; never instantiated.
         */
        private NoException() {
        }

        /**
         * Adapts a JDK BiConsumer by method reference. A null argument fails with
         * NullPointerException here, when the method reference is evaluated, not on the first
         * call. Every call of the result delegates to the given instance.
         */
        @NotNull
        public static <T, U> BiConsumer<T, U> from(@NotNull final java.util.function.BiConsumer<T, U> biConsumer) {
            return biConsumer::accept;
        }

        /**
         * Adapts a JDK BiFunction; a null argument fails immediately with NullPointerException
         * when the method reference is evaluated.
         */
        @NotNull
        public static <T, U, R> BiFunction<T, U, R> from(@NotNull final java.util.function.BiFunction<T, U, R> biFunction) {
            return biFunction::apply;
        }

        /**
         * Adapts a JDK BiPredicate; a null argument fails immediately with NullPointerException.
         * The result gains the Specific conversions such as map and toOneException.
         */
        @NotNull
        public static <T, U> BiPredicate<T, U> from(@NotNull final java.util.function.BiPredicate<T, U> biPredicate) {
            return biPredicate::test;
        }

        /**
         * Adapts a JDK Consumer; a null argument fails immediately with NullPointerException. Each
         * call delegates to the given instance.
         */
        @NotNull
        public static <T> Consumer<T> from(@NotNull final java.util.function.Consumer<T> consumer) {
            return consumer::accept;
        }

        /**
         * Adapts a JDK Function; a null argument fails immediately with NullPointerException when
         * the method reference is evaluated.
         */
        @NotNull
        public static <T, R> Function<T, R> from(@NotNull final java.util.function.Function<T, R> function) {
            return function::apply;
        }

        /**
         * Adapts a JDK Predicate; a null argument fails immediately with NullPointerException.
         */
        @NotNull
        public static <T> Predicate<T> from(@NotNull final java.util.function.Predicate<T> predicate) {
            return predicate::test;
        }

        /**
         * Takes java.lang.Runnable explicitly because the simple name Runnable here means
         * NoException.Runnable. A null argument fails immediately with NullPointerException.
         */
        @NotNull
        public static Runnable from(@NotNull final java.lang.Runnable runnable) {
            return runnable::run;
        }

        /**
         * Adapts a JDK Supplier; a null argument fails immediately with NullPointerException.
         */
        @NotNull
        public static <T> Supplier<T> from(@NotNull final java.util.function.Supplier<T> supplier) {
            return supplier::get;
        }

        /**
         * @param <T> The first argument of the consumer
         * @param <U> The second argument of the consumer
         */
        @FunctionalInterface
        public interface BiConsumer<T, U> extends Specific.BiConsumer<T, U, RuntimeException, RuntimeException, RuntimeException, RuntimeException, RuntimeException>, java.util.function.BiConsumer<T, U> {
        }

        /**
         * @param <T> The first argument of the function
         * @param <U> The second argument of the function
         * @param <R> The return type of the function
         */
        @FunctionalInterface
        public interface BiFunction<T, U, R> extends Specific.BiFunction<T, U, R, RuntimeException, RuntimeException, RuntimeException, RuntimeException, RuntimeException>, java.util.function.BiFunction<T, U, R> {
        }

        /**
         * Represents a predicate (boolean-valued function) of two arguments.  This is
         * the two-arity specialization of {@code Predicate}.
         *
         * @param <T> The type of the first argument to the predicate
         * @param <U> The type of the second argument the predicate
         */
        @FunctionalInterface
        public interface BiPredicate<T, U> extends Specific.BiPredicate<T, U, RuntimeException, RuntimeException, RuntimeException, RuntimeException, RuntimeException>, java.util.function.BiPredicate<T, U> {

            /**
             * Both parents supply a default negate() with the same signature, so Java requires
             * this override to settle the clash. Returning NoException.BiPredicate satisfies both
             * return types. The and and or defaults do not clash, because their parameter types
             * differ and they become overloads.
             */
            @Override
            default BiPredicate<T, U> negate() {
                // The negation keeps the NoException type, so it can still be handed to JDK APIs
                // and converted again. An exception from test passes through unchanged.
                return (a, b) -> !test(a, b);
            }
        }

        /**
         * Already a java.util.concurrent.Callable through Specific.Callable. With RuntimeException
         * in every slot, call declares no checked exception when reached through this type.
         */
        @FunctionalInterface
        public interface Callable<T> extends Specific.Callable<T, RuntimeException, RuntimeException, RuntimeException, RuntimeException, RuntimeException> {

        }

        /**
         * accept from both parents merges into one method. The two andThen defaults take different
         * parameter types, so they coexist as overloads.
         */
        @FunctionalInterface
        public interface Consumer<T> extends Specific.Consumer<T, RuntimeException, RuntimeException, RuntimeException, RuntimeException, RuntimeException>, java.util.function.Consumer<T> {
        }

        /**
         * The andThen and compose defaults from both parents take different parameter types, so
         * they coexist as overloads rather than clashing.
         */
        @FunctionalInterface
        public interface Function<T, R> extends Specific.Function<T, R, RuntimeException, RuntimeException, RuntimeException, RuntimeException, RuntimeException>, java.util.function.Function<T, R> {
        }

        /**
         * Inherits both Specific.Predicate and java.util.function.Predicate, which each declare
         * negate() with the same signature; the override below is required for this interface to
         * compile.
         */
        @FunctionalInterface
        public interface Predicate<T> extends Specific.Predicate<T, RuntimeException, RuntimeException, RuntimeException, RuntimeException, RuntimeException>, java.util.function.Predicate<T> {

            /**
             * Covariant return satisfies both parents' negate signatures.
             */
            @Override
            default Predicate<T> negate() {
                // Only a normal result is inverted; an exception from test propagates as is.
                return (t) -> !test(t);
            }
        }

        /**
         * run here throws only RuntimeException, which matches java.lang.Runnable.run declaring
         * nothing, so one method satisfies both parents.
         */
        @FunctionalInterface
        public interface Runnable extends Specific.Runnable<RuntimeException, RuntimeException, RuntimeException, RuntimeException, RuntimeException>, java.lang.Runnable {

        }

        /**
         * get throws only RuntimeException, so the single get satisfies
         * java.util.function.Supplier as well.
         */
        @FunctionalInterface
        public interface Supplier<T> extends Specific.Supplier<T, RuntimeException, RuntimeException, RuntimeException, RuntimeException, RuntimeException>, java.util.function.Supplier<T> {
        }

        /**
         * @param <T> The first argument of the consumer
         * @param <U> The second argument of the consumer
         * @param <V> The third argument of the consumer
         */
        @FunctionalInterface
        public interface TriConsumer<T, U, V> extends Specific.TriConsumer<T, U, V, RuntimeException, RuntimeException, RuntimeException, RuntimeException, RuntimeException> {
        }

        /**
         * @param <T> The first argument of the function
         * @param <U> The second argument of the function
         * @param <V> The third argument of the function
         * @param <R> The return type of the function
         */
        @FunctionalInterface
        public interface TriFunction<T, U, V, R> extends Specific.TriFunction<T, U, V, R, RuntimeException, RuntimeException, RuntimeException, RuntimeException, RuntimeException> {
        }

        /**
         * Represents a predicate (boolean-valued function) of three arguments.
         *
         * @param <T> The type of the first argument to the predicate
         * @param <U> The type of the second argument the predicate
         * @param <V> the type of third argument to the predicate
         */
        @FunctionalInterface
        public interface TriPredicate<T, U, V> extends Specific.TriPredicate<T, U, V, RuntimeException, RuntimeException, RuntimeException, RuntimeException, RuntimeException> {
        }

    }

    /**
     * Single exception type repeated into all five slots. Its Consumer<E, F> is the handler type
     * that every map method takes: it receives an exception of type E and may throw F. Example: a
     * OneException.Consumer<IOException, UncheckedIOException> written as e -> { throw new
     * UncheckedIOException(e); } turns the checked exception into an unchecked one.
     */
    public static final class OneException {

        /**
         * Namespace only; never instantiated.
         */
        private OneException() {
        }

        /**
         * @param <T> The first argument of the consumer
         * @param <U> The second argument of the consumer
         */
        @FunctionalInterface
        public interface BiConsumer<T, U, E1 extends Throwable> extends Specific.BiConsumer<T, U, E1, E1, E1, E1, E1> {
        }

        /**
         * @param <T> The first argument of the function
         * @param <U> The second argument of the function
         * @param <R> The return type of the function
         */
        @FunctionalInterface
        public interface BiFunction<T, U, R, E1 extends Throwable> extends Specific.BiFunction<T, U, R, E1, E1, E1, E1, E1> {
        }

        /**
         * Represents a predicate (boolean-valued function) of two arguments.  This is
         * the two-arity specialization of {@code Predicate}.
         *
         * @param <T> The type of the first argument to the predicate
         * @param <U> The type of the second argument the predicate
         */
        @FunctionalInterface
        public interface BiPredicate<T, U, E1 extends Throwable> extends Specific.BiPredicate<T, U, E1, E1, E1, E1, E1> {
        }

        /**
         * E1 is bounded by java.lang.Exception because call overrides
         * java.util.concurrent.Callable.call, which cannot declare Throwable.
         */
        @FunctionalInterface
        public interface Callable<T, E1 extends java.lang.Exception> extends Specific.Callable<T, E1, E1, E1, E1, E1> {

        }

        /**
         * This interface must be implemented by a class that is used where to apply a function that can throw an exception
         *
         * @param <T> The functional interface accepted argument
         */
        @FunctionalInterface
        public interface Consumer<T, E1 extends Throwable> extends Specific.Consumer<T, E1, E1, E1, E1, E1> {
        }

        /**
         * One exception type, E1, in every slot.
         */
        @FunctionalInterface
        public interface Function<T, R, E1 extends Throwable> extends Specific.Function<T, R, E1, E1, E1, E1, E1> {
        }

        /**
         * One exception type, E1, in every slot.
         */
        @FunctionalInterface
        public interface Predicate<T, E1 extends Throwable> extends Specific.Predicate<T, E1, E1, E1, E1, E1> {
        }

        /**
         * run declares only E1.
         */
        @FunctionalInterface
        public interface Runnable<E1 extends Throwable> extends Specific.Runnable<E1, E1, E1, E1, E1> {

        }

        /**
         * get declares only E1.
         */
        @FunctionalInterface
        public interface Supplier<T, E1 extends Throwable> extends Specific.Supplier<T, E1, E1, E1, E1, E1> {
        }

        /**
         * @param <T> The first argument of the consumer
         * @param <U> The second argument of the consumer
         * @param <V> The third argument of the consumer
         */
        @FunctionalInterface
        public interface TriConsumer<T, U, V, E1 extends Throwable> extends Specific.TriConsumer<T, U, V, E1, E1, E1, E1, E1> {
        }

        /**
         * @param <T> The first argument of the function
         * @param <U> The second argument of the function
         * @param <V> The third argument of the function
         * @param <R> The return type of the function
         */
        @FunctionalInterface
        public interface TriFunction<T, U, V, R, E1 extends Throwable> extends Specific.TriFunction<T, U, V, R, E1, E1, E1, E1, E1> {
        }

        /**
         * Represents a predicate (boolean-valued function) of three arguments.
         *
         * @param <T> The type of the first argument to the predicate
         * @param <U> The type of the second argument the predicate
         * @param <V> the type of third argument to the predicate
         */
        @FunctionalInterface
        public interface TriPredicate<T, U, V, E1 extends Throwable> extends Specific.TriPredicate<T, U, V, E1, E1, E1, E1, E1> {
        }
    }

    /**
     * Base interfaces with five exception slots, E1 to E5, which every other family narrows. Their
     * default methods build wrappers: map dispatches each failure to a per-type handler, the
     * toXxxExceptions methods give every failure to one handler, and wrap converts to the JDK
     * type, alongside JDK-style composition. Inside Specific, simple names such as Consumer and
     * Function mean Specific's own interfaces, not the JDK ones.
     */
    public static final class Specific {

        /**
         * Namespace only; never instantiated.
         */
        private Specific() {
        }

        /**
         * Two-argument consumer that may throw up to five declared exception types.
         */
        @SuppressWarnings("ProhibitedExceptionDeclared")
        @FunctionalInterface
        public interface BiConsumer<T, U, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable, E5 extends Throwable> {

            /**
             * Performs this operation on the given arguments.
             *
             * @param t the first input argument
             * @param u the second input argument
             */
            void accept(T t, U u) throws E1, E2, E3, E4, E5;

            /**
             * Returns a composed {@code BiConsumer} that performs, in sequence, this
             * operation followed by the {@code after} operation. If performing either
             * operation throws an exception, it is relayed to the caller of the
             * composed operation.  If performing this operation throws an exception,
             * the {@code after} operation will not be performed.
             *
             * @param after the operation to perform after this operation
             * @return a composed {@code BiConsumer} that performs in sequence this
             * operation followed by the {@code after} operation
             * @throws NullPointerException if {@code after} is null
             */
            @NotNull
            default BiConsumer<T, U, E1, E2, E3, E4, E5> andThen(BiConsumer<? super T, ? super U, ? extends E1, ? extends E2, ? extends E3, ? extends E4, ? extends E5> after) {
                // Checked eagerly, so a null after fails when composing, not on the first call of
                // the composed consumer.
                Objects.requireNonNull(after);
                return (l, r) -> {
                    accept(l, r);
                    after.accept(l, r);
                };
            }

            /**
             * Any Throwable from accept goes to the first non-null handler whose declared input
             * type matches the thrown class (see mapThrowable). Handler i turns an Ei into an Fi.
             * A handler is expected to throw; if it returns normally, the failure is swallowed and
             * the call completes as if accept had succeeded. A throwable that no handler matches
             * is rethrown if unchecked, or wrapped in UndeclaredThrowableException if checked.
             */
            @SuppressWarnings("ProhibitedExceptionThrown")
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> BiConsumer<T, U, F1, F2, F3, F4, F5>
            map(@Nullable final OneException.Consumer<E1, F1> e1Consumer, @Nullable final OneException.Consumer<E2, F2> e2Consumer, @Nullable final OneException.Consumer<E3, F3> e3Consumer, @Nullable final OneException.Consumer<E4, F4> e4Consumer, @Nullable final OneException.Consumer<E5, F5> e5Consumer) {
                return (t, u) -> {
                    try {
                        accept(t, u);
                    } catch (final Throwable th) {
                        //noinspection ProhibitedExceptionThrown
                        mapThrowable(e1Consumer,e2Consumer,e3Consumer,e4Consumer,e5Consumer, th);
                    }
                };
            }

            /**
             * Every Throwable, Errors and RuntimeExceptions included, goes to throwableConsumer.
             * Whatever it throws (F1 to F5) propagates; if it returns, the failure is dropped and
             * the call ends normally.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> BiConsumer<T, U, F1, F2, F3, F4, F5>
            toFiveExceptions(@NotNull final Consumer<Throwable, F1, F2, F3, F4, F5> throwableConsumer) {
                return (t, u) -> {
                    try {
                        accept(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Like toFiveExceptions, but the result is typed with four exception slots. The
             * handler sees every Throwable, and returning from it swallows the failure.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable> FourExceptions.BiConsumer<T, U, F1, F2, F3, F4>
            toFourExceptions(@NotNull final FourExceptions.Consumer<Throwable, F1, F2, F3, F4> throwableConsumer) {
                return (t, u) -> {
                    try {
                        accept(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * The handler may throw only unchecked exceptions, so the result is also a
             * java.util.function.BiConsumer. A handler that only logs makes every failure silent.
             */
            @NotNull
            default NoException.BiConsumer<T, U> toNoException(@NotNull final NoException.Consumer<Throwable> throwableConsumer) {
                return (t, u) -> {
                    try {
                        accept(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Collapses all failures into the single type F1 thrown by the handler. Unchecked
             * failures also reach the handler rather than passing straight through.
             */
            @NotNull
            default <F1 extends Throwable> OneException.BiConsumer<T, U, F1>
            toOneException(@NotNull final OneException.Consumer<Throwable, F1> throwableConsumer) {
                return (t, u) -> {
                    try {
                        accept(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Three-slot result; the handler receives every Throwable and decides which of F1 to
             * F3 to throw.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable> ThreeExceptions.BiConsumer<T, U, F1, F2, F3>
            toThreeExceptions(@NotNull final ThreeExceptions.Consumer<Throwable, F1, F2, F3> throwableConsumer) {
                return (t, u) -> {
                    try {
                        accept(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Two-slot result; the handler receives every Throwable and decides between F1 and F2.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable> TwoExceptions.BiConsumer<T, U, F1, F2>
            toTwoExceptions(@NotNull final TwoExceptions.Consumer<Throwable, F1, F2> throwableConsumer) {
                return (t, u) -> {
                    try {
                        accept(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Errors and RuntimeExceptions pass through unchanged; any other Throwable becomes the
             * cause of an IllegalStateException. The multi-catch must come first: Java rejects a
             * subclass catch placed after a catch of Throwable as unreachable.
             */
            @NotNull
            default java.util.function.BiConsumer<T, U> wrap() {
                //noinspection ProhibitedExceptionThrown
                return (t, u) -> {
                    try {
                        accept(t, u);
                    } catch (final Error | RuntimeException re) {
                        // Rethrown as is, so unchecked failures keep their concrete type and are
                        // not wrapped twice.
                        throw re;
                    } catch (final Throwable th) {
                        // The original throwable is kept as the cause for callers that unwrap it.
                        throw new IllegalStateException(th);
                    }
                };
            }
        }

        /**
         * Two-argument function that may throw up to five declared exception types.
         */
        @SuppressWarnings("ProhibitedExceptionDeclared")
        @FunctionalInterface
        public interface BiFunction<T, U, R, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable, E5 extends Throwable> {

            /**
             * Returns a composed function that first applies this function to
             * its input, and then applies the {@code after} function to the result.
             * If evaluation of either function throws an exception, it is relayed to
             * the caller of the composed function.
             *
             * @param <V>   the type of output of the {@code after} function, and of the
             *              composed function
             * @param after the function to apply after this function is applied
             * @return a composed function that first applies this function and then
             * applies the {@code after} function
             * @throws NullPointerException if after is null
             */
            default <V> BiFunction<T, U, V, E1, E2, E3, E4, E5> andThen(Function<? super R, ? extends V, ? extends E1, ? extends E2, ? extends E3, ? extends E4, ? extends E5> after) {
                // Checked eagerly, so a null after fails when composing, not on first use.
                Objects.requireNonNull(after);
                // after receives whatever apply returned, null included; if apply throws, after is
                // never called.
                return (t, u) -> after.apply(apply(t, u));
            }

            /**
             * Applies this function to the given arguments.
             *
             * @param t the first function argument
             * @param u the second function argument
             * @return the function result
             */
            R apply(T t, U u) throws E1, E2, E3, E4, E5;

            /**
             * Same handler dispatch as BiConsumer.map. When the matching handler returns instead
             * of throwing, the wrapped function returns null.
             */
            @SuppressWarnings("ProhibitedExceptionThrown")
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> BiFunction<T, U, R, F1, F2, F3, F4, F5>
            map(@Nullable final OneException.Consumer<E1, F1> e1Consumer, @Nullable final OneException.Consumer<E2, F2> e2Consumer, @Nullable final OneException.Consumer<E3, F3> e3Consumer, @Nullable final OneException.Consumer<E4, F4> e4Consumer, @Nullable final OneException.Consumer<E5, F5> e5Consumer) {
                return (t, u) -> {
                    try {
                        return apply(t, u);
                    } catch (final Throwable th) {
                        //noinspection ProhibitedExceptionThrown
                        mapThrowable(e1Consumer, e2Consumer, e3Consumer, e4Consumer, e5Consumer, th);
                        // Reached only when the matching handler returned without throwing, so
                        // callers must tolerate a null result.
                        return null;
                    }
                };
            }

            /**
             * Every Throwable goes to throwableConsumer; if it returns normally, the result is
             * null.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> BiFunction<T, U, R, F1, F2, F3, F4, F5>
            toFiveExceptions(@NotNull final Consumer<Throwable, F1, F2, F3, F4, F5> throwableConsumer) {
                return (t, u) -> {
                    try {
                        return apply(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        // Placeholder result after a handled failure; callers cannot tell it from
                        // a genuine null result.
                        return null;
                    }
                };
            }

            /**
             * Four-slot result. A handler that returns normally makes the call yield null.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable> FourExceptions.BiFunction<T, U, R, F1, F2, F3, F4>
            toFourExceptions(@NotNull final FourExceptions.Consumer<Throwable, F1, F2, F3, F4> throwableConsumer) {
                return (t, u) -> {
                    try {
                        return apply(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * The result is also a java.util.function.BiFunction. A handler that does not throw
             * turns every failure into a null result.
             */
            @NotNull
            default NoException.BiFunction<T, U, R> toNoException(@NotNull final NoException.Consumer<Throwable> throwableConsumer) {
                return (t, u) -> {
                    try {
                        return apply(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * All failures funnel into F1, or into a null result if the handler returns.
             */
            @NotNull
            default <F1 extends Throwable> OneException.BiFunction<T, U, R, F1>
            toOneException(@NotNull final OneException.Consumer<Throwable, F1> throwableConsumer) {
                return (t, u) -> {
                    try {
                        return apply(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Three-slot result; a handler that returns normally gives null.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable>
            ThreeExceptions.BiFunction<T, U, R, F1, F2, F3>
            toThreeExceptions(@NotNull final ThreeExceptions.Consumer<Throwable, F1, F2, F3> throwableConsumer) {
                return (t, u) -> {
                    try {
                        return apply(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Two-slot result; a handler that returns normally gives null.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable>
            TwoExceptions.BiFunction<T, U, R, F1, F2>
            toTwoExceptions(@NotNull final TwoExceptions.Consumer<Throwable, F1, F2> throwableConsumer) {
                return (t, u) -> {
                    try {
                        return apply(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Errors and RuntimeExceptions pass through unchanged; a checked Throwable becomes the
             * cause of an IllegalStateException, so the JDK BiFunction never declares it.
             */
            default java.util.function.BiFunction<T, U, R> wrap() {
                //noinspection ProhibitedExceptionThrown
                return (t, u) -> {
                    try {
                        return apply(t, u);
                    } catch (final Error | RuntimeException re) {
                        throw re;
                    } catch (final Throwable th) {
                        throw new IllegalStateException(th);
                    }
                };
            }
        }

        /**
         * Two-argument predicate that may throw up to five declared exception types.
         */
        @SuppressWarnings("ProhibitedExceptionDeclared")
        @FunctionalInterface
        public interface BiPredicate<T, U, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable, E5 extends Throwable> {

            /**
             * Returns a composed predicate that represents a short-circuiting logical
             * AND of this predicate and another.  When evaluating the composed
             * predicate, if this predicate is {@code false}, then the {@code other}
             * predicate is not evaluated.
             *
             * <p>Any exceptions thrown during evaluation of either predicate are relayed
             * to the caller; if evaluation of this predicate throws an exception, the
             * {@code other} predicate will not be evaluated.
             *
             * @param other a predicate that will be logically-ANDed with this
             *              predicate
             * @return a composed predicate that represents the short-circuiting logical
             * AND of this predicate and the {@code other} predicate
             * @throws NullPointerException if other is null
             */
            default BiPredicate<T, U, E1, E2, E3, E4, E5> and(BiPredicate<? super T, ? super U, ? extends E1, ? extends E2, ? extends E3, ? extends E4, ? extends E5> other) {
                // Checked eagerly, so a null other fails when composing.
                Objects.requireNonNull(other);
                return (t, u) -> test(t, u) && other.test(t, u);
            }

            /**
             * Same handler dispatch as BiConsumer.map. A handled failure whose handler returns
             * normally makes the predicate answer false.
             */
            @SuppressWarnings("ProhibitedExceptionThrown")
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> BiPredicate<T, U, F1, F2, F3, F4, F5>
            map(@Nullable final OneException.Consumer<E1, F1> e1Consumer, @Nullable final OneException.Consumer<E2, F2> e2Consumer, @Nullable final OneException.Consumer<E3, F3> e3Consumer, @Nullable final OneException.Consumer<E4, F4> e4Consumer, @Nullable final OneException.Consumer<E5, F5> e5Consumer) {
                return (t, u) -> {
                    try {
                        return test(t, u);
                    } catch (final Throwable th) {
                        //noinspection ProhibitedExceptionThrown
                        mapThrowable(e1Consumer, e2Consumer, e3Consumer, e4Consumer, e5Consumer, th);
                        // A swallowed failure reads as false, the same as a genuine non-match.
                        return false;
                    }
                };
            }

            /**
             * Returns a predicate that represents the logical negation of this
             * predicate.
             *
             * @return a predicate that represents the logical negation of this
             * predicate
             */
            default BiPredicate<T, U, E1, E2, E3, E4, E5> negate() {
                // Only a normal result is inverted; an exception from test propagates unchanged.
                // The negation of a toXxx wrapper that swallowed a failure therefore yields true.
                return (t, u) -> !test(t, u);
            }

            /**
             * Returns a composed predicate that represents a short-circuiting logical
             * OR of this predicate and another. When evaluating the composed
             * predicate, if this predicate is {@code true}, then the {@code other}
             * predicate is not evaluated.
             *
             * <p>Any exceptions thrown during evaluation of either predicate are relayed
             * to the caller; if evaluation of this predicate throws an exception, the
             * {@code other} predicate will not be evaluated.
             *
             * @param other a predicate that will be logically-ORed with this
             *              predicate
             * @return a composed predicate that represents the short-circuiting logical
             * OR of this predicate and the {@code other} predicate
             * @throws NullPointerException if other is null
             */
            default BiPredicate<T, U, E1, E2, E3, E4, E5> or(BiPredicate<? super T, ? super U, ? extends E1, ? extends E2, ? extends E3, ? extends E4, ? extends E5> other) {
                // Checked eagerly, so a null other fails when composing.
                Objects.requireNonNull(other);
                return (t, u) -> test(t, u) || other.test(t, u);
            }

            /**
             * Evaluates this predicate on the given arguments.
             *
             * @param t the first input argument
             * @param u the second input argument
             * @return {@code true} if the input arguments match the predicate,
             * otherwise {@code false}
             */
            boolean test(T t, U u) throws E1, E2, E3, E4, E5;

            /**
             * Every Throwable goes to throwableConsumer; if it returns normally, the predicate
             * answers false.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> BiPredicate<T, U, F1, F2, F3, F4, F5>
            toFiveExceptions(@NotNull final Consumer<Throwable, F1, F2, F3, F4, F5> throwableConsumer) {
                return (t, u) -> {
                    try {
                        return test(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * Four-slot result; a handler that returns normally makes the answer false.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable> FourExceptions.BiPredicate<T, U, F1, F2, F3, F4>
            toFourExceptions(@NotNull final FourExceptions.Consumer<Throwable, F1, F2, F3, F4> throwableConsumer) {
                return (t, u) -> {
                    try {
                        return test(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * The result is also a java.util.function.BiPredicate. A non-throwing handler turns
             * every failure into false.
             */
            @NotNull
            default NoException.BiPredicate<T, U> toNoException(@NotNull final NoException.Consumer<Throwable> throwableConsumer) {
                return (t, u) -> {
                    try {
                        return test(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * All failures funnel into F1, or into false if the handler returns.
             */
            @NotNull
            default <F1 extends Throwable> OneException.BiPredicate<T, U, F1>
            toOneException(@NotNull final OneException.Consumer<Throwable, F1> throwableConsumer) {
                return (t, u) -> {
                    try {
                        return test(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * Three-slot result; a handler that returns normally gives false.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable>
            ThreeExceptions.BiPredicate<T, U, F1, F2, F3>
            toThreeExceptions(@NotNull final ThreeExceptions.Consumer<Throwable, F1, F2, F3> throwableConsumer) {
                return (t, u) -> {
                    try {
                        return test(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * Two-slot result; a handler that returns normally gives false.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable>
            TwoExceptions.BiPredicate<T, U, F1, F2>
            toTwoExceptions(@NotNull final TwoExceptions.Consumer<Throwable, F1, F2> throwableConsumer) {
                return (t, u) -> {
                    try {
                        return test(t, u);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * Unchecked failures pass through unchanged; checked ones become the cause of an
             * IllegalStateException.
             */
            default java.util.function.BiPredicate<T, U> wrap() {
                //noinspection ProhibitedExceptionThrown
                return (t, u) -> {
                    try {
                        return test(t, u);
                    } catch (final Error | RuntimeException re) {
                        throw re;
                    } catch (final Throwable th) {
                        throw new IllegalStateException(th);
                    }
                };
            }
        }

        /**
         * All five slots are bounded by java.lang.Exception, since the interface extends
         * java.util.concurrent.Callable and overrides its call.
         */
        @SuppressWarnings("ProhibitedExceptionDeclared")
        @FunctionalInterface
        public interface Callable<V, E1 extends java.lang.Exception, E2 extends java.lang.Exception, E3 extends java.lang.Exception, E4 extends java.lang.Exception, E5 extends java.lang.Exception> extends java.util.concurrent.Callable<V> {

            /**
             * The override narrows Callable.call's throws Exception to E1 to E5, which is legal
             * only because each Ei extends Exception. Callers holding the plain
             * java.util.concurrent.Callable type still see throws Exception.
             */
            @Override
            V call() throws E1, E2, E3, E4, E5;

            /**
             * Handler dispatch as in BiConsumer.map, with the target types also bounded by
             * Exception to stay compatible with Callable.call. A handled failure whose handler
             * returns yields null.
             */
            @SuppressWarnings("ProhibitedExceptionThrown")
            @NotNull
            default<F1 extends java.lang.Exception, F2 extends java.lang.Exception, F3 extends java.lang.Exception, F4 extends java.lang.Exception, F5 extends java.lang.Exception>
            Callable<V, F1, F2, F3, F4, F5>
            map(@Nullable final OneException.Consumer<E1, F1> e1Consumer, @Nullable final OneException.Consumer<E2, F2> e2Consumer, @Nullable final OneException.Consumer<E3, F3> e3Consumer, @Nullable final OneException.Consumer<E4, F4> e4Consumer, @Nullable final OneException.Consumer<E5, F5> e5Consumer) {
                return () -> {
                    try {
                        return call();
                    } catch (final Throwable th) {
                        //noinspection ProhibitedExceptionThrown
                        mapThrowable(e1Consumer, e2Consumer, e3Consumer, e4Consumer, e5Consumer, th);
                        // Reached only when the matching handler returned without throwing; the
                        // caller gets null.
                        return null;
                    }
                };
            }

            /**
             * Every Throwable, Errors included, goes to the handler; if it returns, call yields
             * null.
             */
            @NotNull
            default<F1 extends java.lang.Exception, F2 extends java.lang.Exception, F3 extends java.lang.Exception, F4 extends java.lang.Exception, F5 extends java.lang.Exception>
            Callable<V, F1, F2, F3, F4, F5>
            toFiveExceptions(@NotNull final Consumer<Throwable, F1, F2, F3, F4, F5> throwableConsumer) {
                return () -> {
                    try {
                        return call();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Four-slot result; a handler that returns normally makes call yield null.
             */
            @NotNull
            default <F1 extends java.lang.Exception, F2 extends java.lang.Exception, F3 extends java.lang.Exception, F4 extends java.lang.Exception>
            FourExceptions.Callable<V, F1, F2, F3, F4>
            toFourExceptions(@NotNull final FourExceptions.Consumer<Throwable, F1, F2, F3, F4> throwableConsumer) {
                return () -> {
                    try {
                        return call();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Through this type call declares no checked exception, but through
             * java.util.concurrent.Callable it still formally declares Exception. A non-throwing
             * handler gives null.
             */
            @NotNull
            default NoException.Callable<V> toNoException(@NotNull final NoException.Consumer<Throwable> throwableConsumer) {
                return () -> {
                    try {
                        return call();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * All failures funnel into F1, or into a null result if the handler returns.
             */
            @NotNull
            default <F1 extends java.lang.Exception>
            OneException.Callable<V, F1>
            toOneException(@NotNull final OneException.Consumer<Throwable, F1> throwableConsumer) {
                return () -> {
                    try {
                        return call();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Three-slot result; a handler that returns normally gives null.
             */
            @NotNull
            default <F1 extends java.lang.Exception, F2 extends java.lang.Exception, F3 extends java.lang.Exception>
            ThreeExceptions.Callable<V, F1, F2, F3>
            toThreeExceptions(@NotNull final ThreeExceptions.Consumer<Throwable, F1, F2, F3> throwableConsumer) {
                return () -> {
                    try {
                        return call();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Two-slot result; a handler that returns normally gives null.
             */
            @NotNull
            default <F1 extends java.lang.Exception, F2 extends java.lang.Exception>
            TwoExceptions.Callable<V, F1, F2>
            toTwoExceptions(@NotNull final TwoExceptions.Consumer<Throwable, F1, F2> throwableConsumer) {
                return () -> {
                    try {
                        return call();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }
        }

        /**
         * This interface must be implemented by a class that is used where to apply a function that can throw an exception
         *
         * @param <T> The functional interface accepted argument
         */
        @SuppressWarnings("ProhibitedExceptionDeclared")
        @FunctionalInterface
        public interface Consumer<T, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable, E5 extends Throwable> {

            /**
             * Returns a composed {@code Consumer} that performs, in sequence, this
             * operation followed by the {@code after} operation. If evaluation of either
             * operation throws an exception, it is relayed to the caller of the
             * composed operation.  If evaluation of this operation throws an exception,
             * the {@code after} operation will not be evaluated.
             *
             * @param after the operation to perform after this operation
             * @return a composed {@code Consumer} that performs in sequence this
             * operation followed by the {@code after} operation
             * @throws NullPointerException if {@code after} is null
             */
            default Consumer<T, E1, E2, E3, E4, E5> andThen(Consumer<? super T, ? extends E1, ? extends E2, ? extends E3, ? extends E4, ? extends E5> after) {
                // Checked eagerly, so a null after fails when composing, not on first use.
                Objects.requireNonNull(after);
                return (T t) -> {
                    accept(t);
                    after.accept(t);
                };
            }

            /**
             * Performs this operation on the given argument.
             *
             * @param t the input argument
             */
            void accept(T t) throws E1, E2, E3, E4, E5;

            /**
             * Handler dispatch as in BiConsumer.map. A handler that returns normally swallows the
             * failure, and accept then completes as if it had succeeded.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> Consumer<T, F1, F2, F3, F4, F5>
            map(@Nullable final OneException.Consumer<E1, F1> e1Consumer, @Nullable final OneException.Consumer<E2, F2> e2Consumer, @Nullable final OneException.Consumer<E3, F3> e3Consumer, @Nullable final OneException.Consumer<E4, F4> e4Consumer, @Nullable final OneException.Consumer<E5, F5> e5Consumer) {
                return (T t) -> {
                    try {
                        accept(t);
                    } catch (final Throwable th) {
                        mapThrowable(e1Consumer, e2Consumer, e3Consumer, e4Consumer, e5Consumer, th);
                    }
                };
            }

            /**
             * Every Throwable goes to throwableConsumer; returning from it swallows the failure.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> Consumer<T, F1, F2, F3, F4, F5>
            toFiveExceptions(@NotNull final Consumer<Throwable, F1, F2, F3, F4, F5> throwableConsumer) {
                return (T t) -> {
                    try {
                        accept(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Four-slot result; the handler sees every Throwable.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable> FourExceptions.Consumer<T, F1, F2, F3, F4>
            toFourExceptions(@NotNull final FourExceptions.Consumer<Throwable, F1, F2, F3, F4> throwableConsumer) {
                return (T t) -> {
                    try {
                        accept(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * The result is also a java.util.function.Consumer, so it can be passed to
             * forEach-style APIs. A handler that does not throw makes failures silent.
             */
            @NotNull
            default NoException.Consumer<T> toNoException(@NotNull final NoException.Consumer<Throwable> throwableConsumer) {
                return (T t) -> {
                    try {
                        accept(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * All failures funnel into the single type F1 thrown by the handler.
             */
            @NotNull
            default <F1 extends Throwable>
            OneException.Consumer<T, F1>
            toOneException(@NotNull final OneException.Consumer<Throwable, F1> throwableConsumer) {
                return (T t) -> {
                    try {
                        accept(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Three-slot result; the handler decides which of F1 to F3 to throw.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable>
            ThreeExceptions.Consumer<T, F1, F2, F3>
            toThreeExceptions(@NotNull final ThreeExceptions.Consumer<Throwable, F1, F2, F3> throwableConsumer) {
                return (T t) -> {
                    try {
                        accept(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Two-slot result; the handler decides between F1 and F2.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable>
            TwoExceptions.Consumer<T, F1, F2>
            toTwoExceptions(@NotNull final TwoExceptions.Consumer<Throwable, F1, F2> throwableConsumer) {
                return (T t) -> {
                    try {
                        accept(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Errors and RuntimeExceptions pass through unchanged; a checked Throwable becomes the
             * cause of an IllegalStateException.
             */
            default java.util.function.Consumer<T> wrap() {
                //noinspection ProhibitedExceptionThrown
                return (T t) -> {
                    try {
                        accept(t);
                    } catch (final Error | RuntimeException re) {
                        throw re;
                    } catch (final Throwable th) {
                        throw new IllegalStateException(th);
                    }
                };
            }
        }

        /**
         * One-argument function that may throw up to five declared exception types.
         */
        @SuppressWarnings("ProhibitedExceptionDeclared")
        @FunctionalInterface
        public interface Function<T, R, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable, E5 extends Throwable> {

            /**
             * Returns a composed function that first applies this function to
             * its input, and then applies the {@code after} function to the result.
             * If evaluation of either function throws an exception, it is relayed to
             * the caller of the composed function.
             *
             * @param <V>   the type of output of the {@code after} function, and of the
             *              composed function
             * @param after the function to apply after this function is applied
             * @return a composed function that first applies this function and then
             * applies the {@code after} function
             * @throws NullPointerException if after is null
             */
            default <V> Function<T, V, E1, E2, E3, E4, E5> andThen(Function<? super R, ? extends V, ? extends E1, ? extends E2, ? extends E3, ? extends E4, ? extends E5> after) {
                // Checked eagerly, so a null after fails when composing.
                Objects.requireNonNull(after);
                // after receives whatever apply returned, null included.
                return (T t) -> after.apply(apply(t));
            }

            /**
             * Applies this function to the given argument.
             *
             * @param t the function argument
             * @return the function result
             */
            R apply(T t) throws E1, E2, E3, E4, E5;

            /**
             * Returns a composed function that first applies the {@code before}
             * function to its input, and then applies this function to the result.
             * If evaluation of either function throws an exception, it is relayed to
             * the caller of the composed function.
             *
             * @param <V>    the type of input to the {@code before} function, and to the
             *               composed function
             * @param before the function to apply before this function is applied
             * @return a composed function that first applies the {@code before}
             * function and then applies this function
             * @throws NullPointerException if before is null
             * @see #andThen(Specific.Function)
             */
            default <V> Function<V, R, E1, E2, E3, E4, E5> compose(Function<? super V, ? extends T, ? extends E1, ? extends E2, ? extends E3, ? extends E4, ? extends E5> before) {
                // Checked eagerly, so a null before fails when composing.
                Objects.requireNonNull(before);
                // before runs first; if it throws, this function is never applied.
                return (V v) -> apply(before.apply(v));
            }

            /**
             * Handler dispatch as in BiConsumer.map; a handler that returns normally makes the
             * function return null.
             */
            @SuppressWarnings("ProhibitedExceptionThrown")
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> Function<T, R, F1, F2, F3, F4, F5>
            map(@Nullable final OneException.Consumer<E1, F1> e1Consumer, @Nullable final OneException.Consumer<E2, F2> e2Consumer, @Nullable final OneException.Consumer<E3, F3> e3Consumer, @Nullable final OneException.Consumer<E4, F4> e4Consumer, @Nullable final OneException.Consumer<E5, F5> e5Consumer) {
                return (t) -> {
                    try {
                        return apply(t);
                    } catch (final Throwable th) {
                        //noinspection ProhibitedExceptionThrown
                        mapThrowable(e1Consumer, e2Consumer, e3Consumer, e4Consumer, e5Consumer, th);
                        // Reached only when the matching handler returned without throwing.
                        return null;
                    }
                };
            }

            /**
             * Every Throwable goes to throwableConsumer; if it returns, the result is null.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> Function<T, R, F1, F2, F3, F4, F5>
            toFiveExceptions(@NotNull final Consumer<Throwable, F1, F2, F3, F4, F5> throwableConsumer) {
                return (T t) -> {
                    try {
                        return apply(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Four-slot result; a handler that returns normally gives null.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable> FourExceptions.Function<T, R, F1, F2, F3, F4>
            toFourExceptions(@NotNull final FourExceptions.Consumer<Throwable, F1, F2, F3, F4> throwableConsumer) {
                return (T t) -> {
                    try {
                        return apply(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * The result is also a java.util.function.Function, usable in stream map calls. A
             * handler that does not throw turns a failure into a null element.
             */
            @NotNull
            default NoException.Function<T, R> toNoException(@NotNull final NoException.Consumer<Throwable> throwableConsumer) {
                return (T t) -> {
                    try {
                        return apply(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * All failures funnel into F1, or into null if the handler returns.
             */
            @NotNull
            default <F1 extends Throwable>
            OneException.Function<T, R, F1>
            toOneException(@NotNull final OneException.Consumer<Throwable, F1> throwableConsumer) {
                return (T t) -> {
                    try {
                        return apply(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Three-slot result; a handler that returns normally gives null.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable>
            ThreeExceptions.Function<T, R, F1, F2, F3>
            toThreeExceptions(@NotNull final ThreeExceptions.Consumer<Throwable, F1, F2, F3> throwableConsumer) {
                return (T t) -> {
                    try {
                        return apply(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Two-slot result; a handler that returns normally gives null.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable>
            TwoExceptions.Function<T, R, F1, F2>
            toTwoExceptions(@NotNull final TwoExceptions.Consumer<Throwable, F1, F2> throwableConsumer) {
                return (T t) -> {
                    try {
                        return apply(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Unchecked failures pass through unchanged; checked ones become the cause of an
             * IllegalStateException.
             */
            default java.util.function.Function<T, R> wrap() {
                //noinspection ProhibitedExceptionThrown
                return t -> {
                    try {
                        return apply(t);
                    } catch (final Error | RuntimeException re) {
                        throw re;
                    } catch (final Throwable th) {
                        throw new IllegalStateException(th);
                    }
                };
            }
        }

        /**
         * One-argument predicate that may throw up to five declared exception types.
         */
        @SuppressWarnings("ProhibitedExceptionDeclared")
        @FunctionalInterface
        public interface Predicate<T, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable, E5 extends Throwable> {

            /**
             * Returns a composed predicate that represents a short-circuiting logical
             * AND of this predicate and another.  When evaluating the composed
             * predicate, if this predicate is {@code false}, then the {@code other}
             * predicate is not evaluated.
             *
             * <p>Any exceptions thrown during evaluation of either predicate are relayed
             * to the caller; if evaluation of this predicate throws an exception, the
             * {@code other} predicate will not be evaluated.
             *
             * @param other a predicate that will be logically-ANDed with this
             *              predicate
             * @return a composed predicate that represents the short-circuiting logical
             * AND of this predicate and the {@code other} predicate
             * @throws NullPointerException if other is null
             */
            default Predicate<T, E1, E2, E3, E4, E5> and(Predicate<? super T, ? extends E1, ? extends E2, ? extends E3, ? extends E4, ? extends E5> other) {
                // Checked eagerly, so a null other fails when composing.
                Objects.requireNonNull(other);
                return (t) -> test(t) && other.test(t);
            }

            /**
             * Handler dispatch as in BiConsumer.map; a handled failure whose handler returns makes
             * the predicate answer false.
             */
            @SuppressWarnings("ProhibitedExceptionThrown")
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> Predicate<T, F1, F2, F3, F4, F5>
            map(@Nullable final OneException.Consumer<E1, F1> e1Consumer, @Nullable final OneException.Consumer<E2, F2> e2Consumer, @Nullable final OneException.Consumer<E3, F3> e3Consumer, @Nullable final OneException.Consumer<E4, F4> e4Consumer, @Nullable final OneException.Consumer<E5, F5> e5Consumer) {
                return (t) -> {
                    try {
                        return test(t);
                    } catch (final Throwable th) {
                        //noinspection ProhibitedExceptionThrown
                        mapThrowable(e1Consumer, e2Consumer, e3Consumer, e4Consumer, e5Consumer, th);
                        // A swallowed failure reads as false, the same as a genuine non-match.
                        return false;
                    }
                };
            }

            /**
             * Returns a predicate that represents the logical negation of this
             * predicate.
             *
             * @return a predicate that represents the logical negation of this
             * predicate
             */
            default Predicate<T, E1, E2, E3, E4, E5> negate() {
                // Only a normal result is inverted; exceptions from test propagate unchanged.
                return (t) -> !test(t);
            }

            /**
             * Returns a composed predicate that represents a short-circuiting logical
             * OR of this predicate and another. When evaluating the composed
             * predicate, if this predicate is {@code true}, then the {@code other}
             * predicate is not evaluated.
             *
             * <p>Any exceptions thrown during evaluation of either predicate are relayed
             * to the caller; if evaluation of this predicate throws an exception, the
             * {@code other} predicate will not be evaluated.
             *
             * @param other a predicate that will be logically-ORed with this
             *              predicate
             * @return a composed predicate that represents the short-circuiting logical
             * OR of this predicate and the {@code other} predicate
             * @throws NullPointerException if other is null
             */
            default Predicate<T, E1, E2, E3, E4, E5> or(Predicate<? super T, ? extends E1, ? extends E2, ? extends E3, ? extends E4, ? extends E5> other) {
                // Checked eagerly, so a null other fails when composing.
                Objects.requireNonNull(other);
                return (t) -> test(t) || other.test(t);
            }

            /**
             * Evaluates this predicate on the given argument.
             *
             * @param t the input argument
             * @return {@code true} if the input argument matches the predicate,
             * otherwise {@code false}
             */
            boolean test(T t) throws E1, E2, E3, E4, E5;

            /**
             * Every Throwable goes to throwableConsumer; if it returns, the answer is false.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> Predicate<T, F1, F2, F3, F4, F5>
            toFiveExceptions(@NotNull final Consumer<Throwable, F1, F2, F3, F4, F5> throwableConsumer) {
                return (t) -> {
                    try {
                        return test(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * Four-slot result; a handler that returns normally gives false.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable> FourExceptions.Predicate<T, F1, F2, F3, F4>
            toFourExceptions(@NotNull final FourExceptions.Consumer<Throwable, F1, F2, F3, F4> throwableConsumer) {
                return (t) -> {
                    try {
                        return test(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * The result is also a java.util.function.Predicate, usable in stream filter calls. A
             * non-throwing handler makes failing elements count as non-matching.
             */
            @NotNull
            default NoException.Predicate<T> toNoException(@NotNull final NoException.Consumer<Throwable> throwableConsumer) {
                return (t) -> {
                    try {
                        return test(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * All failures funnel into F1, or into false if the handler returns.
             */
            @NotNull
            default <F1 extends Throwable>
            OneException.Predicate<T, F1>
            toOneException(@NotNull final OneException.Consumer<Throwable, F1> throwableConsumer) {
                return (t) -> {
                    try {
                        return test(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * Three-slot result; a handler that returns normally gives false.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable>
            ThreeExceptions.Predicate<T, F1, F2, F3>
            toThreeExceptions(@NotNull final ThreeExceptions.Consumer<Throwable, F1, F2, F3> throwableConsumer) {
                return (t) -> {
                    try {
                        return test(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * Two-slot result; a handler that returns normally gives false.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable>
            TwoExceptions.Predicate<T, F1, F2>
            toTwoExceptions(@NotNull final TwoExceptions.Consumer<Throwable, F1, F2> throwableConsumer) {
                return (t) -> {
                    try {
                        return test(t);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * Unchecked failures pass through unchanged; checked ones become the cause of an
             * IllegalStateException.
             */
            default java.util.function.Predicate<T> wrap() {
                //noinspection ProhibitedExceptionThrown
                return (t) -> {
                    try {
                        return test(t);
                    } catch (final Error | RuntimeException re) {
                        throw re;
                    } catch (final Throwable th) {
                        throw new IllegalStateException(th);
                    }
                };
            }

        }

        /**
         * Action with no arguments and no result that may throw up to five declared exception
         * types.
         */
        @SuppressWarnings("ProhibitedExceptionDeclared")
        @FunctionalInterface
        public interface Runnable<E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable, E5 extends Throwable> {

            /**
             * Handler dispatch as in BiConsumer.map; a handler that returns normally swallows the
             * failure.
             */
            @SuppressWarnings("ProhibitedExceptionThrown")
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> Runnable<F1, F2, F3, F4, F5>
            map(@Nullable final OneException.Consumer<E1, F1> e1Consumer, @Nullable final OneException.Consumer<E2, F2> e2Consumer, @Nullable final OneException.Consumer<E3, F3> e3Consumer, @Nullable final OneException.Consumer<E4, F4> e4Consumer, @Nullable final OneException.Consumer<E5, F5> e5Consumer) {
                return () -> {
                    try {
                        run();
                    } catch (final Throwable th) {
                        mapThrowable(e1Consumer, e2Consumer, e3Consumer, e4Consumer, e5Consumer, th);
                    }
                };
            }

            /**
             * Runs this operation.
             */
            void run() throws E1, E2, E3, E4, E5;

            /**
             * Every Throwable goes to throwableConsumer; returning from it swallows the failure.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> Runnable<F1, F2, F3, F4, F5>
            toFiveExceptions(@NotNull final Consumer<Throwable, F1, F2, F3, F4, F5> throwableConsumer) {
                return () -> {
                    try {
                        run();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Four-slot result; the handler sees every Throwable.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable> FourExceptions.Runnable<F1, F2, F3, F4>
            toFourExceptions(@NotNull final FourExceptions.Consumer<Throwable, F1, F2, F3, F4> throwableConsumer) {
                return () -> {
                    try {
                        run();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * The result is also a java.lang.Runnable, so it can go to executors and threads. A
             * handler that does not throw makes failures silent.
             */
            @NotNull
            default NoException.Runnable toNoException(@NotNull final NoException.Consumer<Throwable> throwableConsumer) {
                return () -> {
                    try {
                        run();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * All failures funnel into the single type F1 thrown by the handler.
             */
            @NotNull
            default <F1 extends Throwable>
            OneException.Runnable<F1>
            toOneException(@NotNull final OneException.Consumer<Throwable, F1> throwableConsumer) {
                return () -> {
                    try {
                        run();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Three-slot result; the handler decides which of F1 to F3 to throw.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable>
            ThreeExceptions.Runnable<F1, F2, F3>
            toThreeExceptions(@NotNull final ThreeExceptions.Consumer<Throwable, F1, F2, F3> throwableConsumer) {
                return () -> {
                    try {
                        run();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Two-slot result; the handler decides between F1 and F2.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable>
            TwoExceptions.Runnable<F1, F2>
            toTwoExceptions(@NotNull final TwoExceptions.Consumer<Throwable, F1, F2> throwableConsumer) {
                return () -> {
                    try {
                        run();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Errors and RuntimeExceptions pass through unchanged; a checked Throwable becomes the
             * cause of an IllegalStateException.
             */
            default java.lang.Runnable wrap() {
                //noinspection ProhibitedExceptionThrown
                return () -> {
                    try {
                        run();
                    } catch (final Error | RuntimeException re) {
                        throw re;
                    } catch (final Throwable th) {
                        throw new IllegalStateException(th);
                    }
                };
            }
        }

        /**
         * Supplier that may throw up to five declared exception types.
         */
        @SuppressWarnings("ProhibitedExceptionDeclared")
        @FunctionalInterface
        public interface Supplier<T, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable, E5 extends Throwable> {

            /**
             * Gets a result.
             *
             * @return a result
             */
            T get() throws E1, E2, E3, E4, E5;

            /**
             * Handler dispatch as in BiConsumer.map; a handler that returns normally makes get
             * return null.
             */
            @SuppressWarnings("ProhibitedExceptionThrown")
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> Supplier<T, F1, F2, F3, F4, F5>
            map(@Nullable final OneException.Consumer<E1, F1> e1Consumer, @Nullable final OneException.Consumer<E2, F2> e2Consumer, @Nullable final OneException.Consumer<E3, F3> e3Consumer, @Nullable final OneException.Consumer<E4, F4> e4Consumer, @Nullable final OneException.Consumer<E5, F5> e5Consumer) {
                return () -> {
                    try {
                        return get();
                    } catch (final Throwable th) {
                        //noinspection ProhibitedExceptionThrown
                        mapThrowable(e1Consumer, e2Consumer, e3Consumer, e4Consumer, e5Consumer, th);
                        // Reached only when the matching handler returned without throwing.
                        return null;
                    }
                };
            }

            /**
             * Every Throwable goes to throwableConsumer; if it returns, the result is null.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> Supplier<T, F1, F2, F3, F4, F5>
            toFiveExceptions(@NotNull final Consumer<Throwable, F1, F2, F3, F4, F5> throwableConsumer) {
                return () -> {
                    try {
                        return get();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Four-slot result; a handler that returns normally gives null.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable> FourExceptions.Supplier<T, F1, F2, F3, F4>
            toFourExceptions(@NotNull final FourExceptions.Consumer<Throwable, F1, F2, F3, F4> throwableConsumer) {
                return () -> {
                    try {
                        return get();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * The result is also a java.util.function.Supplier. A handler that does not throw
             * turns a failure into null.
             */
            @NotNull
            default NoException.Supplier<T> toNoException(@NotNull final NoException.Consumer<Throwable> throwableConsumer) {
                return () -> {
                    try {
                        return get();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * All failures funnel into F1, or into null if the handler returns.
             */
            @NotNull
            default <F1 extends Throwable> OneException.Supplier<T, F1>
            toOneException(@NotNull final OneException.Consumer<Throwable, F1> throwableConsumer) {
                return () -> {
                    try {
                        return get();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Three-slot result; a handler that returns normally gives null.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable>
            ThreeExceptions.Supplier<T, F1, F2, F3>
            toThreeExceptions(@NotNull final ThreeExceptions.Consumer<Throwable, F1, F2, F3> throwableConsumer) {
                return () -> {
                    try {
                        return get();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Two-slot result; a handler that returns normally gives null.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable>
            TwoExceptions.Supplier<T, F1, F2>
            toTwoExceptions(@NotNull final TwoExceptions.Consumer<Throwable, F1, F2> throwableConsumer) {
                return () -> {
                    try {
                        return get();
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Unchecked failures pass through unchanged; checked ones become the cause of an
             * IllegalStateException.
             */
            default java.util.function.Supplier<T> wrap() {
                //noinspection ProhibitedExceptionThrown
                return () -> {
                    try {
                        return get();
                    } catch (final Error | RuntimeException re) {
                        throw re;
                    } catch (final Throwable th) {
                        throw new IllegalStateException(th);
                    }
                };
            }
        }

        /**
         * @param <T> The first argument of the consumer
         * @param <U> The second argument of the consumer
         * @param <V> The third argument of the consumer
         */
        @SuppressWarnings("ProhibitedExceptionDeclared")
        @FunctionalInterface
        public interface TriConsumer<T, U, V, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable, E5 extends Throwable> {

            /**
             * Returns a composed {@code TriConsumer}. If performing this operation throws
             * an exception, the {@code after} operation will not be performed.
             *
             * @param after the operation to perform after this operation
             * @return a composed {@code TriConsumer} that performs in sequence this
             * operation followed by the {@code after} operation
             * @throws NullPointerException if {@code after} is null
             */
            default TriConsumer<T, U, V, E1, E2, E3, E4, E5> andThen(TriConsumer<? super T, ? super U, ? super V, ? extends E1, ? extends E2, ? extends E3, ? extends E4, ? extends E5> after) {
                // Checked eagerly, so a null after fails when composing.
                Objects.requireNonNull(after);
                // Both consumers receive the same three arguments.
                return (t, u, v) -> {
                    accept(t, u, v);
                    after.accept(t, u, v);
                };
            }

            /**
             * Performs this operation on the given argument.
             *
             * @param t the first input argument
             * @param u the second input argument
             * @param v the third input argument
             */
            void accept(T t, U u, V v) throws E1, E2, E3, E4, E5;

            /**
             * Handler dispatch as in BiConsumer.map; a handler that returns normally swallows the
             * failure.
             */
            @SuppressWarnings("ProhibitedExceptionThrown")
            @NotNull
            default<F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> TriConsumer<T, U, V, F1, F2, F3, F4, F5>
            map(@Nullable final OneException.Consumer<E1, F1> e1Consumer, @Nullable final OneException.Consumer<E2, F2> e2Consumer, @Nullable final OneException.Consumer<E3, F3> e3Consumer, @Nullable final OneException.Consumer<E4, F4> e4Consumer, @Nullable final OneException.Consumer<E5, F5> e5Consumer) {
                return (t, u, v) -> {
                    try {
                        accept(t, u, v);
                    } catch (final Throwable th) {
                        mapThrowable(e1Consumer, e2Consumer, e3Consumer, e4Consumer, e5Consumer, th);
                    }
                };
            }

            /**
             * Every Throwable goes to throwableConsumer; returning from it swallows the failure.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> TriConsumer<T, U, V, F1, F2, F3, F4, F5>
            toFiveExceptions(@NotNull final Consumer<Throwable, F1, F2, F3, F4, F5> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        accept(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Four-slot result; the handler sees every Throwable.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable> FourExceptions.TriConsumer<T, U, V, F1, F2, F3, F4>
            toFourExceptions(@NotNull final FourExceptions.Consumer<Throwable, F1, F2, F3, F4> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        accept(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Declares no checked exception. A handler that does not throw makes failures silent.
             */
            @NotNull
            default NoException.TriConsumer<T, U, V> toNoException(@NotNull final NoException.Consumer<Throwable> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        accept(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * All failures funnel into F1 thrown by the handler.
             */
            @NotNull
            default <F1 extends Throwable> OneException.TriConsumer<T, U, V, F1>
            toOneException(@NotNull final OneException.Consumer<Throwable, F1> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        accept(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Three-slot result; the handler decides which of F1 to F3 to throw.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable>
            ThreeExceptions.TriConsumer<T, U, V, F1, F2, F3>
            toThreeExceptions(@NotNull final ThreeExceptions.Consumer<Throwable, F1, F2, F3> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        accept(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }

            /**
             * Two-slot result; the handler decides between F1 and F2.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable>
            TwoExceptions.TriConsumer<T, U, V, F1, F2>
            toTwoExceptions(@NotNull final TwoExceptions.Consumer<Throwable, F1, F2> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        accept(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                    }
                };
            }
        }

        /**
         * @param <T> The first argument of the function
         * @param <U> The second argument of the function
         * @param <V> The third argument of the function
         * @param <R> The return type of the function
         */
        @SuppressWarnings("ProhibitedExceptionDeclared")
        @FunctionalInterface
        public interface TriFunction<T, U, V, R, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable, E5 extends Throwable> {

            /**
             * Returns a composed function that first applies this function to
             * its input, and then applies the {@code after} function to the result.
             * If evaluation of either function throws an exception, it is relayed to
             * the caller of the composed function.
             *
             * @param <W>   the type of output of the {@code after} function, and of the
             *              composed function
             * @param after the function to apply after this function is applied
             * @return a composed function that first applies this function and then
             * applies the {@code after} function
             * @throws NullPointerException if after is null
             */
            default <W> TriFunction<T, U, V, W, E1, E2, E3, E4, E5> andThen(Function<? super R, ? extends W, ? extends E1, ? extends E2, ? extends E3, ? extends E4, ? extends E5> after) {
                // Checked eagerly, so a null after fails when composing.
                Objects.requireNonNull(after);
                // after receives whatever apply returned, null included; if apply throws, after is
                // skipped.
                return (t, u, v) -> after.apply(apply(t, u, v));
            }

            /**
             * Applies this function to the given arguments.
             *
             * @param t the first function argument
             * @param u the second function argument
             * @param v the third function argument
             * @return the function result
             */
            R apply(T t, U u, V v) throws E1, E2, E3, E4, E5;

            /**
             * Handler dispatch as in BiConsumer.map; a handler that returns normally makes the
             * function return null.
             */
            @SuppressWarnings("ProhibitedExceptionThrown")
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> TriFunction<T, U, V, R, F1, F2, F3, F4, F5>
            map(@Nullable final OneException.Consumer<E1, F1> e1Consumer, @Nullable final OneException.Consumer<E2, F2> e2Consumer, @Nullable final OneException.Consumer<E3, F3> e3Consumer, @Nullable final OneException.Consumer<E4, F4> e4Consumer, @Nullable final OneException.Consumer<E5, F5> e5Consumer) {
                return (t, u, v) -> {
                    try {
                        return apply(t, u, v);
                    } catch (final Throwable th) {
                        mapThrowable(e1Consumer, e2Consumer, e3Consumer, e4Consumer, e5Consumer, th);
                        // Reached only when the matching handler returned without throwing.
                        return null;
                    }
                };
            }

            /**
             * Every Throwable goes to throwableConsumer; if it returns, the result is null.
             */
            @NotNull
            default<F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> TriFunction<T, U, V, R, F1, F2, F3, F4, F5>
            toFiveExceptions(@NotNull final Consumer<Throwable, F1, F2, F3, F4, F5> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        return apply(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Four-slot result; a handler that returns normally gives null.
             */
            @NotNull
            default<F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable>
            FourExceptions.TriFunction<T, U, V, R, F1, F2, F3, F4>
            toFourExceptions(@NotNull final FourExceptions.Consumer<Throwable, F1, F2, F3, F4> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        return apply(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Declares no checked exception; a handler that does not throw turns a failure into
             * null.
             */
            @NotNull
            default NoException.TriFunction<T, U, V, R> toNoException(@NotNull final NoException.Consumer<Throwable> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        return apply(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * All failures funnel into F1, or into null if the handler returns.
             */
            @NotNull
            default <F1 extends Throwable>
            OneException.TriFunction<T, U, V, R, F1>
            toOneException(@NotNull final OneException.Consumer<Throwable, F1> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        return apply(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Three-slot result; a handler that returns normally gives null.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable>
            ThreeExceptions.TriFunction<T, U, V, R, F1, F2, F3>
            toThreeExceptions(@NotNull final ThreeExceptions.Consumer<Throwable, F1, F2, F3> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        return apply(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }

            /**
             * Two-slot result; a handler that returns normally gives null.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable>
            TwoExceptions.TriFunction<T, U, V, R, F1, F2>
            toTwoExceptions(@NotNull final TwoExceptions.Consumer<Throwable, F1, F2> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        return apply(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return null;
                    }
                };
            }
        }

        /**
         * Represents a predicate (boolean-valued function) of three arguments.
         *
         * @param <T> The type of the first argument to the predicate
         * @param <U> The type of the second argument the predicate
         * @param <V> the type of third argument to the predicate
         */
        @SuppressWarnings("ProhibitedExceptionDeclared")
        @FunctionalInterface
        public interface TriPredicate<T, U, V, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable, E5 extends Throwable> {

            /**
             * Returns a composed predicate that represents a short-circuiting logical
             * AND of this predicate and another.  When evaluating the composed
             * predicate, if this predicate is {@code false}, then the {@code other}
             * predicate is not evaluated.
             *
             * <p>Any exceptions thrown during evaluation of either predicate are relayed
             * to the caller; if evaluation of this predicate throws an exception, the
             * {@code other} predicate will not be evaluated.
             *
             * @param other a predicate that will be logically-ANDed with this
             *              predicate
             * @return a composed predicate that represents the short-circuiting logical
             * AND of this predicate and the {@code other} predicate
             * @throws NullPointerException if other is null
             */
            default TriPredicate<T, U, V, E1, E2, E3, E4, E5> and(TriPredicate<? super T, ? super U, ? super V, ? extends E1, ? extends E2, ? extends E3, ? extends E4, ? extends E5> other) {
                // Checked eagerly, so a null other fails when composing.
                Objects.requireNonNull(other);
                return (t, u, v) -> test(t, u, v) && other.test(t, u, v);
            }

            /**
             * Handler dispatch as in BiConsumer.map; a handled failure whose handler returns gives
             * false.
             */
            @SuppressWarnings("ProhibitedExceptionThrown")
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> TriPredicate<T, U, V, F1, F2, F3, F4, F5>
            map(@Nullable final OneException.Consumer<E1, F1> e1Consumer, @Nullable final OneException.Consumer<E2, F2> e2Consumer, @Nullable final OneException.Consumer<E3, F3> e3Consumer, @Nullable final OneException.Consumer<E4, F4> e4Consumer, @Nullable final OneException.Consumer<E5, F5> e5Consumer) {
                return (t, u, v) -> {
                    try {
                        return test(t, u, v);
                    } catch (final Throwable th) {
                        mapThrowable(e1Consumer, e2Consumer, e3Consumer, e4Consumer, e5Consumer, th);
                        // A swallowed failure reads as false, the same as a genuine non-match.
                        return false;
                    }
                };
            }

            /**
             * Returns a predicate that represents the logical negation of this
             * predicate.
             *
             * @return a predicate that represents the logical negation of this
             * predicate
             */
            default TriPredicate<T, U, V, E1, E2, E3, E4, E5> negate() {
                // Only a normal result is inverted; exceptions from test propagate unchanged.
                return (t, u, v) -> !test(t, u, v);
            }

            /**
             * Returns a composed predicate that represents a short-circuiting logical
             * OR of this predicate and another. When evaluating the composed
             * predicate, if this predicate is {@code true}, then the {@code other}
             * predicate is not evaluated.
             *
             * <p>Any exceptions thrown during evaluation of either predicate are relayed
             * to the caller; if evaluation of this predicate throws an exception, the
             * {@code other} predicate will not be evaluated.
             *
             * @param other a predicate that will be logically-ORed with this
             *              predicate
             * @return a composed predicate that represents the short-circuiting logical
             * OR of this predicate and the {@code other} predicate
             * @throws NullPointerException if other is null
             */
            default TriPredicate<T, U, V, E1, E2, E3, E4, E5> or(TriPredicate<? super T, ? super U, ? super V, ? extends E1, ? extends E2, ? extends E3, ? extends E4, ? extends E5> other) {
                // Checked eagerly, so a null other fails when composing.
                Objects.requireNonNull(other);
                return (t, u, v) -> test(t, u, v) || other.test(t, u, v);
            }

            /**
             * Evaluates this predicate on the given arguments.
             *
             * @param t the first input argument
             * @param u the second input argument
             * @param v the third input argument
             * @return {@code true} if the input arguments match the predicate,
             * otherwise {@code false}
             */
            boolean test(T t, U u, V v) throws E1, E2, E3, E4, E5;

            /**
             * Every Throwable goes to throwableConsumer; if it returns, the answer is false.
             */
            @NotNull
            default<F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable> TriPredicate<T, U, V, F1, F2, F3, F4, F5>
            toFiveExceptions(@NotNull final Consumer<Throwable, F1, F2, F3, F4, F5> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        return test(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * Four-slot result; a handler that returns normally gives false.
             */
            @NotNull
            default<F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable>
            FourExceptions.TriPredicate<T, U, V, F1, F2, F3, F4>
            toFourExceptions(@NotNull final FourExceptions.Consumer<Throwable, F1, F2, F3, F4> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        return test(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * Declares no checked exception; a handler that does not throw turns failures into
             * false.
             */
            @NotNull
            default NoException.TriPredicate<T, U, V> toNoException(@NotNull final NoException.Consumer<Throwable> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        return test(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * All failures funnel into F1, or into false if the handler returns.
             */
            @NotNull
            default <F1 extends Throwable> OneException.TriPredicate<T, U, V, F1>
            toOneException(@NotNull final OneException.Consumer<Throwable, F1> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        return test(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * Three-slot result; a handler that returns normally gives false.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable, F3 extends Throwable>
            ThreeExceptions.TriPredicate<T, U, V, F1, F2, F3>
            toThreeExceptions(@NotNull final ThreeExceptions.Consumer<Throwable, F1, F2, F3> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        return test(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }

            /**
             * Two-slot result; a handler that returns normally gives false.
             */
            @NotNull
            default <F1 extends Throwable, F2 extends Throwable>
            TwoExceptions.TriPredicate<T, U, V, F1, F2>
            toTwoExceptions(@NotNull final TwoExceptions.Consumer<Throwable, F1, F2> throwableConsumer) {
                return (t, u, v) -> {
                    try {
                        return test(t, u, v);
                    } catch (final Throwable th) {
                        throwableConsumer.accept(th);
                        return false;
                    }
                };
            }
        }

        /**
         * True only when consumer is non-null and its resolved input type is the thrown class or a
         * supertype of it. Example: a handler resolved to IOException accepts a
         * FileNotFoundException but not an IllegalArgumentException.
         */
        static boolean canAccept(@Nullable final OneException.Consumer<? extends Throwable, ?> consumer, @NotNull final Throwable th) {
            if (null != consumer) {
                // Generic arguments are erased from the parameter's static type, so the input type
                // is looked up through the consumer's runtime class instead.
                final Class<?>[] resolvedRawArguments = TypeResolver.resolveRawArguments(OneException.Consumer.class, consumer.getClass());
                // If resolution gives null or no arguments, the handler counts as not accepting,
                // and the throwable moves on to the next handler.
                if (null != resolvedRawArguments && resolvedRawArguments.length > 0) {
                    final Class<?> e1Class = resolvedRawArguments[0];
                    // Uses th's runtime class, so a subclass matches a handler declared for its
                    // supertype.
                    return e1Class.isAssignableFrom(th.getClass());
                }
            }
            // A null handler never accepts.
            return false;
        }

        /**
         * Handlers are tried in order from e1 to e5, and only the first match runs, so a narrower
         * type must be listed before a broader one. Example: with e1 for IOException and e2 for
         * FileNotFoundException, a FileNotFoundException goes to e1 and e2 never sees it. The
         * casts drop each handler's declared input type; they hold only because canAccept has just
         * checked th against that type. If the chosen handler returns, this method returns
         * normally and the caller supplies its default.
         */
        @SuppressWarnings("unchecked")
        static <E1 extends Throwable, E2 extends Throwable, E3 extends Throwable, E4 extends Throwable, E5 extends Throwable, F1 extends Throwable, F2 extends Throwable, F3 extends Throwable, F4 extends Throwable, F5 extends Throwable>
        void mapThrowable(@Nullable final OneException.Consumer<E1, F1> e1Consumer, @Nullable final OneException.Consumer<E2, F2> e2Consumer, @Nullable final OneException.Consumer<E3, F3> e3Consumer, @Nullable final OneException.Consumer<E4, F4> e4Consumer, @Nullable final OneException.Consumer<E5, F5> e5Consumer, final Throwable th) throws F1, F2, F3, F4, F5 {
            if (canAccept(e1Consumer, th)) {
                ((OneException.Consumer<Throwable, F1>) (OneException.Consumer<?, F1>) e1Consumer).accept(th);
            } else if (canAccept(e2Consumer, th)) {
                ((OneException.Consumer<Throwable, F2>) (OneException.Consumer<?, F2>) e2Consumer).accept(th);
            } else if (canAccept(e3Consumer, th)) {
                ((OneException.Consumer<Throwable, F3>) (OneException.Consumer<?, F3>) e3Consumer).accept(th);
            } else if (canAccept(e4Consumer, th)) {
                ((OneException.Consumer<Throwable, F4>) (OneException.Consumer<?, F4>) e4Consumer).accept(th);
            } else if (canAccept(e5Consumer, th)) {
                ((OneException.Consumer<Throwable, F5>) (OneException.Consumer<?, F5>) e5Consumer).accept(th);
            } else {
                // No consumer accepts the throwable: unchecked ones are rethrown, checked ones are wrapped
                try {
                    // The cast to F1 has no runtime effect; throwing here only lets the catch
                    // clauses below sort th by kind.
                    throw (F1) th;
                } catch (final Error | RuntimeException er) {
                    // Errors and RuntimeExceptions leave unchanged, keeping their own type and
                    // stack trace.
                    throw er;
                } catch (final Throwable th2) {
                    // A checked throwable that no handler matched is wrapped, with the original
                    // kept as the wrapper's cause.
                    throw new UndeclaredThrowableException(th2);
                }
            }
        }

    }

    /**
     * Family with three distinct exception types; the third fills Specific's fourth and fifth
     * slots. Example: ThreeExceptions.Supplier<String, IOException, SQLException, ParseException>
     * is Specific.Supplier<String, IOException, SQLException, ParseException, ParseException,
     * ParseException>.
     */
    public static final class ThreeExceptions {

        /**
         * Namespace only; never instantiated.
         */
        private ThreeExceptions() {
        }

        /**
         * @param <T> The first argument of the consumer
         * @param <U> The second argument of the consumer
         */
        @FunctionalInterface
        public interface BiConsumer<T, U, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> extends Specific.BiConsumer<T, U, E1, E2, E3, E3, E3> {
        }

        /**
         * @param <T> The first argument of the function
         * @param <U> The second argument of the function
         * @param <R> The return type of the function
         */
        @FunctionalInterface
        public interface BiFunction<T, U, R, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> extends Specific.BiFunction<T, U, R, E1, E2, E3, E3, E3> {
        }

        /**
         * Represents a predicate (boolean-valued function) of two arguments.  This is
         * the two-arity specialization of {@code Predicate}.
         *
         * @param <T> The type of the first argument to the predicate
         * @param <U> The type of the second argument the predicate
         */
        @FunctionalInterface
        public interface BiPredicate<T, U, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> extends Specific.BiPredicate<T, U, E1, E2, E3, E3, E3> {
        }

        /**
         * Bounds are java.lang.Exception because call overrides
         * java.util.concurrent.Callable.call.
         */
        @FunctionalInterface
        public interface Callable<T, E1 extends java.lang.Exception, E2 extends java.lang.Exception, E3 extends java.lang.Exception> extends Specific.Callable<T, E1, E2, E3, E3, E3> {
        }

        /**
         * This interface must be implemented by a class that is used where to apply a function that can throw an exception
         *
         * @param <T> The functional interface accepted argument
         */
        @FunctionalInterface
        public interface Consumer<T, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> extends Specific.Consumer<T, E1, E2, E3, E3, E3> {
        }

        /**
         * Three exception types; E3 fills the last three slots.
         */
        @FunctionalInterface
        public interface Function<T, R, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> extends Specific.Function<T, R, E1, E2, E3, E3, E3> {
        }

        /**
         * Three exception types; E3 fills the last three slots.
         */
        @FunctionalInterface
        public interface Predicate<T, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> extends Specific.Predicate<T, E1, E2, E3, E3, E3> {
        }

        /**
         * run declares exactly E1, E2 and E3.
         */
        @FunctionalInterface
        public interface Runnable<E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> extends Specific.Runnable<E1, E2, E3, E3, E3> {

        }

        /**
         * Three exception types; E3 fills the last three slots.
         */
        @FunctionalInterface
        public interface Supplier<T, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> extends Specific.Supplier<T, E1, E2, E3, E3, E3> {
        }

        /**
         * @param <T> The first argument of the consumer
         * @param <U> The second argument of the consumer
         * @param <V> The third argument of the consumer
         */
        @FunctionalInterface
        public interface TriConsumer<T, U, V, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> extends Specific.TriConsumer<T, U, V, E1, E2, E3, E3, E3> {
        }

        /**
         * @param <T> The first argument of the function
         * @param <U> The second argument of the function
         * @param <V> The third argument of the function
         * @param <R> The return type of the function
         */
        @FunctionalInterface
        public interface TriFunction<T, U, V, R, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> extends Specific.TriFunction<T, U, V, R, E1, E2, E3, E3, E3> {
        }

        /**
         * Represents a predicate (boolean-valued function) of three arguments.
         *
         * @param <T> The type of the first argument to the predicate
         * @param <U> The type of the second argument the predicate
         * @param <V> the type of third argument to the predicate
         */
        @FunctionalInterface
        public interface TriPredicate<T, U, V, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> extends Specific.TriPredicate<T, U, V, E1, E2, E3, E3, E3> {
        }
    }

    /**
     * Family with two distinct exception types; the second fills Specific's slots two to five.
     * Example: TwoExceptions.Function<String, Integer, IOException, SQLException> is
     * Specific.Function<String, Integer, IOException, SQLException, SQLException, SQLException,
     * SQLException>.
     */
    public static final class TwoExceptions {

        /**
         * Namespace only; never instantiated.
         */
        private TwoExceptions() {
        }

        /**
         * @param <T> The first argument of the consumer
         * @param <U> The second argument of the consumer
         */
        @FunctionalInterface
        public interface BiConsumer<T, U, E1 extends Throwable, E2 extends Throwable> extends Specific.BiConsumer<T, U, E1, E2, E2, E2, E2> {
        }

        /**
         * @param <T> The first argument of the function
         * @param <U> The second argument of the function
         * @param <R> The return type of the function
         */
        @FunctionalInterface
        public interface BiFunction<T, U, R, E1 extends Throwable, E2 extends Throwable> extends Specific.BiFunction<T, U, R, E1, E2, E2, E2, E2> {
        }

        /**
         * Represents a predicate (boolean-valued function) of two arguments.  This is
         * the two-arity specialization of {@code Predicate}.
         *
         * @param <T> The type of the first argument to the predicate
         * @param <U> The type of the second argument the predicate
         */
        @FunctionalInterface
        public interface BiPredicate<T, U, E1 extends Throwable, E2 extends Throwable> extends Specific.BiPredicate<T, U, E1, E2, E2, E2, E2> {
        }

        /**
         * Bounds are java.lang.Exception because call overrides
         * java.util.concurrent.Callable.call.
         */
        @FunctionalInterface
        public interface Callable<T, E1 extends java.lang.Exception, E2 extends java.lang.Exception> extends Specific.Callable<T, E1, E2, E2, E2, E2> {
        }

        /**
         * This interface must be implemented by a class that is used where to apply a function that can throw an exception
         *
         * @param <T> The functional interface accepted argument
         */
        @FunctionalInterface
        public interface Consumer<T, E1 extends Throwable, E2 extends Throwable> extends Specific.Consumer<T, E1, E2, E2, E2, E2> {
        }

        /**
         * Two exception types; E2 fills the last four slots.
         */
        @FunctionalInterface
        public interface Function<T, R, E1 extends Throwable, E2 extends Throwable> extends Specific.Function<T, R, E1, E2, E2, E2, E2> {
        }

        /**
         * Two exception types; E2 fills the last four slots.
         */
        @FunctionalInterface
        public interface Predicate<T, E1 extends Throwable, E2 extends Throwable> extends Specific.Predicate<T, E1, E2, E2, E2, E2> {
        }

        /**
         * run declares exactly E1 and E2.
         */
        @FunctionalInterface
        public interface Runnable<E1 extends Throwable, E2 extends Throwable> extends Specific.Runnable<E1, E2, E2, E2, E2> {

        }

        /**
         * Two exception types; E2 fills the last four slots.
         */
        @FunctionalInterface
        public interface Supplier<T, E1 extends Throwable, E2 extends Throwable> extends Specific.Supplier<T, E1, E2, E2, E2, E2> {
        }

        /**
         * @param <T> The first argument of the consumer
         * @param <U> The second argument of the consumer
         * @param <V> The third argument of the consumer
         */
        @FunctionalInterface
        public interface TriConsumer<T, U, V, E1 extends Throwable, E2 extends Throwable> extends Specific.TriConsumer<T, U, V, E1, E2, E2, E2, E2> {
        }

        /**
         * @param <T> The first argument of the function
         * @param <U> The second argument of the function
         * @param <V> The third argument of the function
         * @param <R> The return type of the function
         */
        @FunctionalInterface
        public interface TriFunction<T, U, V, R, E1 extends Throwable, E2 extends Throwable> extends Specific.TriFunction<T, U, V, R, E1, E2, E2, E2, E2> {
        }

        /**
         * Represents a predicate (boolean-valued function) of three arguments.
         *
         * @param <T> The type of the first argument to the predicate
         * @param <U> The type of the second argument the predicate
         * @param <V> the type of third argument to the predicate
         */
        @FunctionalInterface
        public interface TriPredicate<T, U, V, E1 extends Throwable, E2 extends Throwable> extends Specific.TriPredicate<T, U, V, E1, E2, E2, E2, E2> {
        }
    }

}
