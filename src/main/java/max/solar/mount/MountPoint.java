package max.solar.mount;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import max.solar.path.SimplePath;

/**
 * Part of the virtual file system which acts just like
 * a "normal" file system.
 */
public
interface MountPoint {
	
  /**
   * Initializes the mount point.
   * @param properties - initialization parameters.
   */
  public void init(Map properties) throws Exception;

  /**
   * Returns the properties of this mount point.
   */
  public Map getProperties();

  /**
   * Reads a file relative to the mount point.
   * @param path - path of the file to read.
   * @return input stream from which the content of the file
   *         can be read.
   */
  public InputStream read(SimplePath path) throws IOException;

  /**
   * Writes a file relative to the mount point.
   * @param path - path of the file to write.
   */
  public void write(SimplePath path, InputStream stream) throws IOException;
  
  /**
   * Lists a directory relative to the mount point.
   * @return a list of all files in the directory.
   */
  public SimplePath[] list(SimplePath path) throws IOException;
  
  /**
   * Creates all directories on the specified path.
   */
  public void mkdirs(SimplePath path) throws IOException;
  
  /**
   * Deletes a file relative to the mount point.
   */
  public void delete(SimplePath path) throws IOException;
  
  /**
   * Returns <tt>true</tt> if the specified path points
   * to a file.
   */
  public boolean isFile(SimplePath path);
  
  /**
   * Returns <tt>true</tt> if the specified path points
   * to a directory.
   */
  public boolean isDirectory(SimplePath path);
  
  /**
   * Returns <tt>true</tt> if the specified path points
   * to an existing file or directory.
   */
  public boolean exists(SimplePath path);
	
}
