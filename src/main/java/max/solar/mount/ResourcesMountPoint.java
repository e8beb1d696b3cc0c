package max.solar.mount;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import max.solar.path.SimplePath;

/**
 * Reads files from the resources (application file system).
 */
public
class ResourcesMountPoint implements MountPoint {
  
  /**
   *  Property denoting the prefix path prepended 
   *  to the paths of the resource files, for example: <br/>
   *  If the prefix is <tt>max/solar/resources</tt>,
   *  the file with the path <tt>templates/default</tt> will
   *  be loaded from <tt>max/solar/resources/templates/default</tt>
   */
  public static final String P_PREFIX = "prefix";
	
  private String prefix;
  
  public 
  ResourcesMountPoint(String prefix) {
    this.prefix = prefix;
  }
  
  public 
  ResourcesMountPoint() {
    // Default prefix used when the no-argument constructor runs, until init names another.
    prefix = "resources";
  }
	
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#init(java.util.Map)
   */
  public
  void init(Map properties) throws Exception {
    prefix = (String)properties.getOrDefault(P_PREFIX, prefix);
  }
	
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#getProperties()
   */
  public
  Map getProperties() {
    Map ret = new HashMap();
    ret.put(P_PREFIX, prefix);
    return ret;
  }
	
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#read(max.solar.path.SimplePath)
   */
  public
  InputStream read(SimplePath path) throws IOException {
    ClassLoader loader = this.getClass().getClassLoader();
    // Resource names always use '/'. For example, prefix "resources" and path "templates/default"
    // load "resources/templates/default" from the class loader.
    InputStream is = loader.getResourceAsStream(prefix + "/" + path.getPath());
    if(is != null) {
      return is;
    }
       	    
    // A missing resource is reported as FileNotFoundException carrying the virtual path.
    throw new FileNotFoundException(path.getPath());
  }
  
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#write(max.solar.path.SimplePath, java.io.InputStream)
   */
  public
  void write(SimplePath path, InputStream stream) throws IOException {
    // Every mutating operation throws, which makes this mount read-only.
    throw new IOException("Resources are read-only");
  }
  
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#list(max.solar.path.SimplePath)
   */
  public
  SimplePath[] list(SimplePath path) throws IOException {
    // Class loaders offer no listing, so directories under this mount cannot be enumerated.
    throw new IOException("Cannot list the resources");
  }
  
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#mkdirs(max.solar.path.SimplePath)
   */
  public
  void mkdirs(SimplePath path) throws IOException {
    throw new IOException("Resources are read-only");
  }
  
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#delete(max.solar.path.SimplePath)
   */
  public
  void delete(SimplePath path) throws IOException {
    throw new IOException("Resources are read-only");
  }
  
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#isFile(max.solar.path.SimplePath)
   */
  public
  boolean isFile(SimplePath path) {
    // Always false, because a resource cannot be classified without reading it. Only exists gives
    // a real answer.
    return false;
  }
  
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#isDirectory(max.solar.path.SimplePath)
   */
  public
  boolean isDirectory(SimplePath path) {
    return false;
  }
  
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#exists(max.solar.path.SimplePath)
   */
  public
  boolean exists(SimplePath path) {
    // Existence is tested by opening the resource and closing it at once. Any IOException counts
    // as absent.
    try {
      InputStream is = read(path);
      if(is == null) return false;
      is.close();
      return true;
    } catch(IOException exc) {
      return false;
    }
  }
  
}
