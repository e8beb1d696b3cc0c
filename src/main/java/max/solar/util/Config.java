/*
 * Static helpers that read configuration values from XML by XPath and run embedded JavaScript in
 * one shared Rhino scope. String lookups select nodes with XPathAPI, concatenate their text and
 * then expand each {{...}} section by evaluating it as script. The typed getters parse that
 * string, and the overloads that take a default swallow any failure. Parsed documents and resource
 * URLs are cached per file name for the life of the class. All public methods except toBoolean and
 * main are synchronized on the class, and script work is bracketed by initJS and doneJS so the
 * Rhino context is entered and exited around it.
 */
package max.solar.util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import max.solar.start.SolarClassLoader;

import org.apache.xpath.XPathAPI;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public final class Config {
	private Config(){}
	
	/**
	 * Resolver that answers every external entity lookup with empty input, so a document that
	 * references a DTD parses without loading it.
	 */
	static class DefaultEntityResolver implements EntityResolver{
		public InputSource resolveEntity(String publicId,String systemId){
			return new InputSource(new StringReader(""));
		}
	}
	
	private static EntityResolver entityResolver = new DefaultEntityResolver();
	/**
	 * Parsed documents keyed by file name. getDocument fills this map and nothing removes entries,
	 * so a file is parsed only once.
	 */
	private static Map documents = new HashMap();//Cache
	/**
	 * Resource URLs keyed by file name; getURL and getDocument fill this map.
	 */
	private static Map urls = new HashMap();//Cache
	private static Context jsContext = null;//Rhino JavaScript Engine
	/**
	 * The global scope is created on the first initJS and then reused. Variables set by
	 * putJSObject or defined by one script therefore stay visible to later scripts.
	 */
	private static Scriptable scope = null;//Rhino JavaScript Engine
	
	public static synchronized void setDefaultEntityResolver(){
		Config.entityResolver = new DefaultEntityResolver();
	}
	
	public static synchronized EntityResolver getEntityResolver(){
		return Config.entityResolver;
	}
	
	/**
	 * For an element, the text of all descendants is gathered recursively and expanded at each
	 * level. Text already expanded by a child is scanned again by the parent's expansion.
	 */
	public static synchronized String getNodeValue(Node node) throws Exception{
		if(node instanceof Element){
			StringBuffer buf = new StringBuffer();
			for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()){
				String val = getNodeValue(child);
				if(val != null) buf.append(val);
			}
			return applyJS(buf.toString());
		} else {
			return  applyJS(node.getNodeValue());
		}
	}
	
	/**
	 * Values are joined in document order and null values are skipped; for example, two matched
	 * text nodes "a" and "b" give "ab".
	 */
	public static synchronized String getNodeValue(NodeList nodes) throws Exception{
		StringBuffer buf = new StringBuffer();
		int n = nodes.getLength();
		for(int i = 0; i <  n; i++)
		{
			String val = getNodeValue(nodes.item(i));
			if(val != null) buf.append(val);
		}
		return buf.toString();
	}

	public static synchronized String get(String file, String xpath) throws Exception{
		NodeList list = getNodeList(file, xpath);
		// An empty selection returns null rather than "", which lets exists and the default
		// overloads tell a missing node from an empty value.
		if(list.getLength() == 0) return null;
		return getNodeValue(list);
	}

	public static synchronized String get(Node node, String xpath) throws Exception{
		NodeList list = getNodeList(node, xpath);
		if(list.getLength() == 0) return null;
		return getNodeValue(list);
	}
	
	public static synchronized String get(String file, String xpath, String defaultValue){
		try {
			String val = get(file, xpath);
			// The default covers both a missing node and any exception, such as a bad XPath or an
			// unreadable file.
			if(val == null) return defaultValue;
			return val;
		} catch(Exception exc){
			return defaultValue;
		}
	}

	public static synchronized String get(Node node, String xpath, String defaultValue){
		try {
			String val = get(node, xpath);
			if(val == null) return defaultValue;
			return val;
		} catch(Exception exc){
			return defaultValue;
		}
	}

	public static synchronized int getInteger(String file, String xpath) throws Exception{
		String v = get(file, xpath);
		// A missing value reaches the parser as null and throws; the overloads with a default
		// catch this, along with malformed text such as "12a".
		return Integer.parseInt(v);
	}

	public static synchronized int getInteger(Node node, String xpath) throws Exception{
		String v = get(node, xpath);
		return Integer.parseInt(v);
	}

	public static synchronized int getInteger(String file, String xpath, int defaultValue){
		try {
			return getInteger(file, xpath);
		} catch(Exception e){
			return defaultValue;
		}
	}
	
	public static synchronized int getInteger(Node node, String xpath, int defaultValue){
		try {
			return getInteger(node, xpath);
		} catch(Exception e){
			return defaultValue;
		}
	}

	public static synchronized long getLong(String file, String xpath) throws Exception{
		String v = get(file, xpath);
		return Long.parseLong(v);
	}

	public static synchronized long getLong(Node node, String xpath) throws Exception {
		String v = get(node, xpath);
		return Long.parseLong(v);
	}

	public static synchronized long getLong(String file, String xpath, long defaultValue){
		try {
			return getLong(file, xpath);
		} catch(Exception e){
			return defaultValue;
		}
	}
	public static synchronized long getLong(Node node, String xpath, long defaultValue){
		try {
			return getLong(node, xpath);
		} catch(Exception e){
			return defaultValue;
		}
	}
	
	public static synchronized double getDouble(String file, String xpath) throws Exception{
		String v = get(file, xpath);
		return Double.parseDouble(v);
	}

	public static synchronized double getDouble(Node node, String xpath) throws Exception {
		String v = get(node, xpath);
		return Double.parseDouble(v);
	}

	public static synchronized double getDouble(String file, String xpath, double defaultValue){
		try {
			return getDouble(file, xpath);
		} catch(Exception e){
			return defaultValue;
		}
	}
	
	public static synchronized double getDouble(Node node, String xpath, double defaultValue){
		try {
			return getDouble(node, xpath);
		} catch(Exception e){
			return defaultValue;
		}
	}

	public static synchronized float getFloat(String file, String xpath) throws Exception{
		String v = get(file, xpath);
		return Float.parseFloat(v);
	}

	public static synchronized float getFloat(Node node, String xpath) throws Exception {
		String v = get(node, xpath);
		return Float.parseFloat(v);
	}

	public static synchronized float  getFloat(String file, String xpath, float defaultValue){
		try {
			return getFloat(file, xpath);
		} catch(Exception e){
			return defaultValue;
		}
	}
	
	public static synchronized float getFloat(Node node, String xpath, float defaultValue){
		try {
			return getFloat(node, xpath);
		} catch(Exception e){
			return defaultValue;
		}
	}

	/**
	 * An empty matching element still counts as present, because get returns "" for it, not null.
	 */
	public static synchronized boolean exists(String file, String xpath) throws Exception{
		if(get(file, xpath) != null) return true;
		return false;
	}
	

	public static synchronized boolean exists(Node node, String xpath) throws Exception{
		if(get(node, xpath) != null) return true;
		return false;
	}
	
	/**
	 * The document comes from the per-file cache, so repeated lookups in one file parse it only
	 * once.
	 */
	public static synchronized NodeList getNodeList(String file, String xpath) throws Exception{
		Document doc = getDocument(file);
		return XPathAPI.selectNodeList(doc, xpath);
	}

	public static synchronized NodeList getNodeList(Node node, String xpath) throws Exception{
		return XPathAPI.selectNodeList(node, xpath);
	}

	public static synchronized Node getNode(String file, String xpath) throws Exception{
		Document doc = getDocument(file);
		return XPathAPI.selectSingleNode(doc, xpath);
	}
	
	public static synchronized Node getNode(Node node, String xpath) throws Exception{
		return XPathAPI.selectSingleNode(node, xpath);
	}

	/**
	 * Null, Booleans, strings, Numbers, script objects and the undefined value are stored as they
	 * are. Any other Java object is first wrapped by Context.toObject against the shared scope.
	 */
	public static synchronized void putJSObject(String name, Object object) throws Exception{
		initJS();
		if(object == null){
			scope.put(name, scope, object);
		} else if(object instanceof Boolean){
			scope.put(name, scope, object);
		} else if(object instanceof String){
			scope.put(name, scope, object);
		} else if(object instanceof Number){
			scope.put(name, scope, object);
		} else if(object instanceof Scriptable){
			scope.put(name, scope, object);
		} else if(object == Context.getUndefinedValue()){
			scope.put(name, scope, object);
		} else if(object.equals(Context.getUndefinedValue())){
			scope.put(name, scope, object);
		} else {
			Scriptable value = Context.toObject(object, Config.scope);
			scope.put(name, scope, value);
		}
		doneJS();
	}

	/**
	 * The file name is resolved as a resource of SolarClassLoader; a missing resource raises an
	 * Exception naming the file, and a found URL is cached.
	 */
	public static synchronized URL getURL(String file) throws Exception{
		URL url = (URL)urls.get(file);
		if(url != null) return url;
		url = SolarClassLoader.instance().getResource(file);
		if(url == null) throw new Exception("File not found: " + file);
		urls.put(file, url);
		return url;
	}

	/**
	 * Reached only from synchronized methods, so the caches are accessed under the class lock.
	 * Setting the system id lets relative references in the document resolve against its URL.
	 */
	private static Document getDocument(String file) throws Exception{
		if(file == null) throw new IllegalArgumentException("No file specified");
		Document document = (Document)documents.get(file);
		if(document != null) return document;

		URL currentUrl = getURL(file);
		InputStream is = currentUrl.openStream();
		BufferedInputStream in = new BufferedInputStream(is, Utils.BUFFSIZE);
		InputSource source = new InputSource(in);
		source.setSystemId(currentUrl.toString());
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		// The class-wide resolver, by default the empty-input one, applies to every document
		// parsed here.
		if(entityResolver != null) db.setEntityResolver(entityResolver);
		document = db.parse(source);
		documents.put(file, document);
		urls.put(file, currentUrl);
		return document;
	}
	
	public static synchronized String applyJS(String val) throws Exception{
		return applyJS(val, null);
	}
	
	/**
	 * For "a{{1+2}}b": startIdx is 1 and endIdx is 6, so "a" is appended, "1+2" is evaluated to
	 * "3" and idx moves to 8. The next pass finds no "{{" and appends "b", giving "a3b". An
	 * unclosed "{{" is kept as literal text. With a non-null def, a failing script yields def;
	 * with a null def, the exception propagates.
	 */
	public static synchronized String applyJS(String val, String def) throws Exception{
		StringBuffer ret = new StringBuffer();
		int idx = 0;
		while(true)
		{
			boolean found = false;
			int startIdx = val.indexOf("{{", idx);
			int endIdx = startIdx;
			if(startIdx != -1){
				endIdx = val.indexOf("}}", startIdx);
				if(endIdx != -1){
					found = true;
				}
			}
			if(! found) {
				ret.append(val.substring(idx));
				break;
			}
			String pre = val.substring(idx, startIdx);
			ret.append(pre);
			idx = endIdx + 2;
			String js = val.substring(startIdx + 2, endIdx);
			String toAppend = null;
			if(def != null)
				toAppend = executeJS(js, def);
			else
				toAppend = executeJS(js);
			ret.append(toAppend);
		}
		return ret.toString();
	}
	
	public static synchronized String executeJS(String js) throws Exception{
		initJS();
		try{
			Object ret = jsContext.evaluateString(scope, js, "SolarRing", 1, null);
			if(ret == null) {
				doneJS();
				return "";
			}
			String s = Context.toString(ret);
			doneJS();
			return s;
		} catch(Throwable e){
			doneJS();
			throw e;
		}
	}
	
	/**
	 * A Java array becomes a fixed-size Arrays.asList view, and a Java Collection is copied into a
	 * LinkedList. Any other Java object gives an empty list, and a script array is copied element
	 * by element. All other results return null.
	 */
	public static synchronized List readCollections(String js) throws Exception{
		initJS();
		List list = null;
		try{
			Object ret = jsContext.evaluateString(scope, js, "SolarRing", 1, null);
			if(ret instanceof NativeJavaArray){
				Object[] javaObj = (Object[])((NativeJavaArray)ret).unwrap();
				list = Arrays.asList(javaObj);
			} else if(ret instanceof NativeJavaObject){
				list = new LinkedList();
				Object javaObj = ((NativeJavaObject)ret).unwrap();
				if(javaObj instanceof Collection){
					list.addAll((Collection)javaObj);
				}
			} else if(ret instanceof NativeArray){
				NativeArray array = (NativeArray)ret;
				int len = (int)array.getLength();
				list = new ArrayList(len);
				for(int i = 0; i < len; i++){
					Object obj = array.get(i, scope);
					list.add(obj);
				}
			}
			doneJS();
			return list;
		} catch(Throwable e){
			doneJS();
			throw e;
		}
	}
	
	/**
	 * Truth follows Utils.toBoolean, so a script result such as "0", "off" or "" counts as false.
	 */
	public static boolean toBoolean(String javaScript) throws Exception{
		String str = executeJS(javaScript);
		return Utils.toBoolean(str);
	}
	
	/**
	 * Exceptions are printed and replaced by def.
	 */
	public static synchronized String executeJS(String js, String def){
		try{
			return executeJS(js);
		} catch(Exception e){
			e.printStackTrace();
			return def;
		}
	}
	
	/**
	 * Tests only whether the name is defined on the shared scope itself.
	 */
	public static synchronized boolean existsVariable(String jsVariable) throws Exception{
		initJS();
		try{
			boolean ret = scope.has(jsVariable, scope);
			doneJS();
			return ret;
		} catch(Throwable e){
			doneJS();
			throw e;
		}
	}
	
	/**
	 * Each call enters a Rhino context for the current thread and fixes the language version at
	 * 1.5; the standard objects are created only once, together with the scope.
	 */
	private static Context initJS() throws Exception{
		jsContext = Context.enter();
		jsContext.setLanguageVersion(Context.VERSION_1_5);
		if(scope == null) scope = jsContext.initStandardObjects();
		return jsContext;
	}
	
	private static void doneJS(){
		Context.exit();
	}
	
	/**
	 * Command-line check that prints the value at the XPath args[1] in the resource args[0].
	 */
	public static void main(String[] args) throws Exception{
		String val = get(args[0], args[1]);
		System.out.println(args[0] + "[" + args[1] + "] = " + val);
	}
}
