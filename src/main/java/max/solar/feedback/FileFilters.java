/*
 * Input spec holding a which attribute and an ordered list of file filters, one per filter child
 * of its node.
 */
package max.solar.feedback;

import java.util.LinkedList;
import java.util.List;

import max.solar.util.Config;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileFilters implements InputSpec
{
    private List list = new LinkedList();
    private String which;
        
    public void init(Node node)
    	throws Exception 
    {
        which = Config.get(node, "@which");
        NodeList nodelist =  Config.getNodeList(node, "filter");
        for (int i = 0; i < nodelist.getLength(); i++) {
            Node filterNode = nodelist.item(i);
            FileFilter filter = new FileFilter (filterNode);
            list.add(filter);
        }
    }
    
    /**
     * Returns the live internal list, so changes made by callers affect this spec.
     */
    public List getFilterList()
    {
        return list;
    }

    public String getWhich()
    {
        return which;
    }
}
