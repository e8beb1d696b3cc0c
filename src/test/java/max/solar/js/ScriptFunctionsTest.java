/*
 * Each test evaluates script text through js or Config.applyJS and compares the result as a
 * string, so booleans come back as "true" or "false". The file functions run against the task
 * context that TaskTestSupport builds for each test. selectDir opens a real file chooser, which
 * the test finds among the open windows and cancels.
 */
package max.solar.js;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import max.solar.Gui;
import max.solar.TaskTestSupport;
import max.solar.path.Path;
import max.solar.util.Config;
import max.solar.util.Utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The functions that Initializer registers from jsFunctions.properties, called from scripts, and
 * the {{...}} templates of setup.xml values.
 */
public class ScriptFunctionsTest extends TaskTestSupport {

	@Test
	public void templatesAreFilled() throws Exception {
		js("var name = 'app'");
		assertEquals("a2b app", Config.applyJS("a{{1+1}}b {{name}}"));
		// An unclosed {{ is kept as plain text.
		assertEquals("x {{open", Config.applyJS("x {{open"));
		// A template whose expression fails gives the fallback when one is passed, and throws
		// without one.
		assertEquals("?", Config.applyJS("{{nosuch}}", "?"));
		assertThrows(Exception.class, () -> Config.applyJS("{{nosuch}}"));
	}

	@Test
	public void virtualFileFunctionsSeeTheWorkAreaFirst() throws Exception {
		write("old.txt", "old");
		context.write(new Path("homeDir/new/n.txt"), new ByteArrayInputStream("n".getBytes()), true);
		context.delete(new Path("homeDir/old.txt"));
		assertEquals("true", js("exists('homeDir/new/n.txt') && isFile('homeDir/new/n.txt')"));
		assertEquals("true", js("isDirectory('homeDir/new') && !isFile('homeDir/new')"));
		// exists and isFile go by the work area, so the deleted old.txt is absent. existsFile
		// reads the real disk path, where old.txt still is and where new was never written.
		assertEquals("false", js("exists('homeDir/old.txt') || isFile('homeDir/old.txt')"));
		assertEquals("true", js("existsFile(homeDir + '/old.txt')"));
		assertEquals("false", js("existsFile(homeDir + '/new')"));
	}

	@Test
	public void findAndRealPath() throws Exception {
		// The backslash is escaped twice, for Java and for the script string. The third argument
		// picks capture group 1, "1". Without it the whole match "version=1" is returned, and no
		// match gives the empty string.
		assertEquals("1", js("find('version=1.2', 'version=(\\\\d+)', 1)"));
		assertEquals("version=1", js("find('version=1.2', 'version=\\\\d')"));
		assertEquals("", js("find('none', 'version')"));
		String real = Utils.getPath(new File(home, "a/b.txt"));
		// realPath maps the homeDir mount to the temporary directory, and the second argument sets
		// the separator to a backslash.
		assertEquals(real, js("realPath('homeDir/a/b.txt')"));
		assertEquals(real.replace('/', '\\'), js("realPath('homeDir/a/b.txt', '\\\\')"));
	}

	@Test
	@Timeout(60)
	public void selectDirAnswersEmptyOnCancel() throws Exception {
		FutureTask<String> select = Gui.start(() -> js("selectDir('Pick a directory')"));
		JFileChooser chooser = null;
		// Polls the open windows until a showing dialog holds a file chooser; meanwhile the
		// script's thread is blocked in selectDir.
		while (chooser == null) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && !Gui.find(window, JFileChooser.class).isEmpty()) {
					chooser = Gui.find(window, JFileChooser.class).get(0);
				}
			}
			Thread.sleep(20);
		}
		assertEquals("Pick a directory", chooser.getDialogTitle());
		JFileChooser shown = chooser;
		// The cancel runs on the event thread, and selectDir then answers with the empty string.
		SwingUtilities.invokeAndWait(shown::cancelSelection);
		assertEquals("", select.get(20, TimeUnit.SECONDS));
	}
}
