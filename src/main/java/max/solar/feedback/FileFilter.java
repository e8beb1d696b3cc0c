/*
 * A java.io.FileFilter configured from a node's regex pattern and description.
 */
package max.solar.feedback;

import java.io.File;
import java.util.regex.Pattern;

import max.solar.util.Config;

import org.w3c.dom.Node;

public class FileFilter implements java.io.FileFilter
{
    private String description;
    private String pattern;
    
    public FileFilter (Node node) throws Exception
    {
        pattern = Config.get(node, "@re-pattern");
        description = Config.get(node, "@description");
    }
    
    public String getDescription ()
    {
        return description;
    }
    
    public String getPattern ()
    {
        return pattern;
    }
    
    public boolean accept(File pathname)
    {
        // A way to allow directory in choosing
        if (pathname.isDirectory()) {
            return true;
        }
        String name = pathname.getName();
        // Pattern.matches needs the whole file name to match: with ".*\.txt", "a.txt" passes and
        // "a.txt.bak" fails.
        return Pattern.matches(pattern, name);
    }	
}
