/*
 * Checks the command-line main methods of Config and Path by capturing what they print to standard
 * output. The output helper redirects System.out to a buffer while the given main runs, then
 * restores it.
 */
package max.solar.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import max.solar.path.Path;

import org.junit.jupiter.api.Test;

/**
 * The command lines of Config and Path.
 */
public class CommandLineTest {

	private String output(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The stream flushes automatically, so every printed line is in the buffer when it is
		// read.
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			// System.out is restored in finally, so a failing main does not leave it redirected
			// for later tests.
			System.setOut(out);
		}
		// Platform line separators become "\n", so the expected strings hold on every operating
		// system.
		return buffer.toString().replace(System.lineSeparator(), "\n");
	}

	@Test
	public void configPrintsTheValueOfAnXPath() throws Exception {
		assertEquals("setup.xml[/solar-ring/@title] = Test Application\n", output(() -> {
			// Config.main throws checked exceptions, which a Runnable cannot, so they are wrapped.
			try {
				Config.main(new String[] { "setup.xml", "/solar-ring/@title" });
			} catch (Exception exc) {
				throw new RuntimeException(exc);
			}
		}));
	}

	@Test
	public void pathPrintsBothPaths() {
		// "a//./b" normalizes to a/b, and "../c" taken from a/b gives a/c; both share homeDir as
		// their mount point.
		assertEquals("Full path..: homeDir/a/b\nParent.....: homeDir/a\nMount point: homeDir\nPath.......: a/b\n"
				+ "----------------\n"
				+ "Full path..: homeDir/a/c\nParent.....: homeDir/a\nMount point: homeDir\nPath.......: a/c\n",
				output(() -> Path.main(new String[] { "homeDir", "a//./b", "../c" })));
		// With "-" as the first argument, the backslashed "\res\" becomes the mount point res,
		// with an empty path and no Parent line.
		assertEquals("Full path..: res\nMount point: res\nPath.......: \n----------------\n"
				+ "Full path..: res/x\nParent.....: res\nMount point: res\nPath.......: x\n",
				output(() -> Path.main(new String[] { "-", "\\res\\", "x" })));
	}
}
