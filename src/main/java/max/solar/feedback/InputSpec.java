/*
 * Extra settings for an Input, created reflectively and initialised from a node.
 */
package max.solar.feedback;

import org.w3c.dom.Node;

public interface InputSpec
{
    public void init(Node node) throws Exception;
}
