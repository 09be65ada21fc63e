/*
 * Wraps an IncrementalObjectPool of DocumentBuilder objects behind typed borrow, return and
 * invalidate calls and turns the pool's checked failures into unchecked exceptions. A caller takes
 * a builder with get() and hands it back with release() after use, or with invalidate() if it must
 * not be reused. The counters, clear(), close() and dump() pass straight through to the backing
 * pool.
 */
package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.commons.pool.IncrementalObjectPool;

import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.parsers.DocumentBuilder;

/**
 * A pool of pre-configured {@link javax.xml.parsers.DocumentBuilder} instances.
 *
 *
 */
final class DocumentBuilderPool {

/** The <code>Logger</code> instance for this class. */
private static final Logger LOG = LoggerFactory.getInstance().getLogger(DocumentBuilderPool.class);

/** The backing pool. */
private final IncrementalObjectPool pool;

/**
 * Rejecting a null pool here lets every other method use the pool without checking it.
 */
public DocumentBuilderPool(final IncrementalObjectPool pool) {
    super();

    if (null == pool) {
        throw new IllegalArgumentException("The 'pool' argument cannot be null");
    }

    this.pool = pool;
}

/**
 * Returns a pooled <code>DocumentBuilder</code>.
 *
 * @return The pooled object.
 */
public DocumentBuilder get() {
    try {
        // The cast relies on the backing pool's factory producing DocumentBuilder objects.
        return (DocumentBuilder)this.pool.borrowObject();
    } catch (final NoSuchElementException nsee) {
        // Caught before the general Exception clause, so NoSuchElementException reaches callers as
        // itself rather than as a RuntimeException.
        throw nsee;
    } catch (final Exception ex) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(
                new StringBuffer()
                   .append("Unable to borrow object from DocumentBuilderPool: ")
                   .append(ex)
                   .toString(), ex);
        }


        // Only the original exception's text survives: the full stack trace is logged at debug
        // level, and the RuntimeException carries no cause.
        throw new RuntimeException(ex.toString());
    }
}

/**
 * Releases a pooled <code>DocumentBuilder</code>.
 *
 * @param documentBuilder
 *            The released pooled object.
 */
public void release(final DocumentBuilder documentBuilder) {
    // A null builder is ignored, so release can sit in a finally block even when get() threw
    // before assigning.
    if (null != documentBuilder) {
        this.pool.returnObject(documentBuilder);
    }
}

/**
 * Indicates that a given <code>DocumentBuilder</code> is no longer valid for normal use.
 *
 * @param documentBuilder
 *            The new invalid object.
 */
public void invalidate(final DocumentBuilder documentBuilder) {
    this.pool.invalidateObject(documentBuilder);
}

public void add() {
    try {
        // Failures are converted the same way as in get(), and the debug message reuses the borrow
        // wording.
        this.pool.addObject();
    } catch (final Exception ex) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(
                new StringBuffer()
                   .append("Unable to borrow object from DocumentBuilderPool: ")
                   .append(ex)
                   .toString(), ex);
        }


        throw new RuntimeException(ex.toString());
    }
}

public int getNumIdle() {
    return this.pool.getNumIdle();
}

public int getNumActive() {
    return this.pool.getNumActive();
}

public void clear() {
    this.pool.clear();
}

public void close() {
    this.pool.close();
}

public String toString() {
    return
        new StringBuffer()
           .append(super.toString())
           .append("{")
           .append(this.pool)
           .append('}')
           .toString();
}

public Map dump() {
    return this.pool.dump();
}
}
