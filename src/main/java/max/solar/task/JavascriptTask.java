/*
 * Keeps the text of the script element and returns, as the task's result on each exec, the boolean
 * that Config.toBoolean derives from it.
 */
package max.solar.task;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.util.Config;

import org.w3c.dom.Node;

public class JavascriptTask extends TaskSupport {

	private String js;
	
	public void preInit(Node node) {
	}

	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#postInit(org.w3c.dom.Node)
	 */
	public void postInit(Node node) throws Exception {
		js = Config.get(node, "script");
	}

	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#exec(max.solar.TaskContext)
	 */
	public boolean exec(TaskContext context) throws Exception {
		return Config.toBoolean(js);
	}

}
