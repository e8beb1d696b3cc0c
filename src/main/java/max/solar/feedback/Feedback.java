/*
 * Lets the program talk to the user without knowing the front end. It shows labels, text, HTML and
 * forms and asks for a choice among Options. It also keeps keyed labels and progress bars, which
 * callers later clear with remove under the same key.
 */
package max.solar.feedback;

import java.net.URL;

//
// Enable some user interaction with.
//  
public interface Feedback
{
    public void showTaskLabel(String label, String description) throws Exception;
    
    public void showText(String text, String fontFamily) throws Exception;
    
    public void showHTML(URL html) throws Exception;

    public void showTitle(String title) throws Exception;
    
    /**
     * Returns the picked Option; TaskFlow branches on its label.
     */
    public Option askForChoice(Options choices) throws Exception;
    
    public void showForm(String text, Input[] inputs, String jsFormCorrect) throws Exception;
    
    public void pushProgressive(String key, int current, int maximum);
    
    public void pushLabel(String key, String label);
    
    public void remove(String key);
    
    public void finishOK(String installationName);
    
    public void uninstallOK(String installationName);
    
    public void showException(String msg, Exception exc) throws Exception;
}
