/*
 * Runs a nested TaskFlow once for each selected entry under a directory. exec first builds the
 * full list of entries, descending into subdirectories if recursive. For each entry it stores the
 * full path in the JavaScript loop variable and runs the flow, and it returns false as soon as one
 * run returns false. An entry is dropped if an exclude regex matches. It must then have the kind
 * chosen by which, and it must match every include regex that is set. Pattern.matches makes each
 * regex match the whole string.
 */
package max.solar.task;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import max.solar.TaskContext;
import max.solar.TaskFlow;
import max.solar.TaskSupport;
import max.solar.feedback.Feedback;
import max.solar.path.Path;
import max.solar.util.Config;

import org.w3c.dom.Node;

/**
   For each file/directory in a directory perform a series of task
 */
public class ForEachTask extends TaskSupport {

  /**
   * Values of which, parsed in postInit from the which attribute.
   */
  public static final int ALL = 0;
  public static final int FILES = 1;
  public static final int DIRECTORIES = 2;

  private String directory;

  /**
   * The -File regexes match the entry name; the -Path regexes match the full path.
   */
  private String reIncludeFile;

  private String reExcludeFile;

  private String reIncludePath;

  private String reExcludePath;

  private String loopVariable;

  private int which;

  private TaskFlow taskFlow;

  private boolean recursive;


  public void preInit( Node node) {
  }

  public void postInit( Node node) throws Exception {
    taskFlow = new TaskFlow( node);
    directory = Config.get( node, "@directory");
    reIncludeFile = Config.get( node, "@re-include-file");
    reExcludeFile = Config.get( node, "@re-exclude-file");
    reIncludePath = Config.get( node, "@re-include-path");
    reExcludePath = Config.get( node, "@re-exclude-path");
    // Defaults to "yes"; any other value turns recursion off.
    recursive = Config.get( node, "@recursive", "yes").equals("yes");
    loopVariable = Config.get( node, "@js-loop-variable");
    String whichStr = Config.get( node, "@which", "all");
    // Any value other than "files" or "directories", or none, selects ALL.
    if ( whichStr.equals("files")) {
      which = FILES;
    } else if ( whichStr.equals("directories")) {
      which = DIRECTORIES;
    } else { // all
      which = ALL;
    }
  }


  /**
     Perform this Task.
  */
  public boolean exec( TaskContext context) throws Exception {
    Path dirPath = new Path( directory);
    // The list is built before any flow runs, so entries the flow adds or removes don't change
    // this loop.
    List list = list( context, dirPath);
    Iterator it = list.iterator();
    Feedback feedback = context.getFeedback();
    int len = list.size();
    int counter = 0;
    String keyLabel = getName() + ".foreach.label";
    String keyFile = getName() + ".foreach.file";
    String keyBar = getName() + ".foreach.bar";
    try {
      feedback.pushLabel( keyLabel, getLabel());
      while ( it.hasNext()) {
        Path file = (Path) it.next();
        feedback.pushLabel( keyFile, file.getFullPath());
        counter++;
        feedback.pushProgressive( keyBar, counter, len);
        // Set before each run so the flow sees the current entry's full path.
        Config.putJSObject( loopVariable, file.getFullPath());
        boolean result = taskFlow.exec( context);
        // Returning here still runs the finally that clears the feedback.
        if ( ! result) return false;
      }
    } finally {
      feedback.remove( keyLabel);
      feedback.remove( keyFile);
      feedback.remove( keyBar);
    }
    return true;
  }

  /**
   * Order is pre-order: each entry comes before the contents of its subdirectory. Recursion does
   * not depend on selected, so with which=FILES a directory "d/a" is skipped but its file "d/a/x"
   * is still listed.
   */
  private List list( TaskContext context, Path dirPath) throws Exception {
    List list = new LinkedList();
    Path[] files = context.list( dirPath);
    for ( int i = 0; i < files.length; i++) {
      Path path = files[i];
      if ( selected( context, path)) {
        list.add( path);
      }
      if ( recursive && context.isDirectory( path)) {
        List sub = list( context, path);
        list.addAll( sub);
      }
    }
    return list;
  }

  /**
   * Exclusion is checked first, then the kind of entry, then the include regexes.
   */
  private boolean selected( TaskContext context, Path path) throws Exception {
    String pathStr = path.getFullPath();
    String pathName = path.getName();
    if ( ! checkExclude( pathStr, pathName)) {
      return false;
    }
    boolean toProcess = false;
    //
    switch ( which) {
    case FILES:
      toProcess = context.isFile( path);
      break;
    case DIRECTORIES:
      toProcess = context.isDirectory( path);
      break;
    default:
      toProcess = true;
    }
    if ( ! toProcess) return false;
    //
    if ( reIncludeFile != null) {
      // Both include regexes must match when both are set.
      toProcess &= Pattern.matches( reIncludeFile, pathName);
    }
    if ( reIncludePath != null) {
      toProcess &= Pattern.matches( reIncludePath, pathStr);
    }
    return toProcess;
  }

  private boolean checkExclude( String pathStr, String pathName) {
    if ( reExcludeFile != null) {
      if ( Pattern.matches( reExcludeFile, pathName)) {
        return false;
      }
    }
    if ( reExcludePath != null) {
      if ( Pattern.matches( reExcludePath, pathStr)) {
        return false;
      }
    }
    return true;
  }

}
