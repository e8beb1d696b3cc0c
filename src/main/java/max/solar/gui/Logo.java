/*
 * Paints a logo image at the top-left of its area and sets the frame's icon. The constructor reads
 * the logo path from the setup config and falls back to a bundled logo when that resource is
 * missing. It then blocks on a MediaTracker until both images have loaded, so paint draws a fully
 * loaded image.
 */
package max.solar.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JComponent;

import max.solar.InstallationProcess;
import max.solar.util.Config;

public class Logo extends JComponent {
    private Image image;
    
    public Logo(SetupFrame frame) throws Exception {
        // Load logo
        String logoStr = Config.get(InstallationProcess.SETUP_CONFIG, "/solar-ring/@logo", "resources/logo.png");
        
        MediaTracker tracker = new MediaTracker(frame);

        URL urlLogo = Logo.class.getClassLoader().getResource(logoStr);
        if (urlLogo == null)
            urlLogo = Logo.class.getClassLoader().getResource("max/solar/gui/maxime.logo.png");
        
        if (urlLogo != null) {
            image = Toolkit.getDefaultToolkit().createImage(urlLogo);
            tracker.addImage(image, 1);
        }
        
        URL urlIcon = Logo.class.getClassLoader().getResource("max/solar/gui/maxime.icon.png");
        Image iconImage = Toolkit.getDefaultToolkit().createImage(urlIcon);
        tracker.addImage(iconImage, 2);
        
        // Wait all images
        tracker.waitForAll();
        
        frame.setIconImage(iconImage);
    }
    
    public void paint(Graphics graphics) {
        super.paint(graphics);

        // When neither logo resource is found, image stays null and only the default painting is
        // done.
        if (image != null) {
            Graphics2D g = (Graphics2D)graphics;
    
            g.drawImage(image, 0, 0, null);
        }
    }
}
