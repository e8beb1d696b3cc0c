package max.solar;

import java.io.File;
import java.nio.file.Files;

import max.solar.gui.SetupFrame;
import max.solar.mount.FSMountPoint;
import max.solar.mount.MountPoints;
import max.solar.mount.ResourcesMountPoint;
import max.solar.path.Path;
import max.solar.util.Config;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * A real task context as InstallationProcess builds it: a work area and the mount points homeDir
 * and resources, with SetupFrame as the feedback. The flows are the children of /tests in
 * tasks.xml.
 */
public abstract class TaskTestSupport {
	@TempDir
	protected File home;
	@TempDir
	File workDir;
	protected static SetupFrame frame;
	protected WorkArea workArea;
	protected MountPoints mountPoints;
	protected TaskContext context;

	@BeforeAll
	public static void openFrame() throws Exception {
		frame = new SetupFrame();
		frame.setVisible(true);
		Initializer.instance();
	}

	@AfterAll
	public static void closeFrame() {
		frame.dispose();
	}

	@BeforeEach
	public void createContext() throws Exception {
		workArea = new WorkArea(workDir);
		mountPoints = new MountPoints();
		mountPoints.mount("resources", new ResourcesMountPoint("resources"));
		mountPoints.mount("homeDir", new FSMountPoint(home));
		context = new TaskContext(frame, workArea, mountPoints);
		Config.putJSObject("mountPoints", mountPoints);
		Config.putJSObject("homeDir", home.getAbsolutePath());
		Config.putJSObject("taskContext", context);
		SolarURLConnection.setTaskContext(context);
	}

	protected boolean run(String flow) throws Exception {
		return new TaskFlow(Config.getNode("tasks.xml", "/tests/" + flow)).exec(context);
	}

	/**
	 * What the tasks see at the path, the work area first.
	 */
	protected String read(String path) throws Exception {
		return new String(context.read(new Path(path)).readAllBytes(), "UTF-8");
	}

	protected File write(String path, String text) throws Exception {
		File file = new File(home, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	protected String js(String script) throws Exception {
		return Config.executeJS(script);
	}
}
