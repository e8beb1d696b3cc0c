package library;

import java.io.ByteArrayInputStream;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.path.Path;
import max.solar.util.Config;

import org.w3c.dom.Node;

/**
 * A task of the custom library lib/tasks.jar: writes "stamped" to its file.
 */
public class StampTask extends TaskSupport {

	private String file;

	public void preInit(Node node) {
	}

	public void postInit(Node node) throws Exception {
		file = Config.get(node, "@file");
	}

	public boolean exec(TaskContext context) throws Exception {
		context.write(new Path(file), new ByteArrayInputStream("stamped".getBytes()), true);
		return true;
	}
}
