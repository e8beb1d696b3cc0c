/*
 * Edits an XML file in place by applying a tree of operations taken from the task's own
 * configuration node. exec reads and parses the file, and processOperations walks the child
 * elements marked type='xml-op' in document order, dispatching each to a delete, insert or context
 * handler. The changed DOM is serialized with DOMWriter and written back over the file. Context
 * operations change the node that nested operations resolve their XPaths against, so nesting can
 * go to any depth, and each operation sees the changes made by the ones before it.
 */
package max.solar.task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.path.Path;
import max.solar.util.Config;
import max.solar.util.DOMWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ModifyXMLTask extends TaskSupport {
	
	private String encoding = null;
	private String file = null;
	private boolean resolveEntity;
	private boolean writeDoctype;
	private boolean namespaceAware;
	/**
	 * Line width passed to DOMWriter; defaults to 90.
	 */
	private int preferredWidth;
	private Node node;
	
	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#preInit(org.w3c.dom.Node)
	 */
	public void preInit(Node conf) {
	}
	
	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#postInit(org.w3c.dom.Node)
	 */
	public void postInit(Node conf) throws Exception {
		this.file = Config.get(conf, "@file");
		this.encoding = Config.get(conf, "@encoding", "UTF-8");
		this.resolveEntity = Config.get(conf, "@resolve-entity", "false").equals("true");
		this.writeDoctype = Config.get(conf, "@write-doctype", "false").equals("true");
		this.preferredWidth = Config.getInteger(conf, "@preferred-width", 90);
		this.namespaceAware = false;
		// The whole configuration node is kept because the operations are read from it on every
		// exec.
		this.node = conf;
	}
	
	/* (non-Javadoc)
	 * @see max.solar.TaskSupport#exec(max.solar.TaskContext)
	 */
	public boolean exec(TaskContext context) throws Exception {
		Path path = new Path(file);
		InputStream is = context.read(path);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 

		factory.setNamespaceAware(namespaceAware);
        DocumentBuilder builder= factory.newDocumentBuilder();

        if (!resolveEntity) {
		    // When entity resolution is off, every external entity or DTD resolves to empty input,
		    // so parsing does not load it.
		    builder.setEntityResolver(new EntityResolver() {
		    	public InputSource resolveEntity(String publicId, String systemId) {
		    		return new InputSource(new StringReader(""));
		    	}		
		    });
        }
        // The file URL serves as system ID so relative references in the document resolve against
        // the file's location.
        Document dom = builder.parse(is, "file://"+path.getFullPath());
        processOperations(node, dom);
        
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DOMWriter writer = new DOMWriter(writeDoctype, preferredWidth, encoding);
		writer.write(dom, buffer);
		ByteArrayInputStream istream = new ByteArrayInputStream(buffer.toByteArray());

		context.write(path, istream, true);
		return true;
	}

	private void processOperations(Node operationsParentNode, Node contextNode) throws Exception {
		NodeList operations = Config.getNodeList(operationsParentNode, "*[@type='xml-op']");
		for (int i=0; i<operations.getLength(); i++) {
			Node operationNode = operations.item(i);
			processOperationNode(operationNode, contextNode);
		}		
	}
	
	private void processOperationNode(Node operationNode, Node contextNode) throws Exception {
		String nodeName = operationNode.getNodeName();
		if (nodeName.equals("delete-node")) {
			processDeleteOperation(operationNode, contextNode);
		} else if (nodeName.equals("insert-node")) {
			processInsertOperation(operationNode, contextNode);
		} else if (nodeName.equals("context-node")) {
			processContextOperation(operationNode, contextNode);
		} else {
			// Any operation element other than the three known names aborts the task.
			throw new Exception("Invalid node: '"+nodeName+"'");
		}
	}

	private void processDeleteOperation(Node operationNode, Node contextNode) throws Exception {
		String xpath = Config.get(operationNode, "@xpath");
		NodeList list = Config.getNodeList(contextNode, xpath);
		for (int i=0; i<list.getLength(); i++) {
			Node toDelete = list.item(i);
			// Attributes have no parent node in the DOM, so they are removed through their owner
			// element instead.
			if (toDelete.getNodeType()==Node.ATTRIBUTE_NODE) {
				Attr attr = (Attr)toDelete;
				attr.getOwnerElement().removeAttribute(attr.getNodeName());
			} else {
				Node parentNode = toDelete.getParentNode();
				parentNode.removeChild(toDelete);
			}
		}
	}

	private void processInsertOperation(Node operationNode, Node contextNode) throws Exception {
		String xpath = Config.get(operationNode, "@xpath");
		NodeList list = Config.getNodeList(contextNode, xpath);
		String attributeName = Config.get(operationNode, "@attribute-name");
		String attributeValue = Config.get(operationNode, "@attribute-value"); 
		String insertBefore = Config.get(operationNode, "@insert-before");
		NodeList fragment = Config.getNodeList(operationNode, "xml-fragment/node()");
		for (int i=0; i<list.getLength(); i++) {
			Node parentNode = list.item(i);
			if (attributeName!=null) {
				// Setting an attribute requires the xpath to select elements; any other node type
				// fails this cast.
				Element element = (Element)parentNode;
				element.setAttribute(attributeName, attributeValue);
			}
			if (fragment.getLength()>0) {
				// The insert-before XPath is resolved relative to each target; with none,
				// insertBefore gets a null reference and appends at the end.
				Node referenceNode = insertBefore!=null?Config.getNode(parentNode, insertBefore):null;
				for (int j=0; j<fragment.getLength(); j++) {
					// Fragment nodes belong to the configuration document, so each is
					// deep-imported into the target's document first; inserting each before the
					// same reference keeps the fragment's order.
					Node toInsert = parentNode.getOwnerDocument().importNode(fragment.item(j), true);
					parentNode.insertBefore(toInsert, referenceNode);
				}
			}
		}
	}

	private void processContextOperation(Node operationNode, Node contextNode) throws Exception {
		String xpath = Config.get(operationNode, "@xpath");
		NodeList list = Config.getNodeList(contextNode, xpath);
		for (int i=0; i<list.getLength(); i++) {
			// Nested operations run once per selected node, with that node as their XPath context.
			processOperations(operationNode, list.item(i));
		}		
	}

}
