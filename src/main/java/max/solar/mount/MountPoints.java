/*
 * Registry that maps mount point names to MountPoint objects and sends each virtual file operation
 * to the one named by the path's mount point part, passing it the path relative to that mount.
 * Mount points are added either as ready objects or by class name plus properties, and
 * getProperties flattens all of them into sorted name.key pairs that include each one's class. For
 * an unknown name, read, write and mkdirs throw, while the other operations return false, return
 * an empty list or do nothing.
 */
package max.solar.mount;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import max.solar.path.Path;
import max.solar.path.SimplePath;
import max.solar.util.Utils;

/**
 * A collection of mount points. Class used for
 * accessing the virtual file system.
 */
public
class MountPoints {

  /**
   * Property key that holds the fully qualified class name used to instantiate a mount point.
   */
  public static final String CLASS_PROPERTY = "class";
  
  /**
   * Maps each name to its MountPoint. Because this is a HashMap, listing the root gives mount
   * names in no fixed order.
   */
  private Map mountPoints;

  public
  MountPoints() {
    mountPoints = new HashMap();
  }

  public
  Map getProperties() {
    Map temp = new HashMap();
    Iterator i = mountPoints.entrySet().iterator();
    while(i.hasNext()) {
      Map.Entry entry = (Map.Entry) i.next();
      String    name  = (String)    entry.getKey();
      MountPoint      mp    = (MountPoint)      entry.getValue();
      Map properties = mp.getProperties();
      // add class of the mount point
			properties.put(CLASS_PROPERTY, mp.getClass().getName());
      Iterator j = properties.entrySet().iterator();
      while(j.hasNext()) {
        Map.Entry e = (Map.Entry) j.next();
        String parameter = (String) e.getKey();
        // Every property value is cast to String, so a non-string value throws ClassCastException
        // here.
        String value     = (String) e.getValue();
        temp.put(name + "." + parameter, value);
      }
    }
    // The entries are copied into a TreeMap so keys come back sorted; for example, "data.class"
    // comes before "data.path".
    Map ret = new TreeMap();
    ret.putAll(temp);
    return ret;
  }
  
  /**
   * Reads a file using the virtual file system.
   */
  public
  InputStream read(Path path) throws IOException {
    MountPoint mountPoint = getMountPoint(path);
    if(mountPoint == null) {
      throw new IOException("No file: " + path);
    }
    return mountPoint.read(path.getSimplePath());
  }
  
  /**
   * Writes a file using the virtual file system.
   */
  public
  void write(Path path, InputStream stream) throws IOException {
    // Only write checks the path with Utils.checkForSimplePath before resolving the mount point.
    Utils.checkForSimplePath(path);
    MountPoint mountPoint = getMountPoint(path);
    if(mountPoint == null) {
      throw new IOException("No mount point defined: " + path.getMountPoint());
    }
    mountPoint.write(path.getSimplePath(), stream);
  }
  
	/**
	 * Returns the list of the files in the directory pointed
     * by <tt>path</tt> or an empty array if
     * there is no mount point or file on <tt>path</tt>.
     */
  public
  Path[] list(Path path) throws IOException {
    // An empty full path is the virtual root, which lists one Path per mounted name.
    if(path.getFullPath().equals("")) {
      Path[] ret = new Path[mountPoints.size()];
      Iterator i = mountPoints.keySet().iterator();
      int j = 0;
      while(i.hasNext()) {
        ret[j++] = new Path(i.next().toString());
      }
      return ret;
    }
    MountPoint mountPoint = getMountPoint(path);
    if(mountPoint == null) {
      return new Path[0];
    }
    SimplePath simplePath = path.getSimplePath();
    // A missing path gives an empty array instead of reaching the mount point's list, which for
    // some mount points can throw.
    if(!mountPoint.exists(simplePath)) {
      return new Path[0];
    }
    String mountPointName = path.getMountPoint();
    SimplePath[] paths = mountPoint.list(simplePath);
    Path[] ret = new Path[paths.length];
    for(int i = 0; i < ret.length; i++) {
      // Full paths are rebuilt by putting the mount name back in front of each relative path.
      ret[i] = new Path(mountPointName, paths[i].getPath());
    }
    return ret;
  }
  
  public
  void mkdirs(Path path) throws IOException {
    MountPoint mountPoint = getMountPoint(path);
    if(mountPoint == null) {
      throw new IOException("No mount point defined: " + path.getMountPoint());
    }
    mountPoint.mkdirs(path.getSimplePath());  
  }
  
  public
  void delete(Path path) throws IOException {
    MountPoint mountPoint = getMountPoint(path);
    // Deleting under an unknown mount is ignored without an error.
    if(mountPoint != null) {
      mountPoint.delete(path.getSimplePath());
    }
  }
  
  public
  boolean isFile(Path path) {
    MountPoint mountPoint = getMountPoint(path);
    if(mountPoint == null) {
      return false;
    }
    return mountPoint.isFile(path.getSimplePath());
  }
  
  public
  boolean isDirectory(Path path) {
    MountPoint mountPoint = getMountPoint(path);
    if(mountPoint == null) {
      return false;
    }
    return mountPoint.isDirectory(path.getSimplePath());
  }
  
  public
  boolean exists(Path path) {
    MountPoint mountPoint = getMountPoint(path);
    if(mountPoint == null) {
      return false;
    }
    return mountPoint.exists(path.getSimplePath());
  }

  public
  MountPoint getMountPoint(Path path) {
    // The lookup is by exact name and returns null for a name never mounted or already unmounted.
    String mountPointName = path.getMountPoint();
    return (MountPoint) mountPoints.get(mountPointName);
  }

  public
  void mount(String name, MountPoint mountPoint) {
    // Mounting under an existing name replaces the earlier mount point.
    mountPoints.put(name, mountPoint);
  }

  public
  void mount(String name, Map properties) throws Exception {
    String className = (String) properties.get(CLASS_PROPERTY);
    MountPoint mountPoint;
    // The class needs a public no-argument constructor, and a missing class key makes
    // Class.forName throw NullPointerException. The whole properties map, class key included, is
    // then passed to init.
    mountPoint = (MountPoint) Class.forName(className).newInstance();
    mountPoint.init(properties);
    mountPoints.put(name, mountPoint);
  }

  /**
   * Unmounts a mount point.
   */
  public
  void umount(String name) {
    // Removing a name that is not mounted has no effect.
    mountPoints.remove(name);
  }
	
}
