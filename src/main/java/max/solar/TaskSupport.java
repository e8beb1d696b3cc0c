/*
 * Base for configured tasks. init reads the shared attributes from a task node and builds choice
 * Options when a choices child exists, wrapping this between the subclass hooks. mustExecute then
 * gates the task on its condition.
 */
package max.solar;

import max.solar.feedback.Options;
import max.solar.util.Config;

import org.w3c.dom.Node;

public abstract class TaskSupport implements Task
{
    protected String name;
    protected String label;
    protected String description;    
    protected String condition;
    protected Options options = null;
        
    public abstract void preInit (Node conf) throws Exception;
    public abstract void postInit (Node conf) throws Exception;
    
    //
    // Common init for all tasks
    //
    public final void init (Node conf) throws Exception {
        // preInit runs before the common fields are set, so it cannot rely on name or label;
        // postInit sees them all.
        preInit(conf);
        name = Config.get(conf, "@name");
        label = Config.get(conf, "@label", "");
        condition = Config.get(conf, "@js-condition");
        description = Config.get(conf, "notes", "");
        // Without a choices child, options stays null and the flow moves on without asking the
        // user.
        Node choicesNode = Config.getNode (conf, "choices");
        if (choicesNode!=null) {
            options = new Options(choicesNode);
        }        
        postInit(conf);
    }    
    
    //
    // Methods of Task interface
    //
    public String getName() {
        return name;
    }
    
    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }
    
    public Options getOptions() {
        return options;
    }


    //
    // Basic implementation for mustExecute metod
    //
    public boolean mustExecute() throws Exception
    {
        // No condition means the task always runs.
        if (condition!=null) {
            return Config.toBoolean(condition);
        }
        return true;
    }
    
    
}
