/*
 * Runs the script flows of tasks.xml with an empty steps array, into which their scripts record
 * what ran. Each test checks both the flow's result and that record. A script returning false ends
 * the flow with false, and the tasks after it never run.
 */
package max.solar.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import max.solar.TaskTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ScriptTasksTest extends TaskTestSupport {

	@BeforeEach
	public void steps() throws Exception {
		js("var steps = []");
	}

	@Test
	public void compoundRunsItsTasksInOrder() throws Exception {
		assertTrue(run("compound"));
		assertEquals("one,two,after", js("steps.join(',')"));
	}

	@Test
	public void aFalseScriptStopsTheFlow() throws Exception {
		assertFalse(run("javascript-false"));
		assertEquals("first", js("steps.join(',')"));
	}

	@Test
	public void loopCountsPassesWhileTheConditionHolds() throws Exception {
		// The loop body runs for pass 0, 1 and 2, and leaves pass at 3, where the condition fails.
		assertTrue(run("loop"));
		assertEquals("0,1,2", js("steps.join(',')"));
		assertEquals("3", js("pass"));
	}
}
