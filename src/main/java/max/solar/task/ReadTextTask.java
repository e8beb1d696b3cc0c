/*
 * Reads a text file from the task context, stores its whole content in a script variable, then
 * fills further script variables from regular-expression matches on that content. postInit
 * compiles each regular-expression child once, so an invalid pattern fails at configuration rather
 * than at exec.
 */
package max.solar.task;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.path.Path;
import max.solar.util.Config;
import max.solar.util.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ReadTextTask. Read a text file and put the content in a JS variable. 
 *
 */
public class ReadTextTask extends TaskSupport {

	private String file;
	private String encoding;
	private String jsVariable;
	private RegularExpression[] regularExpressions;

	private static class RegularExpression {

		private String jsVariable;
		private Pattern pattern;
		private int group;

		public RegularExpression(Node conf) throws Exception {
			jsVariable = Config.get(conf, "@js-variable");
			pattern = Pattern.compile(Config.get(conf, "@re-pattern"));
			group = Config.getInteger(conf, "@group");
		}

		public void process(String content) throws Exception {
			Matcher matcher = pattern.matcher(content);
			String val;
			if (matcher.find()) {
				// Only the first match is used, and a group that did not take part in it yields
				// null. Example: pattern version=(\d+) with group 1 on "version=42" gives "42".
				val = matcher.group(group);
			} else {
				// No match stores an empty string, so the variable is still set.
				val = "";
			}
			Config.putJSObject(jsVariable, val);
		}
	}

	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#postInit(org.w3c.dom.Node)
	 */
	public void postInit(Node node) throws Exception {
		file = Config.get(node, "@file");
		jsVariable = Config.get(node, "@js-variable");
		encoding = Config.get(node, "@encoding");
		NodeList list = Config.getNodeList(node, "regular-expression");
		regularExpressions = new RegularExpression[list.getLength()];
		for (int i = 0; i < regularExpressions.length; i++) {
			regularExpressions[i] = new RegularExpression(list.item(i));
		}
	}

	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#preInit(org.w3c.dom.Node)
	 */
	public void preInit(Node conf) {
	}

	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#exec(max.solar.TaskContext)
	 */
	public boolean exec(TaskContext context) throws Exception {
		Path path = new Path(file);
		InputStream is = context.read(path);
		String fileContent = Utils.readTextFile(is, encoding);
		Config.putJSObject(jsVariable, fileContent);
		// Expressions run in configuration order after the content variable is set; two writing
		// the same variable leave the later value.
		for (int i = 0; i < regularExpressions.length; i++) {
			RegularExpression re = regularExpressions[i];
			re.process(fileContent);
		}
		return true;
	}

}
