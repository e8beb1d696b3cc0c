package max.solar;

import max.solar.feedback.Options;

import org.w3c.dom.Node;

/**
 * A setup step built by TaskFactory from a setup.xml node, with init called right after
 * construction.
 */
public interface Task {
    /**
     * Initializes the task.
     * @param node the node of the setup.xml file that describes this task.
     */
    public void init(Node node)throws Exception;

    public String getName();
       
    public String getLabel();

    public String getDescription();

    public Options getOptions();
    
    public boolean mustExecute()throws Exception;
    
    public boolean exec(TaskContext context)throws Exception;
}
