/*
 * Runs install and uninstall through InstallationProcess against a temporary home directory,
 * pressing the SetupFrame's buttons from the test thread while the process runs in Gui's
 * background thread. Each test starts with app.txt holding "old" and obsolete.txt holding
 * "obsolete". Afterwards it checks the files, the recovery areas under the history directory and
 * the work area .warea. The script variable "mode" is set to "ok" for runs expected to succeed and
 * to "fail" for the one expected to report a failing task.
 */
package max.solar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import max.solar.gui.ExceptionPanel;
import max.solar.gui.SetupFrame;
import max.solar.util.Config;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Install and uninstall of the setup.xml among the test resources, as SetupFrame.main joins them.
 */
@Timeout(60)
public class InstallationProcessTest {
	/**
	 * A fresh directory for each test, so each run starts with only the two files written in
	 * openFrame.
	 */
	@TempDir
	File home;
	SetupFrame frame;

	@BeforeEach
	public void openFrame() throws Exception {
		frame = new SetupFrame();
		frame.setVisible(true);
		Files.writeString(new File(home, "app.txt").toPath(), "old");
		Files.writeString(new File(home, "obsolete.txt").toPath(), "obsolete");
	}

	@AfterEach
	public void closeFrame() {
		frame.dispose();
	}

	/**
	 * Creates the process and sets "mode" before the background thread starts, so the variable is
	 * in place before exec runs. The returned future lets the test wait for the run to end or see
	 * its exception.
	 */
	private FutureTask<Object> start(String operation, String mode) throws Exception {
		InstallationProcess process = new InstallationProcess(frame, home);
		Config.putJSObject("mode", mode);
		return Gui.start(() -> {
			process.exec(operation);
			return null;
		});
	}

	private String read(String path) throws Exception {
		return Files.readString(new File(home, path).toPath());
	}

	private File[] recoveryAreas() {
		return new File(home, InstallationHistory.DEFAULT_HISTORY_DIR).listFiles();
	}

	/**
	 * A full install: press Next on the first page, wait until Bye is offered, check the success
	 * text, then press Bye so that exec returns.
	 */
	private void install() throws Exception {
		FutureTask<Object> install = start("install", "ok");
		Gui.press(frame, "Next");
		Gui.button(frame, "Bye");
		assertTrue(Gui.text(frame).contains("Test Application has been installed successfully."));
		Gui.press(frame, "Bye");
		// get rethrows a failure of exec wrapped in an ExecutionException, and gives up after 20
		// seconds if the process never ends.
		install.get(20, TimeUnit.SECONDS);
	}

	@Test
	public void installAppliesTheTasksAndKeepsTheOriginals() throws Exception {
		install();
		assertEquals("new", read("app.txt"));
		assertEquals("notes", read("docs/notes.txt"));
		assertEquals("stamped", read("stamp.txt"));
		// The obsolete file is gone and the install leaves no work area behind.
		assertFalse(new File(home, "obsolete.txt").exists());
		assertFalse(new File(home, ".warea").exists());
		File[] areas = recoveryAreas();
		assertEquals(1, areas.length);
		assertTrue(areas[0].getName().startsWith(".setup-"));
		// Both originals the install replaced or deleted are backed up under .bck/homeDir in the
		// single recovery area, beside a copy of the task library.
		assertEquals("old", Files.readString(new File(areas[0], ".bck/homeDir/app.txt").toPath()));
		assertEquals("obsolete", Files.readString(new File(areas[0], ".bck/homeDir/obsolete.txt").toPath()));
		assertTrue(new File(areas[0], "lib/tasks.jar").isFile());
		String properties = Files.readString(new File(areas[0], RecoveryArea.PROPERTIES_FILE).toPath());
		assertTrue(properties.contains("mountPoint.homeDir.path = " + home.getCanonicalPath()));
		// The three created paths are numbered from 0, with newFile.N holding the count, and the
		// docs directory is listed before the file inside it.
		assertTrue(properties.contains("newFile.N = 3\n"));
		assertTrue(properties.contains("newFile.0 = homeDir/docs\n"));
		assertTrue(properties.contains("newFile.1 = homeDir/docs/notes.txt\n"));
		assertTrue(properties.contains("newFile.2 = homeDir/stamp.txt\n"));
	}

	@Test
	public void uninstallRestoresTheOriginals() throws Exception {
		install();
		FutureTask<Object> uninstall = start("uninstall", "ok");
		// Uninstall offers no Next page; the first choice the test waits for is Bye.
		Gui.button(frame, "Bye");
		assertTrue(Gui.text(frame).contains("Test Application has been uninstalled successfully."));
		Gui.press(frame, "Bye");
		uninstall.get(20, TimeUnit.SECONDS);
		// Both backed-up originals are back, the created docs tree and stamp.txt are removed, and
		// no history directory remains.
		assertEquals("old", read("app.txt"));
		assertEquals("obsolete", read("obsolete.txt"));
		assertFalse(new File(home, "docs").exists());
		assertFalse(new File(home, "stamp.txt").exists());
		assertFalse(new File(home, InstallationHistory.DEFAULT_HISTORY_DIR).exists());
	}

	@Test
	public void aFailingTaskIsReportedAndLeavesNothing() throws Exception {
		FutureTask<Object> install = start("install", "fail");
		Gui.press(frame, "Next");
		Gui.button(frame, "Cancel");
		// The failure shows as exactly one ExceptionPanel whose text names missing.txt, and Cancel
		// is the way out.
		assertEquals(1, Gui.find(frame, ExceptionPanel.class).size());
		assertTrue(Gui.text(frame).contains("missing.txt"));
		Gui.press(frame, "Cancel");
		install.get(20, TimeUnit.SECONDS);
		// Nothing from the failed run stays: no work area, no recovery area, and app.txt
		// unchanged.
		assertFalse(new File(home, ".warea").exists());
		assertEquals(0, recoveryAreas().length);
		assertEquals("old", read("app.txt"));
	}

	@Test
	public void anUnknownOperationIsReported() throws Exception {
		// exec does not know "upgrade". It reports the name and offers Cancel, and get then
		// returns normally, so the run ends without throwing.
		FutureTask<Object> upgrade = start("upgrade", "ok");
		Gui.button(frame, "Cancel");
		assertTrue(Gui.text(frame).contains("invalid operation: upgrade"));
		Gui.press(frame, "Cancel");
		upgrade.get(20, TimeUnit.SECONDS);
	}

	@Test
	public void cancelAppliesNothing() throws Exception {
		FutureTask<Object> install = start("install", "ok");
		// Cancel on the first page, before Next, ends the install with the home directory
		// untouched and no recovery area.
		Gui.press(frame, "Cancel");
		install.get(20, TimeUnit.SECONDS);
		assertEquals("old", read("app.txt"));
		assertFalse(new File(home, "docs").exists());
		assertFalse(new File(home, ".warea").exists());
		assertEquals(0, recoveryAreas().length);
	}
}
