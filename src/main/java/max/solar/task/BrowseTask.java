/*
 * BrowseTask reads a URL from the url attribute during preInit. exec hands that URL to the
 * feedback to show as an HTML page, and always returns true.
 */
package max.solar.task;

import java.net.URL;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.feedback.Feedback;
import max.solar.util.Config;

import org.w3c.dom.Node;

/**
   browse task shows an HTML page through the feedback.
 */
public class BrowseTask extends TaskSupport {

  private URL url;

  public void preInit( Node conf) throws Exception {
    String urlStr = Config.get( conf, "@url");
    // A value with no colon gets the internal prefix, so "help/index.html" becomes
    // "solar:/help/index.html". new URL throws MalformedURLException if that protocol has no
    // handler.
    int idx = urlStr.indexOf( ":");
    if ( idx == -1) {
      // add internal prefix to url
      urlStr = "solar:/" + urlStr;
    }
    url = new URL( urlStr);
  }

  public void postInit( Node conf) throws Exception {
  }


  public boolean exec( TaskContext context) throws Exception {
    Feedback feedback = context.getFeedback();
    feedback.showHTML( url);
    return true;
  }


}
