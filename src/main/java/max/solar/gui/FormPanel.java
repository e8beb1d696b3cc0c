/*
 * Builds a two-column form from an array of Input descriptions and keeps each field's value in a
 * script variable through Config. buildForm first groups the inputs by group name, then creates a
 * label and an editor for each input, and finally calls update once per input. Each editor's
 * listener calls update for its own input and then fires a ChangeEvent. update writes that input's
 * value under its group name and re-checks every input's active and correct state, which enables
 * the fields and colours the labels black or red. When a name was given, it also stores the
 * overall result as a Boolean under jsFormCorrect.
 */
package max.solar.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import max.solar.feedback.FileFilters;
import max.solar.feedback.Input;
import max.solar.util.Config;
import max.solar.util.Utils;

public class FormPanel extends JPanel {
    private JTextPane descriptionTextPane;
    private JPanel formPanel;
    
    /**
     * Maps each group name to the set of inputs that share it. A group with one input gets a
     * checkbox, and a larger group gets radio buttons.
     */
    private Map groups = new HashMap();
    /**
     * A ButtonGroup is made for every group name, but only radio buttons join it, so at most one
     * radio per group is selected.
     */
    private Map buttonGroups = new HashMap();
    private Map componentsToInput = new HashMap();
    /**
     * Maps each input to its column-1 editor. update reads this map for every input, so every
     * input must be in it before the first update call.
     */
    private Map inputToComponents = new HashMap();
    /**
     * Maps each input to its column-0 label, which update enables and colours.
     */
    private Map inputToLabels = new HashMap();
    
    private Input[] inputs;
    
    private List listeners = new LinkedList();
    
    /**
     * Name of the script variable that receives whether the whole form is valid. When it is null,
     * that write is skipped.
     */
    private String jsFormCorrect;
    
    /**
     * The text is set after initGUI because descriptionTextPane only exists once initGUI has run.
     */
    public FormPanel(String text, Input[] inputs, String jsFormCorrect) {
        this.inputs = inputs;
        this.jsFormCorrect = jsFormCorrect;
        
        initGUI();
        descriptionTextPane.setText(text);
    }

