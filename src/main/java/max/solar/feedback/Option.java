/*
 * One selectable choice, made either in code or from a node. TaskFlow matches its label against
 * Cancel, Next and Previous, and its value is stored in the chosen variable. getNextTask can
 * redirect the flow, either with literal text or through Config.executeJS.
 */
package max.solar.feedback;

import max.solar.util.Config;

import org.w3c.dom.Node;

public class Option
{
    private String label;  // label di default
    private String value;
    private String condition;
    private String notes;
    private String nextTask;
    private boolean nextTaskIsDynamic;
    /**
     * Cleared by TaskFlow on Previous when there is no trail; isActive combines it with the
     * condition.
     */
    private boolean enabled;
    
    /**
     * Options built in code have no next task, so they never redirect the flow.
     */
    public Option (String label, String value, String condition, String notes)
    {
        this.label = label;
        this.value = value;
        this.condition = condition;
        this.notes = notes;
        this.enabled = true;
    }
    
    public Option (String label, String value, String condition)
    {
        this (label, value, condition, null);
    }
    
    public Option (String label, String value)
    {
        this (label, value, null, null);
    }
    
    public Option (String label)
    {
        this (label, null, null, null);
    }
        
    public Option (Node node) throws Exception
    {
        label = Config.get(node, "@label");
        value = Config.get(node, "@value", label);
        condition = Config.get(node,"@js-condition");
        notes = Config.get(node, "notes");
        nextTask = Config.get(node, "@next-task");
        // Only a value equal to "true", ignoring case, turns the next task into an expression.
        nextTaskIsDynamic = Boolean.parseBoolean(Config.get (node,"@next-task-is-dynamic", "false"));
        enabled = true;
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
    
    public String getCondition ()
    {
        return condition;
    }
    
    public String getNotes ()
    {
        if (notes==null) {
            return "";
        }
        return notes;
    }
    
    public boolean isActive() throws Exception
    {
        if (condition==null) {
            return enabled;
        }
        // Disabled always wins; the condition is evaluated only when the option is enabled.
        if (enabled && Config.toBoolean(condition)) {
            return true;
        }
        return false;
    }
    
    public String getNextTask() throws Exception
    {
        if (nextTask == null) {
            return null;
        }
        if (!nextTaskIsDynamic) {
            return nextTask;
        }
        // With the dynamic flag set, the next-task text is passed to Config.executeJS and its
        // result names the task.
        return Config.executeJS(nextTask);
    }
    
    public void setEnabled (boolean val)
    {
        enabled = val;
    }
}
