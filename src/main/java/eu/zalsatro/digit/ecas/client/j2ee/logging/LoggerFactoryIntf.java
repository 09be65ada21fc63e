/*
 * Provides named loggers and push, pop and remove operations on a nested diagnostic context.
 */
package eu.zalsatro.digit.ecas.client.j2ee.logging;

public interface LoggerFactoryIntf {

	Logger getLogger(Class clazz);

	Logger getLogger(String name);

	void NDCPush(String message);

	String NDCPop();

	void NDCRemove();
}
