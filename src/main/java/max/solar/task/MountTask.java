/*
 * Creates a file-system mount point over the local directory given by the mount-point attribute
 * and registers it with the task context under the configured name. The directory is wrapped only
 * when exec runs, not at configuration time.
 */
package max.solar.task;

import java.io.File;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.mount.FSMountPoint;
import max.solar.util.Config;

import org.w3c.dom.Node;

public class MountTask extends TaskSupport {

	private String mountPointName;
	private String mountPoint;
	
	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#preInit(org.w3c.dom.Node)
	 */
	public void preInit(Node node) {
	}
	
	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#postInit(org.w3c.dom.Node)
	 */
	public void postInit(Node node) throws Exception {
		mountPointName = Config.get(node,"@mount-point-name");
		mountPoint = Config.get(node,"@mount-point");
	}
	
	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#exec(max.solar.TaskContext)
	 */
	public boolean exec(TaskContext context) throws Exception {
		FSMountPoint mp = new FSMountPoint(new File(mountPoint));
		context.mount(mountPointName, mp);
		return true;
	}

}
