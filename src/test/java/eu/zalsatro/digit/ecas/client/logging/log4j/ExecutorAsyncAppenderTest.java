/*
 * Exercises ExecutorAsyncAppender in two ways. The first test configures a private Hierarchy from
 * inline log4j XML so that the async appender wraps a Written appender. It logs one message under
 * an NDC entry and reads the static WRITTEN queue to see which thread appended the message and
 * with what context. After Hierarchy.shutdown it appends once more and expects the caller's own
 * thread to do the writing. The second test wraps a Slow appender directly and checks that close()
 * lets every queued event through before the wrapped appender is closed.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.RootLogger;
import org.apache.log4j.xml.DOMConfigurator;
import org.junit.Test;

/**
 * Job 39: the asynchronous appender, declared in a log4j XML configuration around another appender: events are
 * written by its own thread with the caller's context; once closed, it writes in the caller's thread.
 */
public class ExecutorAsyncAppenderTest {

	/**
	 * Static because log4j creates Written from its class name; each entry reads message, NDC in
	 * brackets, event thread name, then the thread that actually appended.
	 */
	static final BlockingQueue<String> WRITTEN = new LinkedBlockingQueue<>();

	@Test
	public void eventsAreWrittenByThePoolThread() throws Exception {
		// A separate Hierarchy rooted at DEBUG keeps this configuration out of the default log4j
		// repository; the XML then lowers the root to info.
		final Hierarchy hierarchy = new Hierarchy(new RootLogger(Level.DEBUG));
		// Both appenders are named by class, so DOMConfigurator instantiates them; appender-ref
		// nests written inside async, and the root logger writes only to async.
		new DOMConfigurator().doConfigure(new StringReader("<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\"><log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
				+ "<appender name=\"written\" class=\"" + Written.class.getName() + "\"/>"
				+ "<appender name=\"async\" class=\"" + ExecutorAsyncAppender.class.getName() + "\"><appender-ref ref=\"written\"/></appender>"
				+ "<root><level value=\"info\"/><appender-ref ref=\"async\"/></root></log4j:configuration>"), hierarchy);
		// Fetched by name to reach the Written instance that log4j created inside it.
		final ExecutorAsyncAppender async = (ExecutorAsyncAppender) hierarchy.getRootLogger().getAppender("async");
		NDC.push("request-1");
		try {
			hierarchy.getLogger("app").info("signed in");
		} finally {
			// Clearing the NDC here is why the later event, built on this thread, shows [null].
			NDC.remove();
		}
		// Waits up to five seconds for the pool thread to append.
		final String written = WRITTEN.poll(5, TimeUnit.SECONDS);
		// Expected shape, e.g. 'signed in [request-1] main by
		// EcasClientLoggingThreadPool-1-thread-1': NDC and thread name were captured in the
		// caller's thread, while the append ran on the pool's first thread, whose pool number may
		// vary.
		assertTrue(written, written.matches("signed in \\[request-1\\] " + Thread.currentThread().getName() + " by EcasClientLoggingThreadPool-\\d+-thread-1"));

		hierarchy.shutdown();
		assertTrue(((Written) async.getAppender("written")).closed);
		// After shutdown this event is expected to be written synchronously, so a plain poll with
		// no wait already finds it, and both thread names are the caller's.
		async.doAppend(new LoggingEvent("app", hierarchy.getLogger("app"), Level.WARN, "late", null));
		assertEquals("late [null] " + Thread.currentThread().getName() + " by " + Thread.currentThread().getName(), WRITTEN.poll());
	}

	public static class Written extends AppenderSkeleton {
		/**
		 * volatile so a write from another thread is visible to the asserting thread.
		 */
		volatile boolean closed;

		@Override
		protected void append(final LoggingEvent event) {
			WRITTEN.add(event.getMessage() + " [" + event.getNDC() + "] " + event.getThreadName() + " by " + Thread.currentThread().getName());
		}

		@Override
		public void close() {
			closed = true;
		}

		@Override
		public boolean requiresLayout() {
			return false;
		}
	}

	@Test
	public void closeWritesTheQueuedEventsBeforeClosingTheAppenders() throws Exception {
		final ExecutorAsyncAppender async = new ExecutorAsyncAppender();
		final Slow slow = new Slow();
		async.addAppender(slow);
		// Five events at 100 ms each take about half a second, so close() returning with fewer
		// than five written would mean the wrapped appender was closed before the queue drained.
		for (int i = 0; i < 5; i++) {
			async.doAppend(new LoggingEvent("app", Logger.getLogger("app"), Level.INFO, "event " + i, null));
		}
		async.close();
		assertEquals(5, slow.writtenAtClose);
	}

	static class Slow extends AppenderSkeleton {
		volatile int written;
		/**
		 * -1 shows that close() was never called.
		 */
		volatile int writtenAtClose = -1;

		@Override
		protected void append(final LoggingEvent event) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the interrupt is not lost; the event still counts
				// as written.
				Thread.currentThread().interrupt();
			}
			// Not atomic, but AppenderSkeleton.doAppend is synchronized, so appends to one
			// instance run one at a time.
			written++;
		}

		@Override
		public void close() {
			writtenAtClose = written;
			closed = true;
		}

		@Override
		public boolean requiresLayout() {
			return false;
		}
	}
}
