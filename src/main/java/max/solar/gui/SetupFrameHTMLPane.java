package max.solar.gui;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.text.Document;

/**
 * Permits to show an HTML text pane allowing the
 * navigation
 */
public class SetupFrameHTMLPane extends JEditorPane {
	
	public SetupFrameHTMLPane(SetupFrame setupFrame, URL initialPage) throws IOException {
		super();
		this.setupFrame = setupFrame;
		this.setEditable(false);
		this.setOpaque(true);
		this.setBackground(Color.WHITE);
		this.addHyperlinkListener(new SetupFrameHyperlinkListener(this));
		// The page is loaded only after the frame reference is set, so this document also updates
		// the frame's buttons.
		setPage(initialPage);
	}
	
	/**
	 * Sets the document and updates the frame's buttons
	 */
	public void setDocument(Document doc) {
		super.setDocument(doc);
		// The superclass constructor can install a default document before setupFrame is assigned,
		// so the null check covers that first call.
		if (setupFrame!=null) setupFrame.updateButtons();
	}
	
	private SetupFrame setupFrame;
	
}
