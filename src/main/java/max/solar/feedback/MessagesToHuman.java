/*
 * Keeps a single shared set of localized messages, keyed by caller-chosen names and held in
 * insertion order. Each add looks up a pattern in the messages resource bundle, formats it with
 * MessageFormat and stores the text. Callers such as WorkArea add a note and later remove it by
 * key, and toString joins whatever remains.
 */
package max.solar.feedback;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

//
// A collection of messages to human
//

public class MessagesToHuman
{

    private static MessagesToHuman _instance;
    private ResourceBundle bundle; 
    
    private MessagesToHuman()
    {
        // A missing bundle makes getBundle throw MissingResourceException the first time instance
        // is called.
        bundle = ResourceBundle.getBundle("max.solar.feedback.messages");
    }

    public static synchronized MessagesToHuman instance()
    {
        if (_instance==null) {
            _instance = new MessagesToHuman();
        }
        return _instance;
    }    
    
    /**
     * Initialised before the constructor body runs, even though it is declared after it. Re-adding
     * a key replaces the text but keeps the key's original position.
     */
    private Map messages = new LinkedHashMap();
    
    public void add (String key, String msg)
    {
        // Unknown message keys throw MissingResourceException; because even argument-free patterns
        // go through MessageFormat, a single quote in them follows MessageFormat quoting rules.
        String pattern = bundle.getString(msg);
        String message = MessageFormat.format(pattern, new Object[0]);
        messages.put(key, message);
    }
    
    public void add (String key, String msg, Object arg1)
    {
        String pattern = bundle.getString(msg);
        String message = MessageFormat.format(pattern, arg1);
        messages.put(key, message);
    }

    public void add (String key, String msg, Object arg1, Object arg2)
    {
        String pattern = bundle.getString(msg);
        String message = MessageFormat.format(pattern, arg1, arg2);
        messages.put(key, message);
    }    
    
    public void add (String key, String msg, Object arg1, Object arg2, Object arg3)
    {
        String pattern = bundle.getString(msg);
        String message = MessageFormat.format(pattern, arg1, arg2, arg3);
        messages.put(key, message);        
    }
    
    public String get (String key)
    {
        return (String) messages.get(key);        
    }
    
    public boolean contains (String key)
    {
        return messages.containsKey(key);    
    }
    
    public void remove (String key)
    {
        messages.remove(key);
    }
    
    public int size ()
    {
        return messages.size();
    }
    
    public Iterator iterator ()
    {
        return Collections.unmodifiableCollection(messages.values()).iterator();
    }
    
    public String toString ()
    {
        // Each message is followed by two line separators, leaving a blank line between messages.
        String lineSep = System.getProperty("line.separator");
        StringBuffer ret = new StringBuffer();
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            ret.append(iterator.next());
            ret.append(lineSep);
            ret.append(lineSep);
        }
        return ret.toString();
    }
}
