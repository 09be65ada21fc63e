/*
 * Hands each logging event to a single-thread executor, which forwards it to the attached
 * appenders so the caller does not wait on their I/O. append snapshots the event's
 * thread-dependent data, wraps it in an AppendEventRunnable and submits it to a bounded queue.
 * When that queue is full, DiscardPolicy prints a notice and rejects the event. The appenders
 * collection is the shared state: the worker and every attach, detach and lookup method
 * synchronize on it. After close shuts the executor down, append writes to the appenders directly
 * on the caller's thread.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.helpers.AppenderAttachableImpl;
import org.apache.log4j.spi.AppenderAttachable;
import org.apache.log4j.spi.LoggingEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This asynchronous appender will disconnect the synchronous logging of the client from the actual I/O.
 * It does this by submitting a logging event to the thread-pool defined by this class
 */
@SuppressWarnings("all")
public final class ExecutorAsyncAppender extends AppenderSkeleton implements AppenderAttachable {

    /**
     * The default buffer size is 4096 events.
     */
    public static final int DEFAULT_BUFFER_SIZE = 4096;

    /**
     * Builds the pool's worker threads and gives them sequential names in the pool's thread group.
     */
    private static final class AsyncAppenderThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        AsyncAppenderThreadFactory(String threadPoolName) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            // The pool number is static and shared by every factory. The first factory built with
            // the default name yields names like "EcasClientLoggingThreadPool-1-thread-1", and a
            // factory built later by setThreadPoolName gets the next pool number.
            namePrefix = threadPoolName + "-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the stack size to the JVM.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // Threads inherit daemon status and priority from the creating thread, so both are
            // reset: the worker is non-daemon and runs at normal priority whoever triggers its
            // creation.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }

    /**
     * A handler for rejected tasks with the duty to tell the user that a logging event was discarded.
     */
    private static final class DiscardPolicy implements RejectedExecutionHandler {

        DiscardPolicy() {
        }

