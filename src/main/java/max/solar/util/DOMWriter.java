package max.solar.util;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 * Writes a DOM document in the given encoding, its lines wrapped at the preferred width, with its
 * DOCTYPE only when asked.
 */
public class DOMWriter {
	private boolean writeDoctype;
	private int preferredWidth;
	private String encoding;

	public DOMWriter(boolean writeDoctype, int preferredWidth, String encoding){
		this.writeDoctype = writeDoctype;
		this.preferredWidth = preferredWidth;
		this.encoding = encoding;
	}

	public void write(Document document, OutputStream ostream) throws IOException{
		OutputFormat format = new OutputFormat(document, encoding, true);
		format.setLineWidth(preferredWidth);
		format.setOmitDocumentType(!writeDoctype);
		XMLSerializer serializer = new XMLSerializer(ostream, format);
		serializer.serialize(document);
		ostream.flush();
	}
}
