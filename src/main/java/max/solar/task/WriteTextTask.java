/*
 * Writes a string to a path through the task context. postInit reads the target file, an optional
 * encoding and either a script expression or literal text from the configuration node. exec
 * evaluates the script if there is one, encodes the string and hands the bytes to the context as a
 * stream.
 */
package max.solar.task;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.path.Path;
import max.solar.util.Config;

import org.w3c.dom.Node;

public class WriteTextTask extends TaskSupport {
	private String file;
	private String encoding;
	private String jsVariable;
	private String text;

	public void postInit(Node node) throws Exception {
		file = Config.get(node, "@file");
		jsVariable = Config.get(node, "@js-variable");
		encoding = Config.get(node, "@encoding");
		text = Config.get(node, "text");
	}

	public void preInit(Node conf) {
	}

	public boolean exec(TaskContext context) throws Exception {
		Path path = new Path(file);
		String toWrite;
		// A js-variable script takes precedence over the text element, and Config.executeJS turns
		// its result into a string.
		if(jsVariable != null){
			toWrite = Config.executeJS(jsVariable);
		} else {
			toWrite = text; 
		}
		byte[] bytesToWrite;
		// With no encoding attribute, the platform default charset is used.
		if(encoding == null){
			bytesToWrite = toWrite.getBytes();
		} else {
			bytesToWrite = toWrite.getBytes(encoding);
		}
		InputStream is = new ByteArrayInputStream(bytesToWrite);
		context.write(path, is, true);
		return true;
	}
}
