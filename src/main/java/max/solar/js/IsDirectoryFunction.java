/*
 * Script function that finds the task context in the calling scope and asks it whether a virtual
 * path names a directory, returning a Boolean.
 */
package max.solar.js;

import max.solar.TaskContext;
import max.solar.path.Path;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

/**
 * Returns true if the virtual file points to a directory.
 */
public 
class IsDirectoryFunction extends BaseFunction {
  
  public
  Object call(Context jsContext,  Scriptable scope, 
	      Scriptable thisObj, Object[] args
	      ) throws JavaScriptException {
    Object taskContextObj = scope.get("taskContext", scope);
    TaskContext context = (TaskContext) Context.toType(taskContextObj, TaskContext.class);
		
 	// The argument's string form becomes a virtual Path, so it is resolved by the task context and
 	// not by java.io.File on the local disk.
 	Path path = new Path(args[0].toString());
	return new Boolean(context.isDirectory(path));
  }
  
}
