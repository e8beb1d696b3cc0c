/*
 * Inserts configured text into a text file held by the task context and writes the result back
 * over the file. postInit reads the path, the anchor patterns, the group, the encoding and the
 * text from the configuration node. exec loads the file, lets insert compute the new content,
 * re-encodes it and writes it back. A feedback label is shown while this runs and removed whether
 * the work succeeds or fails.
 */
package max.solar.task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.feedback.Feedback;
import max.solar.path.Path;
import max.solar.util.Config;
import max.solar.util.Utils;

import org.w3c.dom.Node;

public class InsertTextTask extends TaskSupport {
	
	private String file;
	private String reAfter;
	private String reBefore;
	/**
	 * Capturing group whose end (re-after) or start (re-before) marks the insertion point; the
	 * default 0 means the whole match.
	 */
	private int group;
	private String encoding;
	private String text;
	
	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#postInit(org.w3c.dom.Node)
	 */
	public void postInit(Node node) throws Exception {
		file = Config.get(node, "@file");
		reAfter = Config.get(node, "@re-after");
		reBefore = Config.get(node, "@re-before");
		group = Config.getInteger(node, "@group", 0);
		encoding = Config.get(node, "@encoding");
		text = Config.get(node, "text");
	}
	
	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#preInit(org.w3c.dom.Node)
	 */
	public void preInit(Node conf) {
	}
	
	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#exec(max.solar.TaskContext)
	 */
	public boolean exec(TaskContext context) throws Exception {
		Feedback feedback = context.getFeedback();
		String keyLabel = getName()+".insert.text."+file;
		try {
			feedback.pushLabel(keyLabel, "Inserting text in file "+file);
			Path path = new Path(file);
			InputStream is;
			// A file that does not exist yet is read as empty content, so with no pattern
			// configured the result is the text alone.
			if (context.exists(path)) {
				is = context.read(path);
			} else {
				is = new ByteArrayInputStream("".getBytes());
			}
			String fileContent = Utils.readTextFile(is, encoding);
			String result = insert(fileContent);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputStreamWriter osw;
			// Without an encoding the writer falls back to the platform default charset.
			if (encoding!=null) {
				osw = new OutputStreamWriter(baos, encoding);
			} else {
				osw = new OutputStreamWriter(baos);
			}
			osw.write(result);
			osw.flush();
			is = new ByteArrayInputStream(baos.toByteArray());
			context.write(path, is, true);
			feedback.remove(keyLabel);
			return true;
		} catch (Throwable e) {
			// The label is removed before rethrowing so a failed insert does not leave it on
			// display.
			feedback.remove(keyLabel);
			throw e;
		}
	}

	private String insert(String content) throws Exception {
		// With neither pattern set the text is appended at the end; if both are set, re-after wins
		// and re-before is ignored.
		if (reAfter==null && reBefore==null) {
			return content+text;
		}
		if (reAfter!=null) {
			Pattern pattern = Pattern.compile(reAfter);
			Matcher matcher = pattern.matcher(content);
			if (matcher.find()) {
				// Only the first match counts. Example: content "a=1;", re-after "=", group 0
				// gives end 2, so text "X" yields "a=X1;".
				int endIdx = matcher.end(group);
				String pre = content.substring(0,endIdx);
				String post = content.substring(endIdx);
				return pre+text+post;
			} else {
				throw new Exception("Pattern not found: "+reAfter);
			}
		} else if (reBefore!=null) {
			Pattern pattern = Pattern.compile(reBefore);
			Matcher matcher = pattern.matcher(content);
			if (matcher.find()) {
				int startIdx = matcher.start(group);
				String pre = content.substring(0,startIdx);
				String post = content.substring(startIdx);
				return pre+text+post;
			} else {
				throw new Exception("Pattern not found: "+reBefore);
			}
		}
		return content;
	}

}
