package max.solar.gui;

import java.io.File;

/**
 * Called after FileSelection has stored the new file and refreshed its label.
 */
public interface FileChoosedListener {
    
    public void fileChoosed(File file);
}
