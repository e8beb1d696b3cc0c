/*
 * FormTask shows a form through the feedback. preInit reads the form text (default ""), the name
 * of the JavaScript correctness variable, and one Input for each child element whose type
 * attribute is "input". exec passes these to showForm and returns true.
 */
package max.solar.task;

import max.solar.TaskContext;
import max.solar.TaskSupport;
import max.solar.feedback.Feedback;
import max.solar.feedback.Input;
import max.solar.util.Config;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormTask extends TaskSupport {

  private Input[] inputs;

  private String text;

  private String jsFormCorrect;

  public void preInit( Node conf) throws Exception {
    jsFormCorrect = Config.get( conf, "@js-correct-variable");
    text = Config.get( conf, "text", "");
    // inputs elements
    NodeList list = Config.getNodeList( conf, "*[@type='input']");
    inputs = new Input[ list.getLength()];
    for ( int i = 0; i < list.getLength(); i++) {
      Node node = list.item( i);
      inputs[i] = new Input( node);
    }
  }

  public void postInit( Node conf) throws Exception {
  }

  public boolean exec( TaskContext context) throws Exception {
    Feedback feedback = context.getFeedback();
    feedback.showForm( text, inputs, jsFormCorrect);
    return true;
  }

}
