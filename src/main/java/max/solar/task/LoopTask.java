/*
 * Repeats a nested task flow, built from the same configuration node, while a script condition
 * holds. It can keep a pass counter in a script variable and run initialization and increment
 * scripts around the passes.
 */
package max.solar.task;

import max.solar.TaskContext;
import max.solar.TaskFlow;
import max.solar.TaskSupport;
import max.solar.util.Config;

import org.w3c.dom.Node;

public class LoopTask extends TaskSupport {

   private TaskFlow taskFlow;
   private String jsLoopCondition;
   private String jsLoopVariable;
   private String jsInitialization;
   private String jsIncrement;

   public void preInit(Node node) {
   }

   public void postInit(Node node) throws Exception {
      taskFlow = new TaskFlow(node);
      jsLoopCondition = Config.get(node, "@js-loop-condition");
      jsLoopVariable = Config.get(node, "@js-loop-variable");
      jsInitialization = Config.get(node, "@js-initialization");
      jsIncrement = Config.get(node, "@js-increment");
   }

   public boolean exec(TaskContext context) throws Exception {
      if (jsLoopVariable != null) {
         // The variable is set to 0 before the initialization script runs, so that script can read
         // or change it.
         Config.putJSObject(jsLoopVariable, new Long(0));
      }

      if (jsInitialization != null) {
         Config.executeJS(jsInitialization);
      }

      long counter = 0;
      while (Config.toBoolean(jsLoopCondition)) {
         boolean continueLoop = taskFlow.exec(context);
         // A body returning false stops the loop at once and hands false to the caller; the
         // condition is tested before the first pass, so zero passes are possible.
         if (!continueLoop) {
            return false;
         }
         if (jsLoopVariable != null) {
            // The count lives in Java, so after each pass it overwrites the variable with the
            // number of completed passes, whatever the scripts stored there.
            counter++;
            Config.putJSObject(jsLoopVariable, new Long(counter));
         }
         if (jsIncrement != null) {
            Config.executeJS(jsIncrement);
         }
      }
      return true;
   }

}
