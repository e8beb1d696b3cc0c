/*
 * Performs a regular-expression search and replace over a whole text file from the task context,
 * writing the file back only when something matched. postInit reads the search and replacement
 * and, per the two literal flags, escapes them so they are taken character for character. exec
 * shows a feedback label, replace produces the new bytes or null, and the label is removed on
 * success or failure.
 */
package max.solar.task;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.feedback.Feedback;
import max.solar.path.Path;
import max.solar.util.Config;

import org.w3c.dom.Node;

public class SearchReplaceTask extends TaskSupport {
	
	private String file;
	private String reSearch;
	private String replacement;
	private String encoding;
	
	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#postInit(org.w3c.dom.Node)
	 */
	public void postInit(Node node) throws Exception {
		file = Config.get(node, "@file");
		reSearch = Config.get(node, "@search");
		// The search defaults to a regex, while the replacement defaults to literal, so $ and \ in
		// it are copied as written unless replacement-is-literal is false.
		boolean literal = Config.get(node, "@search-is-literal", "false").equals("true");
		if (literal) {
			reSearch = makeSearchLiteral(reSearch);
		}
		replacement = Config.get(node, "@replacement");
		literal = Config.get(node, "@replacement-is-literal", "true").equals("true");
		if (literal) {
			replacement = makeReplacementLiteral(replacement);
		}
		encoding = Config.get(node, "@encoding");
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
		String keyLabel = getName()+".replace."+reSearch;
		try {
			feedback.pushLabel(keyLabel, "Replacing "+reSearch+" with "+replacement+" in file "+file);
			Path path = new Path(file);
			InputStream is = context.read(path);
			InputStream out = replace(is);
			if (out!=null) {
				context.write(path, out, true);
			}
			feedback.remove(keyLabel);
			return true;
		} catch (Throwable e) {
			feedback.remove(keyLabel);
			throw e;
		}
	}

	/**
	 * Returns the replaced content, or null if the pattern was not found.
	 */
	private InputStream replace(InputStream is) throws Exception {

		BufferedReader reader;
		if (encoding!=null) {
			reader = new BufferedReader(new InputStreamReader(is, encoding));
		} else {
			reader = new BufferedReader(new InputStreamReader(is));
		}
		char[] charBuff = new char[1024];
		StringBuffer buf = new StringBuffer();
		int len;
		// The whole file is read into memory in 1024-character chunks before matching; without an
		// encoding the platform default charset is used.
		while ((len = reader.read(charBuff)) != -1) {
			buf.append(charBuff, 0, len);
		}
		is.close();
		
		boolean found = false;
		Pattern pattern = Pattern.compile(reSearch);
		Matcher matcher = pattern.matcher(buf);
		StringBuffer out = new StringBuffer();
		// Every match is replaced; in a non-literal replacement appendReplacement still interprets
		// $n group references and backslashes.
		while(matcher.find()) {
			matcher.appendReplacement(out, replacement);
			found = true;
		}
		matcher.appendTail(out);
		
		// No match returns null, and exec then leaves the file unwritten.
		if (!found) {
			return null;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputStreamWriter osw;
		if (encoding!=null) {
			osw = new OutputStreamWriter(baos, encoding);
		} else {
			osw = new OutputStreamWriter(baos);
		}
		osw.write(out.toString());
		osw.flush();
		return new ByteArrayInputStream(baos.toByteArray());
	}

	private String makeReplacementLiteral(String text) {
		return makeLiteral(text, "\\", "$\\");
	}

	private String makeSearchLiteral(String text) {
		return makeLiteral(text, "\\", "^$\\[].{}()?+*|:");
	}

	private String makeLiteral(String text, String escape, String charsToEscape) {
		StringBuffer buf = new StringBuffer();
		// Delimiters come back as single-character tokens and are the only tokens found in the
		// set. Example: search a.b becomes a\.b, and replacement $1 becomes \$1, which outputs $1
		// itself.
		StringTokenizer tokenizer = new StringTokenizer(text, charsToEscape, true);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (charsToEscape.indexOf(token)!=-1) {
				buf.append(escape);
			}
			buf.append(token);
		}
		return buf.toString();
	}

}
