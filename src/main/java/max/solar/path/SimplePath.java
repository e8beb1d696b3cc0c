/*
 * SimplePath normalizes a slash-separated path the same way as Path, but with no mount point. The
 * stored path has no leading or trailing slash, empty and "." segments are dropped, and each ".."
 * removes the previous segment. A ".." with nothing left to remove throws RuntimeException.
 * Equality, hashing and toString use the path string, and equals also accepts an equal String.
 */
package max.solar.path;

import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;

public class SimplePath {

  /**
   * Simplified form; "" stands for the root.
   */
  private String absolutePath = null;

  public SimplePath( SimplePath other) {
    absolutePath = other.absolutePath;
  }

  /**
   * relativePath resolves against other's path, and a leading slash restarts from the root.
   * Example: "a/b" with "c/../d" becomes "a/b/c/../d", then "a/b/d".
   */
  public SimplePath( SimplePath other, String relativePath) {
    absolutePath = combinePath( other.absolutePath, relativePath);
  }

  public SimplePath( String absolutePath) {
    this.absolutePath = combinePath( "", absolutePath);
  }

  public String getPath() { return absolutePath; }

  /**
   * At the root the ".." finds an empty stack and throws, so check hasParent first.
   */
  public SimplePath getParent() {
    return new SimplePath( this, "..");
  }

  public boolean hasParent() {
    return ! absolutePath.equals("");
  }

  public String getName() {
    int idx = absolutePath.lastIndexOf( '/');
    if ( idx == -1) {
      return absolutePath;
    }
    return absolutePath.substring(idx+1);
  }

  /**
   * Simplified segments are never empty, so the name is "" only when the whole path is "", that
   * is, at the root.
   */
  public boolean isEmpty() {
    return getName().equals("");
  }

  public int hashCode() {
    return getPath().hashCode();
  }

  public boolean equals( Object obj) {
    if ( obj == this) return true;
    if ( obj == null) return false;
    if ( obj instanceof SimplePath) {
      String otherPath = ( (SimplePath) obj).getPath();
      return getPath().equals( otherPath);
    }
    if ( obj instanceof String) {
      return getPath().equals( obj);
    }
    return false;
  }

  public String toString() {
    return getPath();
  }

  private String combinePath( String absolute, String relative) {
    relative = relative.replace( '\\', '/');
    if ( relative.startsWith("/")) {
      // relative path is already an absolute path
      return simplifyPath( relative);
    }
    return simplifyPath( absolute + "/" + relative);
  }

  /**
   * Example: "/x//y/../z" yields the tokens x, y, "..", z; the stack ends as x, z, giving "x/z".
   */
  private String simplifyPath( String path) {
    Stack stack = new Stack();
    StringTokenizer tokenizer = new StringTokenizer( path, "/" , false);
    while( tokenizer.hasMoreTokens()) {
      String tk = tokenizer.nextToken();
      if ( tk.equals("") || tk.equals(".")) {
        ;
      } else if ( tk.equals("..")) {
        if ( stack.isEmpty()) {
          throw new RuntimeException( "Illegal path: " + path);
        } else {
          stack.pop();
        }
      } else {
        stack.push(tk);
      }
    }
    StringBuffer buf = new StringBuffer("");
    Iterator i = stack.iterator();
    while ( i.hasNext()) {
      buf.append( i.next());
      if ( i.hasNext()) {
        buf.append( "/");
      }
    }
    return buf.toString();
  }

}
