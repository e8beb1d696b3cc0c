/*
 * Path splits a path string into a mount point and a normalized path below it. The mount point is
 * the first segment. The rest is stored with backslashes turned into slashes, empty and "."
 * segments dropped, and each ".." removing the previous segment; a ".." with nothing left to
 * remove throws RuntimeException. Other Paths resolve relative strings through combinePath and
 * simplifyPath. equals, hashCode, compareTo and toString all work on the full path string from
 * getFullPath. main parses command-line arguments and prints the resulting parts.
 */
package max.solar.path;

import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;

public class Path implements Comparable {

  /**
   * First segment of the parsed path; it holds no slash. It is "" when the parsed input was empty
   * or only slashes.
   */
  private String mountPoint = null;

  /**
   * Simplified path under the mount point, with no leading or trailing slash; "" at the mount
   * root.
   */
  private String absolutePath = null;

  public Path( Path other) {
    mountPoint = other.mountPoint;
    absolutePath = other.absolutePath;
  }

  /**
   * If other has an empty mount point, relativePath is parsed as a full path, so its first segment
   * becomes the mount point. Otherwise it resolves against other's path, and a leading slash
   * restarts from the mount root. Example: "disk/a/b" with "../c" gives "a/b/../c", the stack ends
   * as a, c, and the result is mount "disk", path "a/c".
   */
  public Path( Path other, String relativePath) {
    relativePath = relativePath.trim();
    if ( other.mountPoint.equals("")) {
      init( relativePath);
    } else {
      mountPoint = other.mountPoint;
      absolutePath = combinePath( other.absolutePath, relativePath);
    }
  }

  /**
   * A mount point holding either slash is rejected. An empty one makes absolutePath be parsed as a
   * full path instead.
   */
  public Path( String mountPoint, String absolutePath) {
    mountPoint = mountPoint.trim();
    absolutePath = absolutePath.trim();
    if ( mountPoint.indexOf('\\') != -1 || mountPoint.indexOf('/') != -1) {
      throw new RuntimeException( "Invalid mount point: " + mountPoint);
    }
    if ( mountPoint.equals("")) {
      init( absolutePath);
    } else {
      this.mountPoint = mountPoint;
      this.absolutePath = combinePath( "", absolutePath);
    }
  }

  public Path( String fullPath) {
    init( fullPath);
  }

  /**
   * Example: "\disk\x\.\y" becomes "/disk/x/./y", the leading-slash loop cuts it to "disk/x/./y",
   * and the result is mount "disk", path "x/y".
   */
  private void init( String fullPath) {
    fullPath = fullPath.replace( '\\', '/').trim();
    for(;;) {
      if ( fullPath.startsWith("/")) {
        fullPath = fullPath.substring(1);
      } else {
        break;
      }
    }
    int idx = fullPath.indexOf('/');
    if ( idx == -1) {
      mountPoint = fullPath;
      absolutePath = "";
    } else {
      mountPoint = fullPath.substring( 0, idx);
      absolutePath = combinePath( "", fullPath.substring(idx+1));
    }
  }

  public String getMountPoint() { return mountPoint; }
  public String getPath() { return absolutePath; }

  /**
   * Gives "disk/x/y", or just "disk" at the mount root, so no trailing slash appears.
   */
  public String getFullPath() {
    if ( hasParent()) {
      return mountPoint + "/" + absolutePath;
    }
    return mountPoint;
  }

  /**
   * Drops the last segment. At the root of a non-empty mount point the ".." finds an empty stack
   * and throws, so call hasParent first.
   */
  public Path getParent() {
    return new Path( this, "..");
  }

  public boolean hasParent() {
    return ! absolutePath.equals("");
  }

  /**
   * Last segment of the path, the whole path if it has no slash, or "" at the mount root.
   */
  public String getName() {
    int idx = absolutePath.lastIndexOf( '/');
    if ( idx == -1) {
      return absolutePath;
    }
    return absolutePath.substring(idx+1);
  }

  /**
   * Carries only the path part; the mount point is dropped.
   */
  public SimplePath getSimplePath() {
    return new SimplePath( absolutePath);
  }

  public int hashCode() {
    return getFullPath().hashCode();
  }

  /**
   * Two Paths are equal when their full path strings match. A String also compares equal when it
   * equals the full path.
   */
  public boolean equals( Object obj) {
    if ( obj == this) return true;
    if ( obj == null) return false;
    if ( obj instanceof Path) {
      String otherFullPath = ( (Path)obj).getFullPath();
      return getFullPath().equals( otherFullPath);
    }
    if ( obj instanceof String) {
      return getFullPath().equals( obj);
    }
    return false;
  }

  public String toString() {
    return getFullPath();
  }

  /**
   * Paths are ordered by full path string. Any other object goes to String.compareTo, which throws
   * ClassCastException for a non-String.
   */
  public int compareTo( Object other) {
    if ( this == other) return 0;
    if ( other == null) return 1;
    if ( other instanceof Path) {
      return getFullPath().compareTo( ( (Path)other).getFullPath() );
    } else {
      return ( (Comparable)getFullPath()).compareTo( other);
    }
  }

  /**
   * A relative part that starts with a slash ignores absolute and starts from the root.
   */
  private String combinePath( String absolute, String relative) {
    relative = relative.replace( '\\', '/');
    if ( relative.startsWith("/")) {
      // relative path is already an absolute path
      return simplifyPath( relative);
    }
    return simplifyPath( absolute + "/" + relative);
  }

  /**
   * The stack keeps the kept segments in order. Stack iteration runs from bottom to top, so the
   * join keeps the original order. Example: "a/./b/../c" pushes a, pushes b, pops it on "..", then
   * pushes c, giving "a/c".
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


  /**
   * Takes three arguments: a mount point, or "-" to parse the second argument as a full path; a
   * path; and a relative path resolved against the first Path.
   */
  public static void main( String[] args) {
    String mp = args[0];
    String p = args[1];
    String p2 = args[2];
    Path path1 = null;
    if ( mp.equals( "-")) {
      path1 = new Path( p);
    } else {
      path1 = new Path( mp, p);
    }
    Path path2 = new Path( path1, p2);
    printPath( path1);
    System.out.println( "----------------");
    printPath( path2);
  }

  private static void printPath( Path path) {
    System.out.println( "Full path..: " + path);
    if ( path.hasParent()) {
      System.out.println( "Parent.....: " + path.getParent());
    }
    System.out.println( "Mount point: " + path.getMountPoint());
    System.out.println( "Path.......: " + path.getPath());
  }

}
