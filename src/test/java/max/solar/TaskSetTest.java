/*
 * Checks that a TaskSet returns the task t2 added to it by its name, and returns null for t1,
 * which was never added.
 */
package max.solar;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import max.solar.util.Config;

import org.junit.jupiter.api.Test;

public class TaskSetTest {

	@Test
	public void aTaskIsFoundAgainByItsName() throws Exception {
		Task task = TaskFactory.instance().createTask(Config.getNode("tasks.xml", "/tests/choices/task[@name='t2']"));
		TaskSet set = new TaskSet();
		set.addTask(task);
		assertSame(task, set.getTask("t2"));
		assertNull(set.getTask("t1"));
	}
}
