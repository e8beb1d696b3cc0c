package max.solar.start;

import java.net.URLConnection;

/**
 * Content types by file extension, from the JDK's file name map.
 */
public class MimeTypes {

  public static final String DEFAULT = "application/octet-stream";

  private MimeTypes() {
  }

  /**
   * A query after the file name is ignored, so "page.html?x=1" gives "text/html". Never null.
   */
  public static String getContentType(String file) {
    int idx = file.indexOf('?');
    if (idx != -1) file = file.substring(0, idx);
    String type = URLConnection.getFileNameMap().getContentTypeFor(file);
    if (type == null) return DEFAULT;
    return type;
  }
}
