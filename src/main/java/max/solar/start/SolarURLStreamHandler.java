package max.solar.start;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the URLs of a registered protocol with its connection class, created through its (URL)
 * constructor. URLs are parsed as hierarchical ones, so relative links resolve in the same
 * protocol.
 */
public class SolarURLStreamHandler extends URLStreamHandler {

  private static Map connectionClasses = new HashMap();

  public static synchronized void register(String protocol, Class connectionClass) {
    connectionClasses.put(protocol, connectionClass);
  }

  static synchronized Class getConnectionClass(String protocol) {
    return (Class) connectionClasses.get(protocol);
  }

  protected URLConnection openConnection(URL url) throws IOException {
    Class c = getConnectionClass(url.getProtocol());
    try {
      return (URLConnection) c.getConstructor(new Class[] { URL.class }).newInstance(new Object[] { url });
    } catch (Exception exc) {
      throw new IOException("Cannot open " + url + ": " + exc);
    }
  }
}