    public void initGUI() {
        try {
            preInitGUI();

            descriptionTextPane = new JTextPane();
            formPanel = new JPanel();
            BorderLayout thisLayout = new BorderLayout();
            this.setLayout(thisLayout);
            thisLayout.setHgap(0);
            thisLayout.setVgap(0);
            this.setBackground(new java.awt.Color(220,216,241));
            this.setPreferredSize(new Dimension(341, 236));
            this.setOpaque(false);
            descriptionTextPane.setEditable(false);
            descriptionTextPane.setEnabled(true);
            descriptionTextPane.setOpaque(false);
            this.add(descriptionTextPane, BorderLayout.NORTH);
            GridBagLayout formPanelLayout = new GridBagLayout();
            formPanel.setLayout(formPanelLayout);
            formPanel.setOpaque(false);
            formPanelLayout.columnWidths = new int[] {1, 1, 1, 1};
            formPanelLayout.rowHeights = new int[] {1, 1, 1, 1};
            formPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
            formPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
            this.add(formPanel, BorderLayout.CENTER);
            
            postInitGUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void preInitGUI() {}
    
    public void postInitGUI() {
        try {
            buildForm();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }
    
    private void buildForm() throws Exception {
        // Groups must be known before any editor is made, because isAlone and the radio
        // ButtonGroups read them.
        calculateGroups();
        
        // Empty labels in row 0 and in the row after the last input share the spare height in the
        // ratio 1 to 3, which keeps the fields toward the top. For example, 3 inputs use rows 1 to
        // 3, with the fillers in rows 0 and 4.
        GridBagConstraints dummyConstraints = new GridBagConstraints();
        dummyConstraints.gridwidth = 3;
        dummyConstraints.fill = GridBagConstraints.BOTH;
        dummyConstraints.weighty = 1.0;
        
        JLabel dummy1 = new JLabel();
        JLabel dummy2 = new JLabel();
        dummyConstraints.gridy = 0;
        formPanel.add(dummy1, dummyConstraints);
        dummyConstraints.gridy = inputs.length + 1;
        dummyConstraints.weighty = 3.0;
        formPanel.add(dummy2, dummyConstraints);

        // Column 0 holds the labels at their preferred width. Column 1 holds the editors, which
        // stretch horizontally and take all extra width.
        GridBagConstraints col1constraints = new GridBagConstraints();
        col1constraints.gridx = 0;
        col1constraints.anchor = GridBagConstraints.WEST;
        col1constraints.insets = new Insets(1, 10, 1, 10);
        col1constraints.weightx = 0.0;
        col1constraints.weighty = 0.0;
        
        GridBagConstraints col2constraints = new GridBagConstraints();
        col2constraints.gridx = 1;
        col2constraints.anchor = GridBagConstraints.WEST;
        col2constraints.weightx = 1.0;
        col2constraints.weighty = 0.0;
        col2constraints.insets = new Insets(1, 10, 1, 10);
        col2constraints.fill = GridBagConstraints.HORIZONTAL;

        for (int i = 0; i < inputs.length; i++) {
            Input input = inputs[i];
            String notes = input.getNotes();

            // Column 1
            JComponent comp1 = createColumn1(input);
            // An empty notes string adds no tooltip. getNotes is dereferenced here, so it must
            // return a string.
            if (!notes.equals(""))
                comp1.setToolTipText(input.getNotes());
            inputToLabels.put(input, comp1);

            // The row is i + 1 because row 0 holds the top filler.
            col1constraints.gridy = i + 1;
            formPanel.add(comp1, col1constraints);
            
            // Column 2
            JComponent comp2 = createColumn2(input);
            if (!notes.equals(""))
                comp2.setToolTipText(input.getNotes());
            componentsToInput.put(comp2, input);
            inputToComponents.put(input, comp2);
            
            col2constraints.gridy = i + 1;
            formPanel.add(comp2, col2constraints);
        }

        // Update all
        for (int i = 0; i < inputs.length; i++) {
            Input input = inputs[i];
            update(input);
        }
    }
    
    /**
     * Listeners run one after another, in the order they were added, on the thread that changed
     * the editor.
     */
    protected void fireChangeEvent(ChangeEvent evt) {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ChangeListener listener = (ChangeListener)iterator.next(); 
            listener.change(evt);
        }
    }
    
    /**
     * Checkbox inputs get an empty label here because their own button shows the text. Unknown
     * types also get an empty label.
     */
    private JComponent createColumn1(Input input) {
        final String type = input.getType();

        if (type.equals(Input.TEXT)) {
            return new JLabel(input.getLabel());
        } else if (type.equals(Input.PASSWORD)) {
            return new JLabel(input.getLabel());
        } else if (type.equals(Input.SELECT)) {
            return new JLabel(input.getLabel());
        } else if (type.equals("path")) {
            return new JLabel(input.getLabel());
        }
        
        return new JLabel();
    }
    
    /**
     * An unknown type yields a plain JLabel. update then matches none of its branches and writes
     * an empty string to the group's variable.
     */
    private JComponent createColumn2(Input input) throws Exception {
        final String type = input.getType();

        if (type.equals(Input.TEXT)) {
            return createTextComponent(input);
        } else if (type.equals(Input.PASSWORD)) {
            return createPasswordComponent(input);
        } else if (type.equals(Input.CHECKBOX)) {
            return createCheckboxComponent(input);
        } else if (type.equals(Input.SELECT)) {
            return createSelectComponent(input);
        } else if (type.equals("path")) {
            return createPathComponent(input);
        }
        
        return new JLabel();
    }

    private JComponent createPathComponent(final Input input) throws Exception {
        // Create file selection
        String current = Config.executeJS(input.getGroup());
        FileSelection fileSelection = new FileSelection(input.getLabel(), current);
        fileSelection.addFileChoosedListener(new FileChoosedListener() {
            public void fileChoosed(File file) {
                // Update
                update(input);
                
                // Notify
                ChangeEvent cevt = new ChangeEvent(input);
                fireChangeEvent(cevt);
            }
        });
        // The input spec is cast to FileFilters. A null spec passes through, and addFilters
        // ignores it.
        FileFilters filters = (FileFilters)input.getInputSpec();
        fileSelection.addFilters(filters);
        
        return fileSelection;
    }
    
    private JComponent createSelectComponent(final Input input) throws Exception {
        // The options come from Config.readCollections on the input's list. The combo box selects
        // its first item by default, and the first update writes that item out.
        java.util.List list = Config.readCollections(input.getList());
        final JComboBox choice = new JComboBox(list.toArray());
        choice.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Update
                update(input);
                
                // Notify
                ChangeEvent cevt = new ChangeEvent(input);
                fireChangeEvent(cevt);
            }
        });
        return choice;
    }
    
    private JComponent createCheckboxComponent(final Input input) throws Exception {
        // An input that is alone in its group becomes an on/off checkbox. Several inputs sharing a
        // group become radio buttons, one per value.
        if (isAlone(input)) {
            String val = Config.executeJS(input.getGroup());
            // The box starts checked when the stored value equals this input's value.
            JCheckBox btn = new JCheckBox(input.getLabel(), input.getValue().equals(val));
            btn.setOpaque(false);
            btn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // Update
                    update(input);
                    
                    // Notify
                    ChangeEvent cevt = new ChangeEvent(input);
                    fireChangeEvent(cevt);
                }
            });
            return btn;
        } else {
            String current = Config.executeJS(input.getGroup());
            JRadioButton btn = new JRadioButton(input.getLabel(), input.getValue().equals(current));
            // The group's ButtonGroup always exists, because calculateGroups made one for every
            // group name.
            ButtonGroup btnGroup = (ButtonGroup)buttonGroups.get(input.getGroup());
            btnGroup.add(btn);
            btn.setOpaque(false);
            btn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // Update
                    update(input);
                    
                    // Notify
                    ChangeEvent cevt = new ChangeEvent(input);
                    fireChangeEvent(cevt);
                }
            });
            return btn;
        }
    }
    
    private JComponent createPasswordComponent(final Input input) throws Exception {
        final JPasswordField passwordField = new JPasswordField(Config.executeJS(input.getGroup()));
        // The field starts from the stored value. Every insert, remove or attribute change calls
        // update, so each keystroke rewrites the variable and re-checks the whole form.
        passwordField.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                // Update
                update(input);
                
                // Notify
                ChangeEvent evt = new ChangeEvent(input);
                fireChangeEvent(evt);
            }
            
            public void insertUpdate(DocumentEvent e) {
                // Update
                update(input);
                
                // Notify
                ChangeEvent evt = new ChangeEvent(input);
                fireChangeEvent(evt);
            }
            
            public void removeUpdate(DocumentEvent e) {
                // Update
                update(input);
                
                // Notify
                ChangeEvent evt = new ChangeEvent(input);
                fireChangeEvent(evt);
            }
        });
        
        return passwordField;
    }
    
    private JComponent createTextComponent(final Input input) throws Exception {
        final JTextField textField = new JTextField(Config.executeJS(input.getGroup()));
        // Works the same way as the password field: every document change rewrites the variable
        // and re-checks the form before listeners are told.
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                // Update
                update(input);
                
                // Notify
                ChangeEvent evt = new ChangeEvent(input);
                fireChangeEvent(evt);
            }
            
            public void insertUpdate(DocumentEvent e) {
                // Update
                update(input);
                
                // Notify
                ChangeEvent evt = new ChangeEvent(input);
                fireChangeEvent(evt);
            }
            
            public void removeUpdate(DocumentEvent e) {
                // Update
                update(input);
                
                // Notify
                ChangeEvent evt = new ChangeEvent(input);
                fireChangeEvent(evt);
            }
        });
        
        return textField;
    }
    
    /**
     * Runs once, before any editor is built. The first input with a new group name creates both
     * its set and its ButtonGroup. For example, inputs grouped a, a, b give sets of 2 and 1.
     */
    private void calculateGroups() {
        for (int i = 0; i < inputs.length; i++) {
            Input input = inputs[i];
            String groupName = input.getGroup();
            Set set = (Set)groups.get(groupName);
            if (set == null) {
                set = new HashSet();
                groups.put(groupName, set);
                
                ButtonGroup btnGroup = new ButtonGroup();
                buttonGroups.put(groupName, btnGroup);
            }
            
            set.add(input);
        }
    }
    
    /**
     * Returns true when the input's group has exactly one member.
     */
    private boolean isAlone(Input input) {
        Set set = (Set)groups.get(input.getGroup());
        if (set.size() == 1)
            return true;
        
        return false;
    }
    
    // Calculate component value and update
    protected void update(Input input) {
        try {
            // Update
            String group = input.getGroup();
            JComponent comp = (JComponent)inputToComponents.get(input);
            // An empty string is written for any editor type that no branch below matches.
            String value = "";

            if (comp instanceof JTextField) {
                value = ((JTextField)comp).getText();
            } else if (comp instanceof JPasswordField) {
                value = new String(((JPasswordField)comp).getPassword());
            } else if (comp instanceof JRadioButton) {
                JRadioButton radio = (JRadioButton)comp;
                if (radio.isSelected())
                    value = input.getValue();
                else
                    value = null;
            } else if (comp instanceof JComboBox) {
                value = ((JComboBox)comp).getSelectedItem().toString();
            } else if (comp instanceof JCheckBox) {
                boolean selected = ((JCheckBox)comp).isSelected();
                // An unchecked box writes an empty string rather than leaving the old value in
                // place.
                if (selected)
                    value = input.getValue();
                else
                    value = "";
            } else if (comp instanceof FileSelection) {
                // The chosen file is written as a path with '/' as the separator.
                value = Utils.getPath(((FileSelection)comp).getFile(), '/');
            }
            
            if (value != null)
                Config.putJSObject(group, value);
            
            // Check status of all components and set color
            boolean formCorrect = true;
            
            // Every input is re-checked after each change. The form counts as correct when each
            // active input is correct, so an inactive, incorrect input does not fail the form,
            // though its label still turns red.
            for (int i = 0; i < inputs.length; i++) {
                Input in = inputs[i];

                boolean active = in.isActive();
                boolean correct = in.isCorrect();

                // For example, correct=false with active=false gives true and leaves formCorrect
                // unchanged, while correct=false with active=true clears it for the rest of the
                // loop.
                formCorrect &= (correct || !active);
                
                JComponent component = (JComponent)inputToComponents.get(in);
                component.setEnabled(active);

                JComponent label = (JComponent)inputToLabels.get(in);
                label.setEnabled(active);

                label.setForeground(correct ? Color.BLACK : Color.RED);
            }
            
            if (jsFormCorrect != null)
                Config.putJSObject(jsFormCorrect, new Boolean(formCorrect));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
