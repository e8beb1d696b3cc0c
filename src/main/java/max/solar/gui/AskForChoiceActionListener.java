/*
 * Turns a button click into a chosen Option and hands it to another thread. The constructor
 * indexes the options by label, actionPerformed looks up the trimmed action command, and getChoice
 * blocks until a match is stored. Both methods lock this listener, so notify wakes the thread
 * waiting in getChoice.
 */
package max.solar.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import max.solar.feedback.Option;
import max.solar.feedback.Options;

public class AskForChoiceActionListener implements ActionListener {
    private Option choice;
    private Map options = new HashMap();
    
    public AskForChoiceActionListener(Options choices) {
        Option[] array = choices.getOptions();
        for(int i = 0; i < array.length; i++) {
            options.put(array[i].getLabel(), array[i]);
        }
    }

    public synchronized void actionPerformed(ActionEvent e) {
        // A command that matches no label sets choice back to null and wakes no one.
        choice = (Option)options.get(e.getActionCommand().trim());
        if (choice != null) {
            notify();
        }
    }
    
    public synchronized Option getChoice() {
        try {
            // Returns null if the wait is interrupted. A choice made before the call is returned
            // at once.
            while (choice == null) wait();
            return choice;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return null;
    }
}
