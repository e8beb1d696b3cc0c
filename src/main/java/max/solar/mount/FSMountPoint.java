/*
 * Mount point that backs a virtual path tree with a directory on the local disk. Each operation
 * turns the relative SimplePath into a java.io.File under the root with getFile and then uses
 * plain file calls on it. The root is set either by the File constructor or by the no-argument
 * constructor followed by init, as MountPoints does when it mounts by class name. getProperties
 * hands the root back under the path key.
 */
package max.solar.mount;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import max.solar.path.SimplePath;
import max.solar.util.Utils;

/**
 * Maps a path from a local file system
 * to a virtual file system with the root
 * on "mount" directory.
 */
public
class FSMountPoint implements MountPoint {
  
  /**
   * Property denoting the mount point path
   */
  public static final String P_PATH = "path";
  
  /**
   * Buffer size in bytes used for both the input and the output side of write.
   */
  private static final int SIZE_IOBUFFER = 4096;

  /**
   * Root directory on the local disk. It is null after the no-argument constructor until init
   * runs, and with a null root, getFile resolves paths against the working directory.
   */
  private File directory;

  public 
  FSMountPoint(File directory) {
    this.directory = new File(Utils.getPath(directory));
  }
  
  public 
  FSMountPoint() {
    directory = null;
  }
	
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#init(java.util.Map)
   */
  public
  void init(Map properties) throws Exception {
    String path = (String) properties.get(P_PATH);
    // The path property is used as given; a missing key leaves a null string, and the File
    // constructor then throws NullPointerException.
    directory = new File(path);
  }
	
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#getProperties()
   */
  public
  Map getProperties() {
    Map ret = new HashMap();
    // The absolute form is returned, so a relative root comes back resolved against the working
    // directory.
    ret.put(P_PATH, directory.getAbsolutePath());
    return ret;
  }
	
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#read(max.solar.path.SimplePath)
   */
  public
  InputStream read(SimplePath path) throws IOException {
    File file = getFile(path);
    return new FileInputStream(file);  
  }
  
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#write(max.solar.path.SimplePath, java.io.InputStream)
   */
  public
  void write(SimplePath path, InputStream stream) throws IOException {
    File file = getFile(path);
    // Opening the stream creates or truncates the file, and its parent directory must already
    // exist because nothing here creates it.
    FileOutputStream fostream = new FileOutputStream(file);
    BufferedOutputStream ostream = new BufferedOutputStream(fostream, SIZE_IOBUFFER);
		BufferedInputStream istream = new BufferedInputStream(stream, SIZE_IOBUFFER);
    Utils.copy(istream, ostream, true);
  }
  
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#list(max.solar.path.SimplePath)
   */
  public
  SimplePath[] list(SimplePath path) throws IOException {
    File file = getFile(path);
    File[] files = file.listFiles();
    // listFiles returns null when the path is not a readable directory, and that case becomes an
    // empty listing.
    if(files == null) {
      files = new File[0];
    }
    SimplePath[] paths = new SimplePath[files.length];
    for(int i = 0; i < files.length; i++) {
      // Each entry is built from the requested path plus the child's name, so results stay
      // relative to the mount root.
      paths[i] = new SimplePath(path, files[i].getName());
    }
    return paths;
  }
  
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#mkdirs(max.solar.path.SimplePath)
   */
  public
  void mkdirs(SimplePath path) throws IOException {
    File file = getFile(path);
    // An existing directory needs no work; if a plain file sits on the path, mkdirs returns false
    // and this throws.
    if(file.exists() && file.isDirectory()) return;
    if(!file.mkdirs()) {
      throw new IOException("Cannot create directory: " + file);
    }
  }
  
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#delete(max.solar.path.SimplePath)
   */
  public
  void delete(SimplePath path) throws IOException {
    File file = getFile(path);
    // Deleting a missing path returns quietly.
    if(!file.exists()) return;
    if(file.isDirectory()) {
      // File.delete removes only empty directories, so the contents are removed first.
      emptyDir(file);  
    }
    if(!file.delete()) {
      throw new IOException("Cannot delete " + file);
    }
  }
  
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#isFile(max.solar.path.SimplePath)
   */
  public
  boolean isFile(SimplePath path) {
    File file = getFile(path);
    return file.isFile();
  }
  
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#isDirectory(max.solar.path.SimplePath)
   */
  public
  boolean isDirectory(SimplePath path) {
    File file = getFile(path);
    return file.isDirectory();
  }
  
  /* (non-Javadoc)
   * @see max.solar.mount.MountPoint#exists(max.solar.path.SimplePath)
   */
  public
  boolean exists(SimplePath path) {
    File file = getFile(path);
    return file.exists();
  }
	
  public
  File getFile(SimplePath path) {
    // Joins the root and the relative path string; only this method maps virtual paths to disk for
    // this class.
    return new File(directory, path.getPath());
  }

  private
  void emptyDir(File dir) throws IOException {
    // Works depth-first, emptying each subdirectory before deleting it. Failed deletes of entries
    // are ignored here, and the outer delete then fails on the directory that is still not empty.
    File[] files = dir.listFiles();
    if(files == null) {
      files = new File[0];
    }
    for(int i = 0; i < files.length; i++) {
      if(files[i].isDirectory()) {
        emptyDir(files[i]);
      }
      files[i].delete();
    }
  }
  
}
