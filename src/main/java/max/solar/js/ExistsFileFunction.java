/*
 * Script function that reports whether a path exists on the local disk, checking it with
 * java.io.File rather than through the virtual mount points.
 */
package max.solar.js;

import java.io.File;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

/**
 * Returns true if the file exists in the file system.
 */
public 
class ExistsFileFunction extends BaseFunction {
  
  public
  Object call(Context jsContext,  Scriptable scope, 
	      Scriptable thisObj, Object[] args
	      ) throws JavaScriptException {
 	// The first argument is read as a local path, so a relative path resolves against the process
 	// working directory.
 	File path = new File(args[0].toString());
	return new Boolean(path.exists());
  }
  
}
