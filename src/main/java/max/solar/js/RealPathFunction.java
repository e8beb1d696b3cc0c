/*
 * Script function that maps a virtual path to the local file behind its mount point and returns
 * that file's path as a string, optionally with a chosen separator character.
 */
package max.solar.js;

import java.io.File;

import max.solar.mount.FSMountPoint;
import max.solar.mount.MountPoints;
import max.solar.path.Path;
import max.solar.util.Utils;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

/**
 * Finds the absolute path to the file.
 */
public
class RealPathFunction extends BaseFunction {
  
  public
  Object call(Context jsContext,  Scriptable scope, 
	      Scriptable thisObj, Object[] args
	      ) throws JavaScriptException {
    Object mountPointsObj = scope.get("mountPoints", scope);
    MountPoints mountPoints = (MountPoints) Context.toType(mountPointsObj, MountPoints.class);
    Path path = new Path(args[0].toString());
    // The cast requires the mount point named by the path to be an FSMountPoint; a mount point of
    // another class throws ClassCastException, and an unmounted name gives null.
    FSMountPoint mp = (FSMountPoint) mountPoints.getMountPoint(path);
    File ret = mp.getFile(path.getSimplePath());
	  if(args.length > 1 && args[1] != null) {
	    // Only the first character of the second argument is used as the separator, for example
	    // "/" or "\\".
	    String sep = args[1].toString();
		  return Utils.getPath(ret, sep.charAt(0));
	  } else {
	    return Utils.getPath(ret);
	  }
  }
  
}
