/*
 * Describes one form field read from a node: its label, value, conditions, variable, type and
 * regex, plus an optional spec object. The constructor also seeds the field's variable through
 * Config so the form starts with a value. isActive and isCorrect evaluate the stored conditions
 * through Config each time they are called.
 */
package max.solar.feedback;

import java.util.regex.Pattern;

import max.solar.util.Config;

import org.w3c.dom.Node;

public class Input
{
    public final static String TEXT     = "text";
    public final static String PASSWORD = "password";
    public final static String CHECKBOX = "checkbox";
    public final static String SELECT   = "select";
    
    private String label;            // label di default e valore di default
    private String value;
    private String enableCondition;  // JavaScript condition
    private String correctCondition;
    private String notes;            // spiegazione opzionale
    private String jsVariable;
    private String jsList;
    private String type;
    private String pattern;
    private InputSpec spec;
    
    public Input (Node node) throws Exception
    {
        label = Config.get(node, "@label");
        // The value falls back to the label when the node has none.
        value = Config.get(node, "@value", label);
        enableCondition = Config.get(node,"@js-enable-condition");
        correctCondition = Config.get(node,"@js-correct-condition");
        notes = Config.get(node, "notes");
        jsVariable = Config.get(node, "@js-variable");
        jsList = Config.get(node, "@js-list");
        type = Config.get(node, "@input-type");
        // Path values get forward slashes, so "C:\dir" becomes "C:/dir".
        if (type.equals("path")) {
            value = value.replace('\\','/');
        }
        pattern = Config.get(node, "@re-pattern");
        // Only an undefined variable is seeded, so a value set earlier is kept.
        if (!Config.existsVariable(jsVariable)) {
            Config.putJSObject(jsVariable, value);
        }
        Node specNode = Config.getNode(node, "*[@type='input-spec']");
        if (specNode!=null) {
            String className = Config.get(specNode, "@class");
            // The spec class comes from the node's class attribute and needs a public no-argument
            // constructor; a class not implementing InputSpec fails with ClassCastException.
            spec = (InputSpec) Class.forName(className).newInstance();
            spec.init(specNode);
        }
    }
    
    public String getLabel()
    {
        return label;
    }
    
    public String getValue ()
    {
        if (value==null) {
            return label;
        }
        return value;
    }
    
    public String getNotes ()
    {
        if (notes==null) {
            return "";
        }
        return notes;
    }
    
    public InputSpec getInputSpec ()
    {
        return spec;
    }
    
    public boolean isActive() throws Exception
    {
        if (enableCondition==null) {
            return true;
        }
        return Config.toBoolean(enableCondition);
    }
    
    public boolean isCorrect () throws Exception
    {
        boolean correct = true;
        if (correctCondition!=null) {
            correct = Config.toBoolean(correctCondition);
        }
        // The regex is checked against the variable's current value, not the initial one, and must
        // match all of it; both checks must pass.
        if (pattern!=null) {
            String val = Config.executeJS(jsVariable);
            correct = correct && Pattern.matches(pattern, val);
        }
        return correct;
    }
    
    public String getPattern ()
    {
        return pattern;
    }
    
    
    public String getType ()
    {
        return type;
    }
    
    public String getGroup ()
    {
        return jsVariable;
    }
    
    public String getList ()
    {
        return jsList;
    }
}
