package max.solar.start;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Installed once as the JVM's URL stream handler factory. It answers for the protocols registered
 * with SolarURLStreamHandler and leaves every other protocol to the JDK.
 */
public class SolarURLStreamHandlerFactory implements URLStreamHandlerFactory {

  private static boolean initialized = false;

  /**
   * A second call does nothing.
   */
  public static synchronized void init() {
    if (initialized) return;
    URL.setURLStreamHandlerFactory(new SolarURLStreamHandlerFactory());
    initialized = true;
  }

  public URLStreamHandler createURLStreamHandler(String protocol) {
    if (SolarURLStreamHandler.getConnectionClass(protocol) == null) return null;
    return new SolarURLStreamHandler();
  }
}
