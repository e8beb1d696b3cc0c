/*
 * Runs the text task flows against files written into the home directory and reads the results
 * through the context, so the edited copies in the work area count. A failed task or a search with
 * no match must leave no copy in the work area.
 */
package max.solar.task;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import max.solar.Gui;
import max.solar.TaskTestSupport;
import max.solar.path.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

public class TextTasksTest extends TaskTestSupport {

	@Test
	public void insertTextAfterBeforeAndAtTheEnd() throws Exception {
		write("conf.txt", "a=1\nb=2\n");
		run("insert-text");
		// From "a=1\nb=2\n" the flow inserts the line x=0 after a=1, a 9 before the 2 of b=2, and
		// c=3 at the end.
		assertEquals("a=1\nx=0\nb=92\nc=3\n", read("homeDir/conf.txt"));
	}

	@Test
	public void insertTextFailsWhenThePatternIsNotFound() throws Exception {
		write("conf.txt", "a=1\n");
		Exception exc = assertThrows(Exception.class, () -> run("insert-text-not-found"));
		assertEquals("Pattern not found: zzz", exc.getMessage());
		// The failure message names the pattern, and the file never reaches the work area.
		assertFalse(workArea.exists(new Path("homeDir/conf.txt")));
	}

	@Test
	public void searchReplaceRegularAndLiteral() throws Exception {
		write("s.txt", "v1 v2 a.b axb");
		run("search-replace");
		// The regular replacement turns v1 v2 into w1 w2. The literal one puts "$1" in place of
		// a.b with no group expansion, and axb stays because the dot is not a wildcard.
		assertEquals("w1 w2 $1 axb", read("homeDir/s.txt"));
	}

	@Test
	public void searchReplaceWithoutAMatchLeavesTheFile() throws Exception {
		write("s.txt", "v1");
		run("search-replace-no-match");
		assertFalse(workArea.exists(new Path("homeDir/s.txt")));
	}

	@Test
	public void readTextSetsTheContentAndTheGroups() throws Exception {
		write("version.txt", "name=app\r\nversion=1.2.3\n");
		run("read-text");
		// The CRLF comes back as a plain newline. major and minor come from capture groups, and a
		// variable whose match fails is set to the empty string.
		assertEquals("name=app\nversion=1.2.3\n", js("content"));
		assertEquals("1", js("major"));
		assertEquals("2", js("minor"));
		assertEquals("", js("missing"));
	}

	@Test
	public void writeTextFromTextVariableAndEncoding() throws Exception {
		js("var greeting = 'hi'");
		run("write-text");
		assertEquals("hello", read("homeDir/w1.txt"));
		assertEquals("hi!", read("homeDir/w2.txt"));
		// The encoding set in the flow writes w3.txt as the single byte 0xe8.
		assertArrayEquals(new byte[] { (byte) 0xe8 }, context.read(new Path("homeDir/w3.txt")).readAllBytes());
	}

	@Test
	@Timeout(60)
	public void showTextJoinsFileTextAndNotes() throws Exception {
		write("readme.txt", "README");
		FutureTask<Boolean> show = Gui.start(() -> run("show-text"));
		Gui.button(frame, "Next");
		String separator = "\n\n--------------------------------------------------------\n\n";
		// The page shows the file text, the flow's text and the notes joined by a dashed
		// separator, followed by the option Next and its note "Go on".
		assertTrue(Gui.text(frame).contains("README\n" + separator + "Some text" + separator + "Next\nGo on\n\n"));
		Gui.press(frame, "Next");
		assertTrue(show.get(20, TimeUnit.SECONDS));
	}
}
