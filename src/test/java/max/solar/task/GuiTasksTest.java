/*
 * Runs the browse and form flows in the shared SetupFrame. It checks that pages load, that links
 * resolve within the solar: protocol, and that form inputs write through to script variables at
 * once. The form flow runs in Gui's background thread, so the test can change inputs on the event
 * thread while the flow waits, then press Next to end it.
 */
package max.solar.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.net.URL;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import max.solar.Gui;
import max.solar.TaskTestSupport;
import max.solar.gui.SetupFrameHTMLPane;
import max.solar.util.Utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
public class GuiTasksTest extends TaskTestSupport {

	/**
	 * Polls with no limit of its own; the class timeout of 60 seconds ends a test whose text never
	 * appears.
	 */
	private void waitFor(SetupFrameHTMLPane pane, String text) throws Exception {
		while (!pane.getText().contains(text)) Thread.sleep(20);
	}

	@Test
	public void browseShowsSolarPagesAndFollowsLinks() throws Exception {
		assertTrue(run("browse"));
		SetupFrameHTMLPane pane = Gui.find(frame, SetupFrameHTMLPane.class).get(0);
		waitFor(pane, "Hello en");
		assertEquals("en", js("lang"));
		assertEquals("", js("flag"));
		// The link is resolved against the current solar: page, so it keeps the protocol and the
		// resources folder.
		URL link = new URL(pane.getPage(), "next.html?step=2");
		SwingUtilities.invokeAndWait(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, link)));
		waitFor(pane, "Step 2");
		assertEquals("solar:/resources/next.html?step=2", pane.getPage().toString());
		// The query reaches the page, whose step parameter ends up in the script variable step.
		assertEquals("2", js("step"));
	}

	@Test
	public void formInputsReachTheirVariables() throws Exception {
		FutureTask<Boolean> form = Gui.start(() -> run("form"));
		// Before any change the inputs hold their initial values and Next is enabled. The checked
		// box gives "yes", and the folder is the home path with / separators.
		assertTrue(Gui.button(frame, "Next").isEnabled());
		assertEquals("joe", js("name"));
		assertEquals("secret", js("password"));
		assertEquals("yes", js("agree"));
		assertEquals("red", js("color"));
		assertEquals("small", js("size"));
		assertEquals(Utils.getPath(home, '/'), js("folder"));

		JTextField name = Gui.find(frame, JTextField.class).get(0);
		JLabel nameLabel = Gui.find(frame, JLabel.class).stream().filter(l -> "Name".equals(l.getText())).findFirst().get();
		// "Joe1" makes formOk false, which turns the Name label red and disables Next.
		SwingUtilities.invokeAndWait(() -> name.setText("Joe1"));
		assertEquals("Joe1", js("name"));
		assertEquals("false", js("formOk"));
		assertEquals(Color.RED, nameLabel.getForeground());
		assertFalse(Gui.button(frame, "Next").isEnabled());

		// Changes every input in one event-thread step. Unchecking the box empties agree, the
		// second radio button gives blue, and the second combo entry gives large.
		SwingUtilities.invokeAndWait(() -> {
			name.setText("ann");
			Gui.find(frame, JPasswordField.class).get(0).setText("pw");
			Gui.find(frame, JCheckBox.class).get(0).doClick();
			Gui.find(frame, JRadioButton.class).get(1).doClick();
			Gui.find(frame, JComboBox.class).get(0).setSelectedIndex(1);
		});
		assertEquals(Color.BLACK, nameLabel.getForeground());
		assertEquals("ann", js("name"));
		assertEquals("pw", js("password"));
		assertEquals("", js("agree"));
		assertEquals("blue", js("color"));
		assertEquals("large", js("size"));
		Gui.press(frame, "Next");
		// Pressing Next ends the form flow with true.
		assertTrue(form.get(20, TimeUnit.SECONDS));
	}
}
