/*
 * Drives a sequence of task nodes, running them in document order unless a user choice redirects
 * the flow. The constructor indexes task nodes by name and links each to its successor. exec then
 * starts at the first node and builds a fresh Task per step through TaskFactory. When a task
 * offers choices, processOptions picks the next name and keeps a back-trail for Previous.
 */
package max.solar;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import max.solar.feedback.Feedback;
import max.solar.feedback.Option;
import max.solar.feedback.Options;
import max.solar.util.Config;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TaskFlow
{
    private Map nameToTaskNode = new HashMap();    
    /**
     * Only consecutive pairs are stored, so the last task has no entry; with tasks A, B, C it
     * holds A to B and B to C.
     */
    private Map nameToNextName = new HashMap();    
    private Node firstNode = null;
    /**
     * Names of tasks left by a forward choice, newest on top; exec never clears it.
     */
    private Stack trail = new Stack();
    
    public TaskFlow (Node parentNode) throws Exception
    {
        NodeList list = Config.getNodeList(parentNode, "*[@type='task']");
        String previousName = null;
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            String name = Config.get(node, "@name");
            nameToTaskNode.put(name, node);
            if (firstNode==null) {
                firstNode = node;
            }
            if (previousName!=null) {
                nameToNextName.put(previousName, name);                
            }
            previousName = name;
        }
    }
    
    public boolean exec (TaskContext context) throws Exception
    {
        Node node = firstNode;
        String nextTaskName;
        Feedback feedback = context.getFeedback();
        do {
            Task task = TaskFactory.instance().createTask(node);
            nextTaskName = null;
            if (task.mustExecute()) {
                feedback.showTaskLabel(task.getLabel(), task.getDescription());
                boolean ret = task.exec(context);
                if (!ret) {
                    return false;
                }
                Options options = task.getOptions();
                if (options!=null) {
                    nextTaskName = processOptions(feedback, task, options);
                    // The sentinel from processOptions means the user cancelled, which ends the
                    // flow as a failure.
                    if (nextTaskName!=null && nextTaskName.equals("<cancel>")) {
                        return false;
                    }
                }
            }
            // After Next, a choice without a next task, a task without options or a skipped task,
            // document order decides; no successor means the flow finished.
            if (nextTaskName==null) {
                nextTaskName = (String) nameToNextName.get(task.getName());
                if (nextTaskName==null) {
                    return true;
                }
            }
            // An unknown name leaves node null, ends the loop and reaches the exception.
            node = (Node) nameToTaskNode.get(nextTaskName);    
        } while (node!=null);
        throw new Exception ("Invalid task name: '"+nextTaskName+"'");
    }
    
    private String processOptions (Feedback feedback, Task currentTask, Options options) throws Exception
    {
        String nextTaskName = null;
        // Previous is offered only when the trail has somewhere to go back to.
        setPreviousEnabled(options, trail.size()>0);
        Option choice = feedback.askForChoice(options);
        String label = choice.getLabel();
        if (label.equals("Cancel")) {
            nextTaskName = "<cancel>";
        } else {
            String value = choice.getValue();
            String variable = options.getVariable();
            // Every choice except Cancel, Previous included, stores its value under the options'
            // variable.
            Config.putJSObject(variable, value);
            if (label.equals("Previous")) {
                if (trail.size()>0) {
                    nextTaskName = (String) trail.pop();
                } else {
                    nextTaskName =  currentTask.getName();
                }
            } else if (!label.equals("Next")) {
                // Esiste un task name anche in caso di Next?
                nextTaskName = choice.getNextTask();
            }
            // Each forward move pushes the task it leaves: Next from A pushes A, so Previous at B
            // pops A and returns there.
            if (!label.equals("Previous")) {
                trail.push(currentTask.getName());
            }
        }
        return nextTaskName;
    }
    
    private void setPreviousEnabled (Options options, boolean val)
    {
        Option[] list = options.getOptions();
        for (int i = 0; i < list.length; i++) {
            Option option = list[i];
            if (option.getLabel().equals("Previous")) {
                option.setEnabled(val);
            }
        }
    }
}
