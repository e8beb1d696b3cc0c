/*
 * Parses an XML file read through the task context and runs it through an XSL stylesheet, or
 * through an identity copy when no stylesheet is given. The result is written back over the same
 * path. postInit gathers the file paths, the entity switch and the xsl:output properties from the
 * configuration node's attributes. exec relies on those fields, so it must run after postInit.
 */
package max.solar.task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.path.Path;
import max.solar.util.Config;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XSLTransformTask extends TaskSupport {
	private String xmlfile = null;
	private String xslfile = null;
	private boolean resolveEntity;
	/**
	 * Output properties for the transformer, keyed by the standard xsl:output names. Only
	 * attributes present in the configuration are stored, so every other property keeps the
	 * stylesheet's or the transformer's default.
	 */
	private Properties properties = new Properties();

	public void preInit(Node node) {
	}

	public void postInit(Node node) throws Exception {
		xmlfile = Config.get(node, "@xml-file");
		xslfile = Config.get(node, "@xsl-file");
		// Only the exact string "true" turns entity resolution on; any other value, or a missing
		// attribute, leaves it off.
		resolveEntity = "true".equals(Config.get(node, "@resolve-entity"));
		prepareOutputProperty(node, "@cdata-sections", "cdata-section-elements");
		prepareOutputProperty(node, "@indentation", "indent");
		prepareOutputProperty(node, "@omit-xml-declaration", "omit-xml-declaration");
		prepareOutputProperty(node, "@standalone", "standalone");
		prepareOutputProperty(node, "@doctype-public", "doctype-public");
		prepareOutputProperty(node, "@doctype-system", "doctype-system");
		prepareOutputProperty(node, "@encoding", "encoding");
		prepareOutputProperty(node, "@media-type", "media-type");
		prepareOutputProperty(node, "@version", "version");
		prepareOutputProperty(node, "@method", "method");
	}

	private void prepareOutputProperty(Node node, String xpath, String key)
			throws Exception {
		String str = Config.get(node, xpath);
		if (str != null) {
			properties.put(key, str);
		}
	}

	public boolean exec(TaskContext context) throws Exception {
		Path xmlpath = new Path(xmlfile);
		InputStream xmlis = context.read(xmlpath);
		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// With resolution off, every external entity or DTD reference resolves to empty input, so
		// parsing never fetches it.
		if (!resolveEntity) {
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId,
						String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
		}
		Document dom = builder.parse(xmlis);
		TransformerFactory tfactory = TransformerFactory.newInstance();
		Transformer transformer = null;
		if (xslfile != null) {
			Path xslpath = new Path(xslfile);
			InputStream xslis = context.read(xslpath);
			transformer = tfactory.newTransformer(new StreamSource(xslis));
		} else {
			// The no-argument transformer copies the DOM unchanged, so only the output properties
			// affect the result.
			transformer = tfactory.newTransformer();
		}
		transformer.setOutputProperties(properties);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(dom), new StreamResult(buffer));
		ByteArrayInputStream istream = new ByteArrayInputStream(
				buffer.toByteArray());
		// The output replaces the input XML at the same path rather than going to a separate file.
		context.write(xmlpath, istream, true);
		return true;
	}
}
