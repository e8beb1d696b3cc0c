/*
 * Copies, moves or deletes a path through the TaskContext; postInit reads the operation and paths
 * from the configuration. Copying recurses: a directory is created at the destination and each
 * child is copied into it, while a file is streamed from read to write. "move" copies and then
 * deletes the source, and "delete" removes only the source. Any other operation does nothing, and
 * exec returns true in every case.
 */
package max.solar.task;

import java.io.InputStream;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.feedback.Feedback;
import max.solar.path.Path;
import max.solar.util.Config;

import org.w3c.dom.Node;

public class CopyMoveDeleteTask extends TaskSupport {

  private String operation;

  private Path source;

  /**
   * Stays null when the destination-path attribute is absent, which is acceptable for "delete"
   * since it never reads it.
   */
  private Path destination;

  public void preInit( Node conf) throws Exception {
  }

  public void postInit( Node conf) throws Exception {
    operation = Config.get( conf, "@operation");
    source = new Path( Config.get( conf, "@source-path"));
    String destinationStr = Config.get( conf, "@destination-path");
    if ( destinationStr != null) {
      destination = new Path( destinationStr);
    }
  }


  public boolean exec( TaskContext context) throws Exception {
    if ( operation.equals("copy")) {
      copy( source, destination, context);
    } else if ( operation.equals("move")) {
      copy( source, destination, context);
      context.delete( source);
    } else if ( operation.equals("delete")) {
      context.delete( source);
    }
    return true;
  }

  /**
   * Picks directory or file copy by what the source is in the context.
   */
  private void copy( Path src, Path dest, TaskContext context) throws Exception {
    if ( context.isDirectory( src)) {
      copyDirectory( src, dest, context);
    } else {
      copyFile( src, dest, context);
    }
  }

  /**
   * When dest is an existing directory, the file goes inside it under its own name, so
   * "disk/a/f.txt" into "disk/b" becomes "disk/b/f.txt". Otherwise dest is used as the target file
   * path.
   */
  private void copyFile( Path src, Path dest, TaskContext context) throws Exception {
    Path destFile = null;
    if ( context.isDirectory( dest)) {
      String pathName = src.getName();
      destFile = new Path( dest, pathName);
    } else {
      destFile = dest;
    }
    InputStream is = context.read( src);
    context.write( destFile, is, true);
  }

  /**
   * The label, keyed by source path, is removed in finally even when a child copy fails. Each
   * child is copied to dest plus its name, so the destination tree mirrors the source.
   */
  private void copyDirectory( Path src, Path dest, TaskContext context) throws Exception {
    Feedback feedback = context.getFeedback();
    String key = "copy.directory." + src;
    try {
      feedback.pushLabel( key, "Copying directory " + src);
      context.mkdirs( dest);
      Path[] list = context.list( src);
      for ( int i = 0; i < list.length; i++) {
        copy( list[i], new Path( dest, list[i].getName()), context);
      }
    } finally {
      feedback.remove( key);
    }
  }

}
