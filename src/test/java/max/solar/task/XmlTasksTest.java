/*
 * Checks the XML tasks end to end. Each test runs a named task through TaskTestSupport's run, then
 * inspects script variables with js or output files with read. Every test starts from the data.xml
 * written before it.
 */
package max.solar.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import max.solar.TaskTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

public class XmlTasksTest extends TaskTestSupport {

	@BeforeEach
	public void data() throws Exception {
		// The second item holds the text "b" and a child element "c", so its text content is "bc",
		// as the read test asserts; port carries its value in an attribute rather than as text.
		write("data.xml", "<config><name>app</name><items><item>a</item><item>b<b>c</b></item></items>"
				+ "<port value=\"80\"/></config>");
	}

	@Test
	public void readXmlSingleNodesAndLists() throws Exception {
		// The variable is set before the task runs, so the last assertion shows that the run
		// leaves its value unchanged.
		js("var optional = 'kept'");
		run("read-xml");
		assertEquals("app", js("name"));
		// The list size is compared with the string "2", so js yields values that compare equal to
		// strings.
		assertEquals("2", js("items.size()"));
		assertEquals("bc", js("items.get(1)"));
		assertEquals("80", js("port"));
		assertEquals("kept", js("optional"));
	}

	@Test
	public void readXmlFailsOnAMissingRequiredNode() throws Exception {
		// Both the plain and the "-true" variants of a required node must fail with the same
		// message prefix.
		Exception exc = assertThrows(Exception.class, () -> run("read-xml-required"));
		assertTrue(exc.getMessage().startsWith("Unable to set absent"));
		exc = assertThrows(Exception.class, () -> run("read-xml-required-true"));
		assertTrue(exc.getMessage().startsWith("Unable to set absent"));
	}

	@Test
	public void modifyXmlDeletesInsertsAndWorksInContext() throws Exception {
		// The input has a DOCTYPE that points to a DTD; the output is expected to start with an
		// XML declaration and to have no DOCTYPE.
		write("web.xml", "<!DOCTYPE web SYSTEM \"web.dtd\"><web><servlet name=\"a\"><class>A</class></servlet>"
				+ "<servlet name=\"b\"><class>B</class></servlet><old/></web>");
		run("modify-xml");
		String text = read("homeDir/web.xml");
		assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		assertFalse(text.contains("DOCTYPE"));
		// The output is parsed again so that the checks look at its element structure rather than
		// at its text layout.
		Element web = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
		assertEquals("2", web.getAttribute("version"));
		assertEquals(0, web.getElementsByTagName("old").getLength());
		// The servlet named "c" comes first, so the original "a" moves to index 1 and "b" to index
		// 2.
		Element first = (Element) web.getElementsByTagName("servlet").item(0);
		assertEquals("c", first.getAttribute("name"));
		Element a = (Element) web.getElementsByTagName("servlet").item(1);
		assertEquals(1, a.getElementsByTagName("init").getLength());
		Element b = (Element) web.getElementsByTagName("servlet").item(2);
		assertFalse(b.hasAttribute("name"));
	}

	@Test
	public void xslTransformWithAStylesheet() throws Exception {
		run("xsl-transform");
		// Whitespace around the output is trimmed, so only the generated elements are compared.
		assertEquals("<names><n>a</n><n>bc</n></names>", read("homeDir/data.xml").trim());
	}

	@Test
	public void xslTransformWithoutAStylesheetAppliesTheOutputProperties() throws Exception {
		run("xsl-output");
		// The expected value is the document's text nodes joined in order: "app", "a", "b" and
		// "c".
		assertEquals("appabc", read("homeDir/data.xml"));
	}
}
