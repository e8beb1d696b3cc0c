package max.solar.js;

import max.solar.TaskContext;
import max.solar.path.Path;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

/**
 * Returns true if the virtual file system contains a file on the specified path.
 */
public 
class IsFileFunction extends BaseFunction {
  
  static Class taskContextClass;
  
  public
  Object call(Context jsContext,  Scriptable scope, 
	      Scriptable thisObj, Object[] args
	      ) throws JavaScriptException {
    Object taskContextObj = scope.get("taskContext", scope);
    // The TaskContext class is looked up once and cached in a static field that is shared by every
    // instance.
    Class type = taskContextClass;
    if(type == null) {
      try {
        type = Class.forName("max.solar.TaskContext");
      } catch(ClassNotFoundException exc) {
	throw new NoClassDefFoundError(exc.getMessage());
      }
      taskContextClass = type;
    }

    // Converts the scope's taskContext value to a Java TaskContext. The call fails if the scope
    // holds nothing convertible.
    Object converted = Context.toType(taskContextObj, type);
    TaskContext context = (TaskContext) converted;
		
 	// The argument is a virtual path, resolved by the task context rather than the host file
 	// system.
 	Path path = new Path(args[0].toString());
	return new Boolean(context.isFile(path));
  }
  
}
