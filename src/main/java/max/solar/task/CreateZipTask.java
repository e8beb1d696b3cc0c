/*
 * Builds a zip of a directory tree held in the TaskContext and stores it at zipFile. exec writes
 * the archive into a local temporary file, closes it, and then streams it to the target path
 * through the context. createZip walks the tree depth-first with an explicit stack. It adds one
 * entry per file, named relative to sourceDir, and updates a label and progress bar as it goes.
 * Feedback keys are removed and the temporary file is deleted in finally blocks.
 */
package max.solar.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.feedback.Feedback;
import max.solar.path.Path;
import max.solar.util.Config;
import max.solar.util.Utils;

import org.w3c.dom.Node;

public class CreateZipTask extends TaskSupport {

  private String zipFile;
  private String sourceDir;

  public void postInit( Node node) throws Exception {
    zipFile = Config.get( node, "@zip-file");
    sourceDir = Config.get( node, "@source-dir");
  }

  public void preInit( Node conf) {
  }


  public boolean exec( TaskContext context) throws Exception {
    // Deleted in the finally below; deleteOnExit is a fallback if the process exits before that.
    File tempFile = File.createTempFile( "solar.ring.", ".tmp");
    tempFile.deleteOnExit();

    Feedback feedback = context.getFeedback();
    String key = "create.zip." + name;
    try {
      feedback.pushLabel( key, "Creating zip " + zipFile + "...");
      //
      // the zip is built in a local temporary file first
      //
      FileOutputStream ostream = new FileOutputStream( tempFile);
      try {
        createZip( ostream, context);
        ostream.flush();
      } finally {
        ostream.close();
      }
      //
      FileInputStream istream = new FileInputStream( tempFile);
      context.write( new Path( zipFile), istream, true);
    } finally {
      feedback.remove( key);
      tempFile.delete();
    }
    return true;
  }

  /**
     Create the actual zip file
  */
  private void createZip( OutputStream ostream, TaskContext context) throws Exception {
    Feedback feedback = context.getFeedback();
    // Keys include the task name, so two zip tasks don't overwrite each other's labels.
    String keyLabel = "create.zip." + name + ".label";
    String keyBar = "create.zip." + name + ".bar";
    try {
      ZipOutputStream zip = new ZipOutputStream( ostream);

      // N is the progress total; counter grows only for file entries.
      int N = context.countFiles( new Path( sourceDir));
      int counter = 0;
      Stack stack = new Stack();
      Path sourcePath = new Path( sourceDir);
      stack.push( sourcePath);
      // Example: sourceDir "disk/src" and file "disk/src/a/b.txt" leave "/a/b.txt". Reparsing that
      // drops the leading slash and gives entry "a/b.txt"; a file directly under the root gives
      // just its name.
      String prefixToRemove = sourcePath.getFullPath();
      int len = prefixToRemove.length();
      while ( ! stack.isEmpty()) {
        Path path = (Path) stack.pop();
        String entryName = new Path( path.getFullPath().substring( len)).getFullPath();
        ZipEntry entry = new ZipEntry( entryName);
        feedback.pushLabel( keyLabel, path.getFullPath());
        feedback.pushProgressive( keyBar, counter, N);
        // Directories get no entry of their own, only their children are pushed, so empty
        // directories are left out of the zip.
        if ( context.isFile( path)) {
          zip.putNextEntry( entry);
          counter++;
          InputStream istream = context.read( path);
          try {
            Utils.copy( istream, zip, false);
          } finally {
            istream.close();
          }
        } else {
          Path[] list = context.list( path);
          for ( int i = 0; i < list.length; i++) {
            stack.push( list[i]);
          }
        }
      }
      // finish writes the zip's central directory; close also closes ostream, which exec closes
      // again.
      zip.finish();
      zip.flush();
      zip.close();
    } finally {
      feedback.remove( keyBar);
      feedback.remove( keyLabel);
    }
  }

}
