/*
 * Shows a combined text through the feedback channel, drawn in the configured font (sans-serif by
 * default). The text is the content of an optional file, the configured text and the notes of each
 * choice, in that order, separated by a divider line. Configuration is read in preInit, and exec
 * reads the file each time it runs.
 */
package max.solar.task;

import java.io.InputStream;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.feedback.Feedback;
import max.solar.path.Path;
import max.solar.util.Config;
import max.solar.util.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShowTextTask extends TaskSupport {

	private String file;
	private String encoding;
	private String fontName;
	private String textToShow;
	private String choicesNotes;

	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#preInit(org.w3c.dom.Node)
	 */
	public void preInit(Node conf) throws Exception {
		file = Config.get(conf, "@file");
		encoding = Config.get(conf, "@encoding");
		fontName = Config.get(conf, "@font", "sans-serif");
		NodeList list = Config.getNodeList(conf, "choices/*");
		choicesNotes = "";
		for (int i=0; i<list.getLength(); i++) {
			Node node = list.item(i);
			choicesNotes += formatChoicesNotes(node);
		}
		textToShow = Config.get(conf, "text");
	}

	/**
	 * Choices with blank notes contribute nothing; otherwise label A with notes n gives A, a
	 * newline, n and two newlines.
	 */
	private String formatChoicesNotes(Node node) throws Exception {
		String notes = Config.get(node, "notes", "");
		if (notes.trim().equals("")) {
			return "";
		}
		String label = Config.get(node, "@label");
		return label + "\n" + notes + "\n\n";
	}

	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#postInit(org.w3c.dom.Node)
	 */
	public void postInit(Node conf) throws Exception {
	}

	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#exec(max.solar.TaskContext)
	 */
	public boolean exec(TaskContext context) throws Exception {

		Feedback feedback = context.getFeedback();

		String text = readFile(context);
		StringBuffer buf = new StringBuffer();
		appendText(buf, text);
		appendText(buf, textToShow);
		appendText(buf, choicesNotes);
		
		feedback.showText(buf.toString(), fontName);
		return true;
	}

	private void appendText(StringBuffer buf, String text) {
		if (text==null) {
			return;
		}
		// Null or empty pieces are skipped and the divider goes only between pieces, so with no
		// file the text starts without one.
		if (text.equals("")) {
			return;
		}
		if (buf.length()>0) {
			buf.append("\n\n--------------------------------------------------------\n\n");
		}
		buf.append(text);
	}

	private String readFile(TaskContext context) throws Exception {
		// Without a file attribute no file is read and that piece is skipped.
		if (file==null) {
			return "";
		}
		InputStream is = context.read(new Path(file));
		return Utils.readTextFile(is, encoding);
	}

}
