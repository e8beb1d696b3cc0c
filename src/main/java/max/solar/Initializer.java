/*
 * Registers the "solar" URL stream handler and publishes JavaScript objects to Config.
 * Registration happens at most once per class load, guarded by a static flag. instance() caches a
 * single Initializer, so initJS also runs only when that first instance is built.
 */
package max.solar;

import java.util.Enumeration;
import java.util.ResourceBundle;

import max.solar.start.SolarURLStreamHandler;
import max.solar.start.SolarURLStreamHandlerFactory;
import max.solar.util.Config;

/**
 * This class registers the "solar" URLStreamHandler to support the use
 * "solar:/" in resources URLs.
 *
 *
 */
public class Initializer {

  private static Initializer _instance = null;

  public static synchronized Initializer instance() throws Exception {
    if (_instance == null) _instance = new Initializer();
    return _instance;
  }

  private Initializer() throws Exception {
    if (!urlStreamHandlerFactoryInitialized) {
      SolarURLStreamHandlerFactory.init();
      SolarURLStreamHandler.register("solar", SolarURLConnection.class);
      urlStreamHandlerFactoryInitialized = true;
    }

    initJS();
  }

  /**
   * Reads the max.solar.jsFunctions bundle, whose keys are function names and whose values are
   * class names. It instantiates each class through its no-argument constructor and stores the
   * instance under its key.
   */
  private void initJS() throws Exception {
    //Initialize the global JS objects
    ResourceBundle bundle = ResourceBundle.getBundle("max.solar.jsFunctions");
    Enumeration e = bundle.getKeys();
    while (e.hasMoreElements()) {
      String functionName = (String)e.nextElement();
      String className = bundle.getString(functionName);
      Object function = Class.forName(className).newInstance();
      Config.putJSObject(functionName, function);
    }
  }

  private static boolean urlStreamHandlerFactoryInitialized = false;
}
