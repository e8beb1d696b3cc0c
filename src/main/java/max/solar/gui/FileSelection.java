/*
 * Shows a path in a bordered label beside a button that opens a chooser, then tells registered
 * listeners about the new choice. The constructor stores the title and the initial path, and
 * initGUI builds the label and button. postInitGUI then replaces the placeholder label text and
 * creates the chooser, which starts in directory-only mode. addFilters needs that chooser, so it
 * works only after construction, and it may switch the mode to files or to both. The current
 * choice is kept in the file field and returned by getFile.
 */
package max.solar.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import max.solar.feedback.FileFilters;

public class FileSelection extends JPanel {
    private JLabel fileLabel;
    private JButton selectButton;

    private String title;

    private File file;
    
    private JFileChooser fileChooser = null;
    
    private java.util.List listeners = new LinkedList();
    
    public FileSelection(String title, String value) throws Exception {
        this.title = title;

        file = new File(value);
        
        initGUI();
    }

    public void initGUI() {
        try {
            preInitGUI();

            selectButton = new JButton();
            fileLabel = new JLabel();
            GridBagLayout thisLayout = new GridBagLayout();
            this.setLayout(thisLayout);
            // There are two columns. The label in column 0 takes all spare width with weight 1.0,
            // and the button in column 1 keeps its preferred size.
            thisLayout.columnWidths = new int[] {1, 1};
            thisLayout.rowHeights = new int[] {1};
            thisLayout.columnWeights = new double[] {0.1, 0.1};
            thisLayout.rowWeights = new double[] {0.1};
            setPreferredSize(new Dimension(341, 22));
            setOpaque(false);
            selectButton.setText("...");
            selectButton.setBorderPainted(false);
            this.add(selectButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            selectButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    selectButtonActionPerformed(evt);
                }
            });

            // Placeholder only: postInitGUI overwrites it with the real path through setFileLabel.
            fileLabel.setText("C:/Programmi/Acme/SolarRing");
            fileLabel.setBackground(new java.awt.Color(255,255,255));
            fileLabel.setBorder(new LineBorder(new Color(192, 192, 192), 1, false));
            fileLabel.setOpaque(true);
            this.add(fileLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
            
            postInitGUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void preInitGUI() {}
    
    public void postInitGUI() {
        setFileLabel(file);

        // The chooser starts browsing at the initial path.
        fileChooser = new JFileChooser(file);
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
    }
    
    public void addFilters(FileFilters filters) {
        // A null filter set leaves the directory-only mode set in postInitGUI in place.
        if (filters == null)
            return;
        
        java.util.List list = filters.getFilterList();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            max.solar.feedback.FileFilter filter = (max.solar.feedback.FileFilter)iterator.next();
            fileChooser.addChoosableFileFilter(new FileFilter(filter));
        }

        // Any value other than "files" or "directories" lets the user pick both files and
        // directories.
        String which = filters.getWhich();
        if (which.equals("files")) {
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        } else if (which.equals("directories")) {
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        } else {
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        }
    }
    
    public void addFileChoosedListener(FileChoosedListener listener) {
        listeners.add(listener);
    }
    
    /**
     * Listeners run one after another on the calling thread, in the order they were added.
     */
    protected void fireFileChoosedEvent(File file) {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            FileChoosedListener listener = (FileChoosedListener)iterator.next();
            listener.fileChoosed(file);
        }
    }
    
    /**
     * The state is passed on to both children, because disabling the JPanel alone would leave them
     * clickable.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        
        fileLabel.setEnabled(enabled);
        selectButton.setEnabled(enabled);
    }

    public File getFile() {
        return file;
    }
    
    protected void selectButtonActionPerformed(ActionEvent evt) {
        try {
            // Only the select button opens the chooser.
            if (evt.getSource() == selectButton) {
                fileChooser.setDialogTitle(title);
                int ret = fileChooser.showDialog(this, "Select");
                // Cancelling or closing the dialog leaves the previous file and label unchanged
                // and fires no event.
                if (ret == JFileChooser.APPROVE_OPTION) {
                    File selected = fileChooser.getSelectedFile(); 
                    if (selected != null) {
                        file = selected;
                        
                        // The field and label are updated before listeners fire. A listener that
                        // calls getFile, as FormPanel's does through update, therefore sees the
                        // new choice.
                        setFileLabel(file);
                        
                        // Send event
                        fireFileChoosedEvent(file);
                    }
                }
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    
    /**
     * Shows the canonical path, which resolves "." and ".." and links. If that lookup throws an
     * IOException, the absolute path is shown instead.
     */
    protected void setFileLabel(File file) {
        try {
            fileLabel.setText(file.getCanonicalPath());
        } catch (IOException exc) {
            fileLabel.setText(file.getAbsolutePath());
        }
    }
}
