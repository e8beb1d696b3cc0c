/*
 * Parses an XML file from the task context and assigns script variables from XPath selections
 * described by the xpath child elements. postInit builds one XPath holder per child. exec parses
 * the file once and lets each holder, in configuration order, evaluate its expression against the
 * whole document and store the result.
 */
package max.solar.task;

import java.io.InputStream;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.path.Path;
import max.solar.util.Config;
import max.solar.util.Utils;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * ReadXMLTask. Read an XML file and put the values selected by XPath in JS variables. 
 *
 */
public class ReadXMLTask extends TaskSupport {

	private String file;
	private XPath[] xpaths;
	private boolean resolveEntity;

	private static class XPath {
		private String jsVariable;
		private String xpath;
		private String type;
		/**
		 * Defaults to true through the required attribute's default of yes; only the single-node
		 * type consults it.
		 */
		private boolean required;

		public XPath(Node conf) throws Exception {
			jsVariable = Config.get(conf, "@js-variable");
			xpath = Config.get(conf, "@xpath");
			type = Config.get(conf, "@type");
			required = Utils.toBoolean(Config.get(conf, "@required", "yes"));
		}

		public void process(Document dom) throws Exception {
			// A type other than list or single-node stores this empty string.
			Object value = "";
			if (type.equals("list")) {
				List ret = new LinkedList();
				// A list variable receives one string per selected node in document order, and an
				// empty list when nothing matches.
				NodeList list = XPathAPI.selectNodeList(dom, xpath);
				for (int i=0; i<list.getLength(); i++) {
					Node node = list.item(i);
					String val = getNodeValue(node);
					ret.add(val);
				}
				value = ret;
			} else if (type.equals("single-node")) {
				Node node = XPathAPI.selectSingleNode(dom, xpath);
				if (node==null) {
					if (required) {
						throw new Exception("Unable to set "+jsVariable+": xpath does not select any node: " + xpath);
					} else {
						// An optional expression that selects nothing leaves the variable
						// untouched rather than assigning it.
						return;
					}
				}
				value = getNodeValue(node);
			}
			Config.putJSObject(jsVariable, value);
		}

		private String getNodeValue(Node node) throws Exception {
			// An element's value is the concatenation of its descendants' values, e.g.
			// <a>x<b>y</b></a> gives "xy"; comment children add their text too, and children with
			// a null node value are skipped.
			if (node instanceof Element) {
				StringBuffer buf = new StringBuffer();
				for (Node child=node.getFirstChild(); child!=null; child=child.getNextSibling()) {
					String val = getNodeValue(child);
					if (val!=null) {
						buf.append(val);
					}
				}
				return buf.toString();
			} else {
				// Attributes and text nodes return their own value.
				return node.getNodeValue();
			}
		}
	}

	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#postInit(org.w3c.dom.Node)
	 */
	public void postInit(Node node) throws Exception {
		file = Config.get(node, "@file");
		NodeList list = Config.getNodeList(node, "xpath");
		xpaths = new XPath[list.getLength()];
		for (int i = 0; i < xpaths.length; i++) {
			xpaths[i] = new XPath(list.item(i));
		}
		resolveEntity = Config.get(node, "@resolve-entity", "false").equals("true");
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
		Path path = new Path(file);
		InputStream is = context.read(path);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
        DocumentBuilder builder = factory.newDocumentBuilder();
        if (!resolveEntity) {
		    // With entity resolution off, external entities and DTDs resolve to empty input and
		    // are not loaded.
		    builder.setEntityResolver(new EntityResolver() {
		    	public InputSource resolveEntity(String publicId, String systemId) {
		    		return new InputSource(new StringReader(""));
		    	}		
		    });
        }
        Document dom = builder.parse(is);
		for (int i = 0; i < xpaths.length; i++) {
			XPath xpath = xpaths[i];
			xpath.process(dom);
		}
		return true;
	}

}
