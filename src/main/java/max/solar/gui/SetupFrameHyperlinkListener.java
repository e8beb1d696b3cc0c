/*
 * Reacts only to activated links by loading their URL into the pane given at construction;
 * entering or leaving a link does nothing.
 */
package max.solar.gui;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Loads an activated link into the pane that shows it.
 */
public class SetupFrameHyperlinkListener implements HyperlinkListener {
	
	public SetupFrameHyperlinkListener(SetupFrameHTMLPane htmlPane) {
		this.htmlPane = htmlPane;
	}
	
	public void hyperlinkUpdate(HyperlinkEvent evt) {
		if (evt.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
		try {
			htmlPane.setPage(evt.getURL());
		} catch (Exception exc) {
			// A failing load is printed and not rethrown, so the caller sees no exception.
			exc.printStackTrace();
		}
	}
	
	private SetupFrameHTMLPane htmlPane;
	
}
