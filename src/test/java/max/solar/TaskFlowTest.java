/*
 * Runs the "choices" flow of tasks.xml in Gui's background thread and answers its pages with
 * button presses. The tests read the visited task names back from the script array steps once the
 * flow has ended. The variables skip and target steer the conditional and the computed jumps.
 */
package max.solar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The choices of a flow, pressed in the SetupFrame.
 */
@Timeout(60)
public class TaskFlowTest extends TaskTestSupport {
	private FutureTask<Boolean> flow;

	@BeforeEach
	public void start() throws Exception {
		// The flow's scripts use steps and skip, so both must exist before the flow starts.
		js("var steps = [], skip = 'no'");
		flow = Gui.start(() -> run("choices"));
	}

	private boolean end() throws Exception {
		return flow.get(20, TimeUnit.SECONDS);
	}

	@Test
	public void nextFollowsTheDocumentOrder() throws Exception {
		assertFalse(Gui.button(frame, "Previous").isEnabled());
		Gui.press(frame, "Next");
		Gui.press(frame, "Next");
		assertTrue(end());
		// Two presses of Next visit all four tasks in document order, and choice holds the label
		// of the last button pressed.
		assertEquals("t1,t2,t3,t4", js("steps.join(',')"));
		assertEquals("Next", js("choice"));
	}

	@Test
	public void previousGoesBackAlongTheTrailAndOptionsJump() throws Exception {
		Gui.press(frame, "Next");
		Gui.press(frame, "Previous");
		Gui.press(frame, "Jump");
		assertTrue(end());
		// Previous from t2 returns to t1, and Jump then goes from t1 straight to t3.
		assertEquals("t1,t2,t1,t3,t4", js("steps.join(',')"));
	}

	@Test
	public void cancelEndsTheFlow() throws Exception {
		Gui.press(frame, "Cancel");
		assertFalse(end());
		assertEquals("t1", js("steps.join(',')"));
	}

	@Test
	public void computedNextTaskAndAFalseConditionSkipsATask() throws Exception {
		js("var target = 't2'; skip = 'yes'");
		Gui.press(frame, "Computed");
		Gui.press(frame, "Next");
		assertTrue(end());
		// Computed jumps to the task named in target, t2. With skip set to 'yes', t3 is left out,
		// so Next from t2 reaches t4.
		assertEquals("t1,t2,t4", js("steps.join(',')"));
	}

	@Test
	public void anUnknownNextTaskThrows() throws Exception {
		Gui.press(frame, "Lost");
		ExecutionException exc = assertThrows(ExecutionException.class, this::end);
		// A next task name that is not in the flow fails the run, and the error reaches the test
		// wrapped by the FutureTask.
		assertEquals("Invalid task name: 'nowhere'", exc.getCause().getMessage());
	}
}