        /**
         * submit wraps the AppendEventRunnable in a FutureTask, so the rejected runnable has to be
         * unwrapped before it can be recognised as a logging event.
         */
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            if (r instanceof FutureTask) {
                FutureTask futureTask = (FutureTask) r;
                // This is really ugly. :-/ We have to unwrap r by reflecting on private JDK internals!!!
                try {
                    // Walks FutureTask.sync, then Sync.callable, then RunnableAdapter.task. If any
                    // field or class is absent, r stays the FutureTask, is reported below as a
                    // foreign task, and no exception reaches submit.
                    Object sync = getFieldValue(FutureTask.class, futureTask, "sync");
                    Callable runnableAdapter = (Callable) getFieldValue(Class.forName("java.util.concurrent.FutureTask$Sync"), sync, "callable");
                    Runnable task = (Runnable) getFieldValue(Class.forName("java.util.concurrent.Executors$RunnableAdapter"), runnableAdapter, "task");
                    r = task;
                }
                catch (NoSuchFieldException nsfe) {
                    // ignore and leave r as it is
                }
                catch (ClassNotFoundException cnfe) {
                    // ignore and leave r as it is
                }
            }
            // Only a recognised logging event causes the exception, after its message has been
            // printed to standard error.
            if (r instanceof AppendEventRunnable) {
                AppendEventRunnable appendEventRunnable = (AppendEventRunnable) r;
                //noinspection UseOfSystemOutOrSystemErr
                System.err.println("Discarded logging event due to maximum queue size: " + appendEventRunnable.getEvent().getMessage());
                // This exception propagates out of submit() to append(), which catches it. It
                // happens once 4096 events are waiting behind the single busy worker.
                throw new RejectedExecutionException("Discarded logging event due to maximum queue size");
            }
            else {
                //noinspection UseOfSystemOutOrSystemErr
                System.err.println("DiscardPolicy received foreign task: \"" + r + "\"");
            }
        }
    }

    /**
     * Reads a possibly private field by reflection. Pass a null instance for a static field. The
     * value is cast without a check to whatever type the caller assigns it to, so a wrong target
     * type fails at the caller.
     */
    @Nullable
    private static <T, F> F getFieldValue(@NotNull Class<?> declaringClass,
                                          @Nullable T instance,
                                          @NotNull String fieldName)
            throws NoSuchFieldException /* ugly but seems inevitable */ {
        try {
            Field field = declaringClass.getDeclaredField(fieldName);
            field.setAccessible(true);

            Object value = field.get(instance);
            // Unchecked cast to the type expected by the caller
            return (F) value;
        } catch (IllegalAccessException iae) {
            //noinspection ThrowableInitCause
            AssertionError assertionError =
                    new AssertionError("setAccessible(boolean) did not work in this alternate universe: " + iae);
            // setAccessible(true) has just been called, so an IllegalAccessException is treated as
            // impossible and turned into an unchecked error.
            assertionError.initCause(iae);
            throw assertionError;
        }
    }

    /**
     * Carries one event to the worker thread and keeps it readable so the rejection handler can
     * print its message.
     */
    private static class AppendEventRunnable implements Runnable {

        private final AppenderAttachableImpl appenders;
        private final LoggingEvent event;

        AppendEventRunnable(AppenderAttachableImpl appenders, LoggingEvent event) {
            this.appenders = appenders;
            this.event = event;
        }

        public void run() {
            // Holds the same lock as addAppender and removeAppender, so the set of appenders
            // cannot change while this event is being written.
            synchronized (appenders) {
                appenders.appendLoopOnAppenders(event);
            }
        }

        public LoggingEvent getEvent() {
            return event;
        }
    }

    /**
     * Read only once, in the constructor, to size the work queue. Changing it afterwards would not
     * resize the queue.
     */
    private int bufferSize = DEFAULT_BUFFER_SIZE;
    /**
     * Refers to the same instance as appenders, so locking either one gives the same protection.
     */
    AppenderAttachableImpl aai;

    private final AppenderAttachableImpl appenders;
    private final ExecutorService executorService;

    private boolean locationInfo = false;
    private boolean blocking = false;
    private String threadPoolName = "EcasClientLoggingThreadPool";

    public ExecutorAsyncAppender() {
        appenders = new AppenderAttachableImpl();
        aai = appenders;
        ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(bufferSize);


        // threadPoolName is read here, during construction, and again in setThreadPoolName.
        ThreadFactory threadFactory = new AsyncAppenderThreadFactory(threadPoolName);
        RejectedExecutionHandler discardPolicy = new DiscardPolicy();

        // One core thread and one maximum thread handle events strictly in submission order. The
        // 180-second keep-alive takes effect only once core thread timeout is enabled below.
        this.executorService = new ThreadPoolExecutor(1, 1, 180, TimeUnit.SECONDS, workQueue, threadFactory, discardPolicy) {
            @Override
            protected void afterExecute(@NotNull Runnable runnable, @Nullable Throwable throwable) {
                // Unwrap failures hidden inside the completed Future
                if (null == throwable && runnable instanceof Future) {
                    // Exceptions thrown by AppendEventRunnable.run are caught inside the
                    // FutureTask, so throwable arrives null. get() on the finished future rethrows
                    // them so they can be reported.
                    try {
                        Future future = (Future) runnable;
                        if (future.isDone()) {
                            future.get();
                        }
                    }
                    catch (CancellationException ce) {
                        throwable = ce;
                    }
                    catch (ExecutionException ee) {
                        // Reports the appender's own exception rather than the ExecutionException
                        // wrapper.
                        throwable = ee.getCause();
                    }
                    catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }

                if (null != throwable) {
                    //noinspection UseOfSystemOutOrSystemErr
                    System.err.println("ExecutorAsyncAppender: Uncaught throwable while logging: " + throwable + " in " + runnable);
                    throwable.printStackTrace();
                }
            }
        };

        // Invoked reflectively; skipped where the method is not available
        try {
            // Enabling core thread timeout lets the single worker end after 180 idle seconds. The
            // factory creates a new worker on the next submit.
            Method allowCoreThreadTimeOutMethod = ThreadPoolExecutor.class.getMethod("allowCoreThreadTimeOut", boolean.class);
            allowCoreThreadTimeOutMethod.invoke(executorService, Boolean.TRUE);
        }
        catch (NoSuchMethodException nsme) {
            // ignore
        }
        catch (IllegalAccessException iae) {
            // Reflection errors other than a missing method abort construction.
            throw new IllegalStateException(iae);
        }
        catch (InvocationTargetException ite) {
            throw new IllegalStateException(ite.getTargetException());
        }
    }

    public void addAppender(Appender newAppender) {
        // Add to attached appenders
        synchronized (appenders) {
            appenders.addAppender(newAppender);
        }
    }

    public void append(LoggingEvent event) {
        // After close the executor is shut down and would reject new tasks, so events are written
        // synchronously on the caller's thread instead of being lost.
        if (executorService.isShutdown() || bufferSize <= 0) {
            // Bypass actual async (queued) semantics
            synchronized (appenders) {
                appenders.appendLoopOnAppenders(event);
            }
        }
        else {
            // Materialize the laziness of some fields in the event before using the instance from another thread
            event.getNDC();
            event.getThreadName();
            // Get a copy of this thread's MDC.
            event.getMDCCopy();
            // Location lookup is costly, so it is captured only when enabled. The worker thread
            // cannot derive the caller's location itself.
            if (locationInfo) {
                event.getLocationInformation();
            }
            try {
                // With the queue full, DiscardPolicy throws here when it recognises the event, and
                // this event is dropped.
                executorService.submit(new AppendEventRunnable(appenders, event));
            }
            catch (RejectedExecutionException ree) {
                // The rejection handler has already reported the discarded event
            }
        }
    }

    public void close() {
        // Shut down the executor service
        executorService.shutdown();
        try {
            // shutdown still runs the tasks already queued. Waiting without a real time limit lets
            // them all be written before the appenders below are closed.
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        }
        catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }

        // Closes each attached appender but leaves it attached.
        synchronized (appenders) {

            Enumeration iter = appenders.getAllAppenders();
            if (iter != null) {
                while (iter.hasMoreElements()) {
                    Object next = iter.nextElement();
                    if (next instanceof Appender) {
                        ((Appender) next).close();
                    }
                }
            }
        }
    }

    public Enumeration getAllAppenders() {
        synchronized (appenders) {
            return appenders.getAllAppenders();
        }
    }

    public Appender getAppender(String name) {
        synchronized (appenders) {
            return appenders.getAppender(name);
        }
    }

    public boolean getLocationInfo() {
        return locationInfo;
    }

    public boolean isAttached(Appender appender) {
        synchronized (appenders) {
            return appenders.isAttached(appender);
        }
    }

    public boolean requiresLayout() {
        return false;
    }

    public void removeAllAppenders() {
        synchronized (appenders) {
            appenders.removeAllAppenders();
        }
    }

    public void removeAppender(Appender appender) {
        synchronized (appenders) {
            appenders.removeAppender(appender);
        }
    }

    public void removeAppender(String name) {
        synchronized (appenders) {
            appenders.removeAppender(name);
        }
    }

    public void setLocationInfo(boolean flag) {
        this.locationInfo = flag;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        // ignored: the buffer size is fixed
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean value) {
        // ignored
    }

    public String getThreadPoolName() {
        return threadPoolName;
    }

    /**
     * Threads that already exist keep their old names. Only workers created after this call, for
     * example after an idle timeout, use the new prefix.
     */
    public void setThreadPoolName(String threadPoolName) {
        this.threadPoolName = threadPoolName;
        ((ThreadPoolExecutor) executorService).setThreadFactory(new AsyncAppenderThreadFactory(threadPoolName));
    }
}
