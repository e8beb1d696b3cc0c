/*
 * CompoundTask runs a group of tasks as one. postInit builds a TaskFlow from this task's own
 * configuration node, and exec runs that flow and returns its result.
 */
package max.solar.task;

import max.solar.TaskContext;
import max.solar.TaskFlow;
import max.solar.TaskSupport;

import org.w3c.dom.Node;

public class CompoundTask extends TaskSupport {

  private TaskFlow taskFlow;

  public void preInit( Node node) {
  }

  public void postInit( Node node) throws Exception {
    taskFlow = new TaskFlow( node);
  }

  public boolean exec( TaskContext context) throws Exception {
    return taskFlow.exec( context);
  }


}
