/*
 * Extracts a zip file from the TaskContext into a destination directory. The zip is first copied
 * to a local temporary file because ZipFile opens only local files. Each entry is resolved to
 * destination plus its name and checked to lie inside destination. A directory entry is then
 * created, and a file entry is written through the context. The label and progress bar update per
 * entry. A finally block clears the feedback keys, closes the zip and deletes the temporary file.
 */
package max.solar.task;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.feedback.Feedback;
import max.solar.path.Path;
import max.solar.util.Config;
import max.solar.util.Utils;

import org.w3c.dom.Node;

public class ExplodeZipTask extends TaskSupport {

  private String destination;
  private String zipFileName;


  public void preInit( Node node) {
  }

  public void postInit( Node node) throws Exception {
    destination = Config.get( node, "@destination");
    zipFileName = Config.get( node, "@zip-file");
  }

  public boolean exec( TaskContext context) throws Exception {
    //
    // The java zip package works only on local file
    //
    InputStream istream = context.read( new Path( zipFileName));
    File temp = Utils.copyToTempFile( istream);
    ZipFile zipFile = new ZipFile( temp);
    //
    int numEntries = zipFile.size();
    String entryName;
    Feedback feedback = context.getFeedback();
    //---- update feedback
    // text
    String keyText = getName() + ".text";
    // label
    String keyLabel = getName() + ".label";
    // progressive bar
    String keyBar = getName() + ".bar";
    feedback.pushLabel( keyText, "Exploding " + zipFileName + "...");
    //
    int counter = 0;
    // Normalized destination used for the containment check, e.g. "disk/out/" becomes "disk/out".
    String destinationPath = new Path( destination + "/").getFullPath();
    try {
      for ( Enumeration entries = zipFile.entries(); entries.hasMoreElements(); ) {
        ZipEntry entry = (ZipEntry) entries.nextElement();
        entryName = entry.getName();
        // destination
        Path path = new Path( destination + "/" + entryName);
        if ( ! isInside( destinationPath, path.getFullPath())) {
          throw new RuntimeException( "Illegal zip entry: " + entryName);
        }
        // update feedback
        feedback.pushLabel( keyLabel, path.getFullPath());
        counter++;
        feedback.pushProgressive( keyBar, counter, numEntries);
        //
        if ( entry.isDirectory()) {
          context.mkdirs( path);
        } else {
          context.write( path, zipFile.getInputStream( entry), true);
        }
      }
    } finally {
      feedback.remove( keyLabel);
      feedback.remove( keyBar);
      feedback.remove( keyText);
      zipFile.close();
      temp.delete();
    }
    return true;
  }

  /**
   * Appending "/" keeps a sibling such as "disk/outer" from counting as inside "disk/out". An
   * empty base accepts every path.
   */
  private static boolean isInside( String basePath, String fullPath) {
    if ( basePath.equals("")) {
      return true;
    }
    return fullPath.equals( basePath) || fullPath.startsWith( basePath + "/");
  }

}
