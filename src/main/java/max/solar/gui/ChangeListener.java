/*
 * Callback that FormPanel runs after an input's value has been updated.
 */
package max.solar.gui;

public interface ChangeListener {
    public void change(ChangeEvent evt);
}
