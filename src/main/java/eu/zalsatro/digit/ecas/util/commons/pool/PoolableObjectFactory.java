package eu.zalsatro.digit.ecas.util.commons.pool;

/**
 * Life-cycle of the objects held by an {@link IncrementalObjectPool}: the pool makes, activates,
 * validates, passivates and destroys its objects through this factory.
 */
public interface PoolableObjectFactory {

   Object makeObject() throws Exception;

   void destroyObject(Object obj) throws Exception;

   boolean validateObject(Object obj);

   void activateObject(Object obj) throws Exception;

   void passivateObject(Object obj) throws Exception;
}
