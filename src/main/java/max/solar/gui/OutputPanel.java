package max.solar.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * This panel prints progress messages.
 * Messages are printed with labels or progress bars.
 */
public class OutputPanel extends JPanel {
	
	/**
	 * Initializes the GUI
	 */
	public OutputPanel() {
		initGUI();
	}
	
	/**
	 * Initializes the GUI
	 */
	public void initGUI() {
		
		try {
			
			preInitGUI();
			
			{
				BorderLayout thisLayout = new BorderLayout();
				this.setLayout(thisLayout);
				thisLayout.setHgap(0);
				thisLayout.setVgap(0);
				this.setPreferredSize(new java.awt.Dimension(345, 238));
				this.setOpaque(false);
				{
					// The left, top and right panels only add 30-pixel margins around
					// componentPanel.
					leftPanel = new JPanel();
					this.add(leftPanel, BorderLayout.WEST);
					leftPanel.setLayout(null);
					leftPanel.setPreferredSize(new java.awt.Dimension(30, 10));
					leftPanel.setMinimumSize(new java.awt.Dimension(30, 10));
					leftPanel.setOpaque(false);
				}
				{
					componentPanel = new JPanel();
					this.add(componentPanel, BorderLayout.CENTER);
					BoxLayout componentPanelLayout = new BoxLayout(componentPanel, javax.swing.BoxLayout.Y_AXIS);
					componentPanel.setLayout(componentPanelLayout);
					componentPanel.setPreferredSize(new java.awt.Dimension(285, 208));
					componentPanel.setOpaque(false);
				}
				{
					topPanel = new JPanel();
					this.add(topPanel, BorderLayout.NORTH);
					topPanel.setPreferredSize(new java.awt.Dimension(10, 30));
					topPanel.setMinimumSize(new java.awt.Dimension(10, 30));
					topPanel.setOpaque(false);
				}
				{
					rightPanel = new JPanel();
					this.add(rightPanel, BorderLayout.EAST);
					rightPanel.setPreferredSize(new java.awt.Dimension(30, 10));
					rightPanel.setMinimumSize(new java.awt.Dimension(30, 10));
					rightPanel.setOpaque(false);
				}
			}
			
			postInitGUI();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * This method is invoked at the
	 * beginning of initGUI()
	 * 
	 */
	public void preInitGUI() {
		;
	}
	
	/**
	 * This method is invoked at the
	 * end of initGUI()
	 * 
	 */
	public void postInitGUI() {
		;
	}
	
	/**
	 * Prints a message with label
	 * @param key a key assigned to this label: used for replacing or for removing the label
	 * @param value the message to print
	 */
	public void pushLabel(String key, String value) {
		
		// A key must always be used for the same kind of message: a key first used with
		// pushProgressive holds a JProgressBar, and this cast then throws.
		JLabel label = (JLabel)keyToComponent.get(key);
		if (label==null) {
			label = new JLabel(value);
			// New messages are appended at the end, so the first push of each key fixes its
			// position in the list.
			insert(key, label);
		} else {
			label.setText(value);
		}
		
	}
	
	/**
	 * Prints a message with progress bar
	 * @param key a key assigned to this label: used for replacing or for removing the label
	 * @param value the current value
	 * @param max the max value
	 */
	public void pushProgressive(String key, int value, int max) {
		
		JProgressBar bar = (JProgressBar)keyToComponent.get(key);
		if (bar==null) {
			bar = new JProgressBar();
			bar.setMinimum(0);
			insert(key, bar);
		}
		// The maximum is set before the value because the bar clamps the value to its current
		// range. With an old maximum of 100, setting 300 first would store 100, and raising the
		// maximum to 500 afterwards would not restore it.
		bar.setMaximum(max);
		bar.setValue(value);
		
	}
	
	/**
	 * Removes a message
	 * @param key the key of the label (previously assigned)
	 * to remove
	 */
	public void remove(String key) {
		JComponent component = (JComponent)keyToComponent.get(key);
		// An unknown or already removed key does nothing.
		if (component==null) return;
		JPanel panel = (JPanel)keyToContainer.get(key);
		// Each component sits inside its own wrapper panel, so the wrapper is what has to leave
		// componentPanel. Removing the component alone would leave an empty row.
		componentPanel.remove(panel);
		keyToComponent.remove(key);
		keyToContainer.remove(key);
		componentPanel.repaint();
		componentPanel.revalidate();
	}
	
	/**
	 * This method is invoked to print a new component
	 * at the end of messages list
	 * @param component
	 */
	private void insert(String key, JComponent component) {
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setOpaque(false);
		// BoxLayout stretches a child only up to its maximum size. The 22-pixel cap keeps every
		// message row at one line tall, and the 8192 width lets rows widen with the panel.
		panel.setMaximumSize(new Dimension(8192, 22));
		panel.add(component, BorderLayout.CENTER);
		keyToComponent.put(key, component);
		keyToContainer.put(key, panel);
		componentPanel.add(panel);
		panel.revalidate();
		componentPanel.revalidate();
	}
	
	/**
	 * Returns true if and only if this OutputPanel
	 * is empty, i.e. has no text
	 * @return
	 */
	public boolean isEmpty() {
		return keyToComponent.isEmpty();
	}
	
	private JPanel rightPanel;
	private JPanel topPanel;
	private JPanel componentPanel;
	private JPanel leftPanel;
	
	/**
	 * Assigns to each (used) key the related component
	 */
	private Map keyToComponent = new HashMap();
	
	/**
	 * Assigns to each (used) key the container of
	 * related component
	 */
	private Map keyToContainer = new HashMap();

}
