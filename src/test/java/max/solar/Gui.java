package max.solar;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives a SetupFrame from the tests: runs the program's code in a thread of its own and presses
 * the buttons of each choice once that thread waits for it.
 */
public class Gui {
	private static AbstractButton lastPressed;

	public static <T> FutureTask<T> start(Callable<T> work) {
		FutureTask<T> task = new FutureTask<T>(work);
		Thread thread = new Thread(task, "setup");
		thread.setDaemon(true);
		thread.start();
		waiting = thread;
		return task;
	}

	private static Thread waiting;

	/**
	 * Presses the button with this label, a new one each time, once the thread started last waits.
	 */
	public static void press(Container root, String label) throws Exception {
		AbstractButton button = button(root, label);
		lastPressed = button;
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/**
	 * The button with this label, enabled or not, once the thread started last waits for a choice.
	 */
	public static AbstractButton button(Container root, String label) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (AbstractButton button : find(root, AbstractButton.class)) {
				if (button != lastPressed && button.getText().trim().equals(label)
						&& waiting.getState() == Thread.State.WAITING) {
					return button;
				}
			}
			Thread.sleep(20);
		}
		return fail("No button " + label);
	}

	/**
	 * The window that the program opened.
	 */
	public static Frame frame() throws Exception {
		while (Frame.getFrames().length == 0) Thread.sleep(20);
		return Frame.getFrames()[0];
	}

	/**
	 * All the text that the frame's text components show.
	 */
	public static String text(Container root) {
		StringBuilder text = new StringBuilder();
		for (JTextComponent component : find(root, JTextComponent.class)) {
			text.append(component.getText()).append('\n');
		}
		return text.toString();
	}

	public static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(find((Container) child, type));
		}
		return found;
	}
}
