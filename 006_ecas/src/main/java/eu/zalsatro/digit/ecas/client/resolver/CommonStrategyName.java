package eu.zalsatro.digit.ecas.client.resolver;

import eu.zalsatro.digit.ecas.client.constants.AbstractConstant;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Enumeration of common strategy names used in the ECAS client API.
 *
 */
public final class CommonStrategyName extends AbstractConstant implements StrategyName, Serializable {

   /**
    * Fixed so that serialized constants stay readable as long as the fields do not change.
    */
   private static final long serialVersionUID = 1770411468893866416L;

   /** Indicator for the LoggingStrategy */
   public static final CommonStrategyName LOGGING =
           new CommonStrategyName("logging");

   /** Indicator for the ServletContextStrategy */
   public static final CommonStrategyName SERVLET_CONTEXT =
      new CommonStrategyName("context");

   /** Indicator for the ServerPortStrategy */
   public static final CommonStrategyName SERVER_PORT =
      new CommonStrategyName("port");

   /** Indicator for the ServerNameStrategy */
   public static final CommonStrategyName SERVER_NAME =
      new CommonStrategyName("serverName");

   public static final CommonStrategyName SECURE_URL =
      new CommonStrategyName("secureURL");

   public static final CommonStrategyName HTTP_SESSION_HANDLER =
      new CommonStrategyName("httpSessionHandler");

   /** Indicator for the ContainerStrategy */
   public static final CommonStrategyName CONTAINER =
      new CommonStrategyName("container");

   /**
    * Constructor with name.
    * @param name String
    */
   protected CommonStrategyName(final String name) {
      super(name);
   }

   // these are used by the serialization readResolve()
   private static int nextOrdinal = 0;
   /**
    * The constants above are created before the nextOrdinal = 0 initializer runs, so they count up
    * from the field's default of 0 and get ordinals 0 to 6. A new constant must be declared before
    * nextOrdinal.
    */
   private final int ordinal = nextOrdinal++;
   /**
    * The order here must match the declaration order, because readResolve uses the ordinal as the
    * index.
    */
   private static final CommonStrategyName[] VALUES =
           new CommonStrategyName[] {
              LOGGING,
              SERVLET_CONTEXT,
              SERVER_PORT,
              SERVER_NAME,
              SECURE_URL,
              HTTP_SESSION_HANDLER,
              CONTAINER
           };

   /**
    * Implementation of readResolve.
    *
    * @return Object
    * @throws ObjectStreamException
    */
   Object readResolve() throws ObjectStreamException {
      // Returns the canonical constant so that == comparisons still hold after deserialization.
      // The ordinal is read from the stream, and an out-of-range value throws
      // ArrayIndexOutOfBoundsException.
      return VALUES[ordinal]; // Canonicalize
   }

}
