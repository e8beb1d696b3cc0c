/*
 * Script function that opens a modal Swing chooser limited to directories and returns the absolute
 * path the user approves, or an empty string on cancel. The chooser is built on the first call and
 * reused, so it keeps its state between calls.
 */
package max.solar.js;

import java.io.File;

import javax.swing.JFileChooser;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

/**
 * Shows a dialog box allowing the user to select a directory.
 */
public 
class SelectDirFunction extends BaseFunction {
  
  /**
   * Created lazily on the first call and kept for all later calls of this function object.
   */
  private JFileChooser selectDirFileChooser = null;

  public
  Object call(Context jsContext,  Scriptable scope, 
	      Scriptable thisObj, Object[] args
	      ) throws JavaScriptException {
    if(selectDirFileChooser == null) {
      // The starting folder comes from the script variable homeDir in the calling scope.
      File f = new File(Context.toString(scope.get("homeDir", scope)));
   		selectDirFileChooser = new JFileChooser(f);
      selectDirFileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
      selectDirFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      selectDirFileChooser.setMultiSelectionEnabled(false);
    }
		File selected = selectDirFileChooser.getSelectedFile();
    selectDirFileChooser.setDialogTitle(args[0].toString());
    // A null parent leaves the dialog without an owner window, and "Select" labels the approve
    // button; the call blocks until the dialog closes.
    int ret = selectDirFileChooser.showDialog(null, "Select");
    if(ret == JFileChooser.APPROVE_OPTION) {
      selected = selectDirFileChooser.getSelectedFile();
      // If approve is pressed with nothing selected, the result falls back to homeDir.
      if(selected == null) {
        selected = new File(Context.toString(scope.get("homeDir", scope)));
      }
      return selected.getAbsolutePath();
    } else {
      return "";
    }
  }
  
}
