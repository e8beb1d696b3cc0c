/*
 * Holds tasks by name; adding a task with an existing name replaces the earlier one, and unknown
 * names give null.
 */
package max.solar;

import java.util.HashMap;
import java.util.Map;

public class TaskSet
{
    private Map taskSet = new HashMap();
    
    public void addTask (Task task)
    {
        taskSet.put(task.getName(), task);
    }
    
    public Task getTask (String name) {
        return (Task) taskSet.get(name);
    }
}
