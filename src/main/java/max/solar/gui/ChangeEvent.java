/*
 * Carries the Input whose value changed to each ChangeListener callback.
 */
package max.solar.gui;

import max.solar.feedback.Input;

public class ChangeEvent {
    private Input input;
    
    public ChangeEvent(Input input) {
        this.input = input;
    }
    
    public Input getInput() {
        return input;
    }
}
