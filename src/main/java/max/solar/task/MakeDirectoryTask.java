/*
 * Asks the task context to create the directory named by the directory-path attribute and reports
 * success.
 */
package max.solar.task;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.path.Path;
import max.solar.util.Config;

import org.w3c.dom.Node;

public class MakeDirectoryTask extends TaskSupport {

	private Path directory;
	
	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#preInit(org.w3c.dom.Node)
	 */
	public void preInit(Node conf) throws Exception {
	}
	
	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#postInit(org.w3c.dom.Node)
	 */
	public void postInit(Node conf) throws Exception {
		// The path is built once at configuration time and reused on every exec.
		directory = new Path(Config.get(conf, "@directory-path"));
	}
	
	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#exec(max.solar.TaskContext)
	 */
	public boolean exec(TaskContext context) throws Exception {
		context.mkdirs(directory);
		return true;
	}

}
