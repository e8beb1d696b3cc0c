package max.solar.gui;

import java.io.File;

/**
 * Adapts a feedback FileFilter to the Swing chooser's filter type. The shared simple name forces
 * fully qualified references.
 */
public class FileFilter extends javax.swing.filechooser.FileFilter {
    private max.solar.feedback.FileFilter fileFilter;
    
    public FileFilter(max.solar.feedback.FileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

    public String getDescription() {
        return fileFilter.getDescription();
    }

    public boolean accept(File f) {
        return fileFilter.accept(f);
    }
}
