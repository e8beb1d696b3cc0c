/*
 * Groups the choices offered by a task with the variable that receives the picked value.
 */
package max.solar.feedback;

import max.solar.util.Config;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Options
{   
    private String jsVariable;
    private Option[] options;
    
    public Options (Node node) throws Exception
    {
        // The variable falls back to "choice"; every element child becomes one Option, in document
        // order.
        jsVariable = Config.get(node, "@js-variable", "choice");
        NodeList nodeList =  Config.getNodeList(node, "*");
        options = new Option[nodeList.getLength()];
        for (int i = 0; i < options.length; i++) {
            options[i] = new Option(nodeList.item(i));
        }
    }
    
    public Options (String jsVariable, Option[] options)
    {
        this.jsVariable = jsVariable;
        this.options = options;
    }
        
    /**
     * The internal array itself is returned; TaskFlow changes the Previous options through it.
     */
    public Option[] getOptions()
    {
        return options;
    }
        
    public String getVariable()
    {
        return jsVariable;
    }
    
}
