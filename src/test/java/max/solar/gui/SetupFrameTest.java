/*
 * Starts the program through SetupFrame.main with the uninstall operation and the directory /tmp.
 * It waits for the first page and checks it: one logo, the directory field prefilled with /tmp,
 * Uninstall selected as the second radio button, and Cancel enabled.
 */
package max.solar.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JRadioButton;

import max.solar.Gui;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

public class SetupFrameTest {

	@Test
	@Timeout(60)
	public void startOpensTheHomeDirectoryForm() throws Exception {
		Gui.start(() -> {
			SetupFrame.main(new String[] { "uninstall", "/tmp" });
			return null;
		});
		SetupFrame frame = (SetupFrame) Gui.frame();
		// Waiting for Next ensures the first page is built before the components are inspected.
		Gui.button(frame, "Next");
		assertTrue(frame.isVisible());
		assertEquals(1, Gui.find(frame, Logo.class).size());
		FileSelection path = Gui.find(frame, FileSelection.class).get(0);
		assertEquals("/tmp", path.getFile().getPath());
		JRadioButton uninstall = Gui.find(frame, JRadioButton.class).get(1);
		assertEquals("Uninstall", uninstall.getText());
		assertTrue(uninstall.isSelected());
		assertTrue(Gui.button(frame, "Cancel").isEnabled());
	}
}
