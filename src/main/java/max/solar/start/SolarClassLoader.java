package max.solar.start;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import max.solar.util.Utils;

/**
 * The class loader of the setup: the application class path first, then the task libraries added
 * to it, each copied to a temporary jar.
 */
public class SolarClassLoader extends URLClassLoader {

  private static SolarClassLoader _instance = null;

  public static synchronized SolarClassLoader instance() {
    if (_instance == null) _instance = new SolarClassLoader();
    return _instance;
  }

  private SolarClassLoader() {
    super(new URL[0], ClassLoader.getSystemClassLoader());
  }

  /**
   * Adds a jar found as a class path resource, such as "lib/tasks.jar".
   */
  public void addClassLibrary(String library) throws IOException {
    InputStream istream = getParent().getResourceAsStream(library);
    if (istream == null) {
      throw new IOException("Library not found: " + library);
    }
    addClassLibrary(istream);
  }

  /**
   * Adds a jar read from the stream, which is closed.
   */
  public void addClassLibrary(InputStream istream) throws IOException {
    addURL(Utils.copyToTempFile(istream).toURI().toURL());
  }
}
