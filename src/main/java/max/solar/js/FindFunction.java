/*
 * Script function that runs a regular expression over a string and returns one capture group of
 * the first match, or an empty string when nothing matches.
 */
package max.solar.js;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

/**
 * Finds a group matching the regex.
 */
public 
class FindFunction extends BaseFunction {
  
  public
  Object call(Context jsContext,  Scriptable scope, 
	      Scriptable thisObj, Object[] args
	      ) throws JavaScriptException {
    String text = args[0].toString();
    String re = args[1].toString();
  	int group = 0;
    if(args.length > 2) {
      // The optional third argument arrives as a script number, so it is parsed as a double and
      // truncated; for example, "2.0" selects group 2.
      group = new Double(args[2].toString()).intValue();
    }
    Pattern pattern = Pattern.compile(re);
    Matcher matcher = pattern.matcher(text);
    if(matcher.find()) {
      // Group 0 is the whole match, and a group that took no part in the match yields null.
      return matcher.group(group);
    } else {
      return "";
    }
  }
  
}
