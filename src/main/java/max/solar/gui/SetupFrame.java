package max.solar.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import max.solar.InstallationProcess;
import max.solar.TaskContext;
import max.solar.TaskFlow;
import max.solar.feedback.Feedback;
import max.solar.feedback.Input;
import max.solar.feedback.Option;
import max.solar.feedback.Options;
import max.solar.util.Config;

import org.w3c.dom.Node;

/**
 * A SetupFrame implements the Feedback interface,
 * so it can be passed to a Solar Ring
 * installation process.
 * <pre>
 * SetupFrame setupFrame = . . .;
 * InstallationProcess installProcess = new InstallationProcess(setupFrame, new File("installed"));
 * installProcess.exec("install");
 * </pre>
 */
public class SetupFrame extends JFrame implements Feedback {
	
	/**
	 * Creates the graphic user interface
	 */
	public SetupFrame() {
		super();
		initGUI();
	}
	
	/**
	 * Initializes the GUI
	 */
	public void initGUI() {
		
		try {
			
			// This must run first. It sets the look and feel before any component is built, and it
			// creates waitLabel, which removeButtons in postInitGUI adds to the buttons panel.
			preInitGUI();
			
			getContentPane().setLayout(new BorderLayout(0, 0));
			// The window's close button is ignored. The JVM ends only through the System.exit
			// calls in main.
			this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
			this.setSize(new java.awt.Dimension(607, 449));
			{
				topPanel = new JPanel();
				getContentPane().add(topPanel, BorderLayout.NORTH);
				BorderLayout topPanelLayout = new BorderLayout();
				topPanel.setLayout(topPanelLayout);
				topPanelLayout.setHgap(0);
				topPanelLayout.setVgap(0);
				topPanel.setVisible(true);
				topPanel.setBackground(new java.awt.Color(255, 255, 255));
				topPanel.setPreferredSize(new java.awt.Dimension(600, 80));
				topPanel.setMinimumSize(new java.awt.Dimension(10, 80));
				topPanel.setFocusTraversalKeysEnabled(false);
				{
					currentTaskLabel = new JLabel();
					topPanel.add(currentTaskLabel, BorderLayout.SOUTH);
					currentTaskLabel.setFont(new java.awt.Font("sansserif",1,11));
					currentTaskLabel.setPreferredSize(new java.awt.Dimension(0, 16));
				}
			}
			{
				scrollPane = new JScrollPane();
				getContentPane().add(scrollPane, BorderLayout.CENTER);
				scrollPane.setVisible(true);
				{
					workPanel = new JPanel();
					scrollPane.add(workPanel);
					scrollPane.setViewportView(workPanel);
					BorderLayout workPanelLayout = new BorderLayout();
					workPanel.setLayout(workPanelLayout);
					workPanelLayout.setHgap(0);
					workPanelLayout.setVgap(0);
					workPanel.setVisible(true);
					workPanel.setBackground(new java.awt.Color(214, 210, 247));
					workPanel.setAutoscrolls(true);
					workPanel.setOpaque(true);
				}
			}
			{
				bottomPanel = new JPanel();
				getContentPane().add(bottomPanel, BorderLayout.SOUTH);
				BorderLayout bottomPanelLayout = new BorderLayout();
				bottomPanel.setLayout(bottomPanelLayout);
				bottomPanelLayout.setHgap(0);
				bottomPanelLayout.setVgap(0);
				bottomPanel.setVisible(true);
				bottomPanel.setBackground(new java.awt.Color(255, 255, 255));
				bottomPanel.setMinimumSize(new java.awt.Dimension(10, 64));
				{
					buttonsPanel = new JPanel();
					bottomPanel.add(buttonsPanel, BorderLayout.CENTER);
					FlowLayout buttonsPanelLayout = new FlowLayout();
					buttonsPanel.setLayout(buttonsPanelLayout);
					buttonsPanelLayout.setAlignment(FlowLayout.RIGHT);
					buttonsPanelLayout.setHgap(10);
					buttonsPanelLayout.setVgap(10);
					buttonsPanel.setVisible(true);
					buttonsPanel.setBackground(new java.awt.Color(255, 255, 255));
					buttonsPanel.setPreferredSize(new java.awt.Dimension(10, 40));
					buttonsPanel.setMinimumSize(new java.awt.Dimension(10, 40));
					buttonsPanel.setOpaque(false);
				}
				{
					copyrightLabel = new JLabel();
					bottomPanel.add(copyrightLabel, BorderLayout.SOUTH);
					copyrightLabel.setText("Setup built with Solar Ring - (c) copyright 2004 - Example Vendor Ltd.");
					copyrightLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
					copyrightLabel.setBackground(new java.awt.Color(0, 0, 0));
					copyrightLabel.setFont(new java.awt.Font("sansserif",1,10));
					copyrightLabel.setForeground(new java.awt.Color(255, 255, 255));
					copyrightLabel.setOpaque(true);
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
	 */
	public void preInitGUI() {
		String os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("windows")!=-1) {
			try {
				javax.swing.UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		waitLabel = new JLabel("Wait...   ");
		waitLabel.setForeground(Color.RED.darker());
		waitLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
	}
	
	/**
	 * This method is invoked at the
	 * end of initGUI()
	 */
	public void postInitGUI() {
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension formSize = this.getSize();
		// Centers the frame. On a 1024x768 screen a 607x449 frame lands at (208, 159), because
		// integer division drops the halves.
		this.setLocation((screenSize.width-formSize.width) / 2, (screenSize.height-formSize.height) / 2);
		
		try {
			Logo logo = new Logo(this);
			topPanel.add(logo, BorderLayout.CENTER);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		// Until the first choice is asked, the buttons area shows only the wait label.
		removeButtons();
		
	}
	
	/**
	 * Run installation GUI and process.
	 * The installation GUI is a JFrame application.
	 * The JVM exits when the process ends.
	 * @param args two optional arguments.
	 * The first one specifies operation to do (default "install").
	 * The second one specifies the home directory of installed
	 * software (default ".")
	 */
	public static void main(String args[]) throws Exception {
		
		// Getting arguments
		String operation = "install";
		String homeDir   = ".";
		if (args.length > 0) operation = args[0];
		if (args.length > 1) homeDir = args[1];
		
		// Run JFrame GUI
		SetupFrame frame = new SetupFrame();
		frame.setVisible(true);
		
		try {
			
			// Launch Home directory selector
			// to allow user to modify this
			Config.putJSObject("homeDir", homeDir);
			Config.putJSObject("operation", operation);
			Node node = Config.getNode("max/solar/gui/selectHomeDirectory.xml", "/solar-ring/tasks");
			TaskFlow flow = new TaskFlow(node);
			TaskContext context = new TaskContext(frame, null, null);
			boolean ok = flow.exec(context);
			// A failed or aborted home directory flow ends the JVM with status -1 before any
			// installation step runs.
			if (!ok) System.exit(-1); // Operation aborted
			
			// Restore operation variables
			homeDir   = Config.executeJS("homeDir");
			operation = Config.executeJS("operation");
			
		} catch(Exception exc) {
			exc.printStackTrace();
			// Any exception while selecting the home directory ends the JVM here, so the
			// installation process never starts.
			System.exit(-1);
		}
		
		// Run installation process
		InstallationProcess ip = new InstallationProcess(frame, new File(homeDir));
		ip.exec(operation);
		System.exit(0);
	}
	
	// --- IMPLEMENT FEEDBACK INTERFACE --- //
	
	/**
	 * (Interface method)
	 * @see Feedback#showTaskLabel(String, String)
	 */
	public void showTaskLabel(String label, String description) {
		
		if (label==null) label = "";
		// An empty or null label keeps the text already shown. A null or blank description clears
		// the tooltip.
		if (!label.equals("")) 
			this.currentTaskLabel.setText(" "+label);
		
		if (description!=null) {
			if (description.trim().equals("")) description = null;
			this.currentTaskLabel.setToolTipText(description);
		} else {
			this.currentTaskLabel.setToolTipText(null);
		}
		
	}
	
	/**
	 * (Interface method)
	 * @see Feedback#askForChoice(Options)
	 */
	public Option askForChoice(Options choices) throws Exception {
		
		AskForChoiceActionListener actionListener = new AskForChoiceActionListener(choices);
		setButtons(choices.getOptions(), actionListener);
		Option ret = actionListener.getChoice();
		// Once a choice is returned, the buttons are replaced by the wait label again and
		// optionToButton is cleared.
		removeButtons();
		return ret;
	}
	
	/**
	 * (Interface method)
	 * @see Feedback#showTitle(String)
	 */
	public void showTitle(String title) {
		this.setTitle(title);
	}
	
	/**
	 * (Interface method)
	 * @see Feedback#showText(String, String)
	 */
	public void showText(String text, String fontFamily) throws Exception {
		
		if (text==null) text = "";
		// Maps the CSS-style generic family names to Java logical font names. Any other name is
		// passed to Font unchanged.
		if (fontFamily.equals("serif"))
			fontFamily = "Serif";
		else if (fontFamily.equals("monospaced"))
			fontFamily = "Monospaced";
		else if (fontFamily.equals("sans-serif"))
			fontFamily = "SansSerif";
		
		cleanWorkPanel();
		JEditorPane textPane = new JEditorPane("text/plain", text);
		textPane.setEditable(false);
		textPane.setOpaque(false);
		textPane.setFont(new java.awt.Font(fontFamily,0,12));
		workPanel.add(textPane);
		workPanel.revalidate();
	}
	
	/**
	 * (Interface method)
	 * @see Feedback#showHTML(URL)
	 */
	public void showHTML(URL html) throws Exception {
		
		cleanWorkPanel();
		SetupFrameHTMLPane htmlPane = new SetupFrameHTMLPane(this, html);
		workPanel.add(htmlPane);
		workPanel.revalidate();
		
	}
	
	/**
	 * Shows a form; the buttons are updated
	 * whenever a form value changes
	 * @param text the HTML text to show
	 * @param inputs the inputs to show inside the form
	 * @param jsFormCorrect the javascript variable that receives
	 * the correctness of the form
	 * @see Feedback#showForm(String, Input[], String)
	 */
	public void showForm(String text, Input[] inputs, String jsFormCorrect) throws Exception {
		
		cleanWorkPanel();
		FormPanel formPanel = new FormPanel(text, inputs, jsFormCorrect);
		workPanel.add(formPanel);
		// Every change in the form re-checks whether each option is active and enables or disables
		// its button to match.
		formPanel.addChangeListener(new ChangeListener() {
			public void change(ChangeEvent evt) {
				SetupFrame.this.updateButtons();
			}
		});
		workPanel.revalidate();
		
	}
	
	/**
	 * (Interface method)
	 * @see Feedback#pushLabel(String, String)
	 */
	public void pushLabel(String feedbackID, String message) {
		prepareOutputPanel();
		outputPanel.pushLabel(feedbackID, message);
	}
	
	/**
	 * (Interface method)
	 * @see Feedback#pushProgressive(String, int, int)
	 */
	public void pushProgressive(String feedbackID, int value, int maximum) {
		prepareOutputPanel();
		outputPanel.pushProgressive(feedbackID, value, maximum);
	}
	
	/**
	 * (Interface method)
	 * @see Feedback#remove(String)
	 */
	public void remove(String feedbackID) {
		// This does not re-add the output panel. It only removes the entry from the shared
		// OutputPanel.
		outputPanel.remove(feedbackID);
	}
	
	/**
	 * (Interface method)
	 * @see Feedback#finishOK(String)
	 */
	public void finishOK(String installationName) {
		
		showTaskLabel("Success", "Successful installation");
		
		// Show text
		ResourceBundle res = ResourceBundle.getBundle("max.solar.gui.messages");
		String pattern = res.getString("successful.installation");
		// The installation name replaces the {0} placeholder of the bundle pattern.
		String message = MessageFormat.format(pattern, new Object[] { installationName });
		try {
			showText(message, "sans-serif");
			Options options = new Options("choice", new Option[] { new Option("Bye") });
			askForChoice(options);
		} catch (Exception exc) {
			// If the closing text or the Bye button cannot be shown, the message goes to standard
			// output instead.
			System.out.println("Installazione di "+installationName+" avvenuta con successo");
		}
	}
	
	/**
	 * (Interface method)
	 * @see Feedback#uninstallOK(String)
	 */
	public void uninstallOK(String installationName) {
		
		showTaskLabel("Success", "Successful uninstall");
		
		// Show text
		ResourceBundle res = ResourceBundle.getBundle("max.solar.gui.messages");
		String pattern = res.getString("successful.uninstall");
		String message = MessageFormat.format(pattern, new Object[] { installationName });
		try {
			showText(message, "sans-serif");
			Options options = new Options("choice", new Option[] { new Option("Bye") });
			askForChoice(options);
		} catch (Exception exc) {
			System.out.println("Disinstallazione di "+installationName+" avvenuta con successo");
		}
	}
	
	/**
	 * (Interface method)
	 * @see Feedback#showException(String, Exception)
	 */
	public void showException(String msg, Exception exc) throws Exception {
		showTaskLabel("ERROR", exc + "");
		ExceptionPanel excPanel = new ExceptionPanel(exc, msg);
		cleanWorkPanel();
		workPanel.add(excPanel);
		workPanel.revalidate();
		workPanel.repaint();
		Options options = new Options("choice", new Option[] { new Option("Cancel") });
		askForChoice(options);
	}
	
	// --- UTILS --- //
	
	/**
	 * Prepare to receive feedback messages
	 */
	protected void prepareOutputPanel() {
		// The same OutputPanel instance is reused, so its messages survive being taken off and put
		// back. Any cleanWorkPanel call resets the flag, and the next push re-adds the panel.
		if (outputPanelShowed) return;
		cleanWorkPanel();
		workPanel.add(outputPanel);
		workPanel.revalidate();
		workPanel.repaint();
		outputPanelShowed = true;
	}
	
	/**
	 * Removes everything is inside work panel
	 */
	protected void cleanWorkPanel() {
		workPanel.removeAll();
		// Keeps the flag in step with the panel's contents, since removeAll also detaches
		// outputPanel.
		outputPanelShowed = false;
	}
	
	/**
	 * Puts one button for each option in the SetupFrame.
	 * @param choices the options to show as buttons
	 * @param actionListener the listener notified when a button is clicked
	 */
	protected void setButtons(Option[] choices, AskForChoiceActionListener actionListener)
		throws Exception {
		
		// Creates buttons
		optionToButton = new HashMap();
		// optionToButton is non-null only while a button set is shown. updateButtons relies on
		// this to tell whether a choice is pending.
		buttonsPanel.removeAll();
		for (int i=0; i<choices.length; i++) {
			
			// Create the button
			JButton btn = new JButton(" "+choices[i].getLabel()+" ");
			// A button starts enabled only if its option is active. updateButtons keeps this in
			// step later.
			btn.setEnabled(choices[i].isActive());
			btn.addActionListener(actionListener);
			
			// Add tooltip text
			String notes = choices[i].getNotes();
			if (notes!=null && !notes.equals("")) {
				btn.setToolTipText(notes);
			}
			
			// Add to panels
			buttonsPanel.add(btn);
			optionToButton.put(choices[i], btn);
		}
		buttonsPanel.revalidate();
		
	}
	
	/**
	 * Enables/Disables each displayed button
	 * according to whether its option is active
	 */
	void updateButtons() {
		
		// Enables/disables buttons
		if (optionToButton==null) return; // not in choice state
		try {
			Iterator it = optionToButton.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				Option option = (Option)entry.getKey();
				JButton button = (JButton)entry.getValue();
				button.setEnabled(option.isActive());
			}
		} catch(Exception exc) {
			exc.printStackTrace();
		}
		
	}
	
	/**
	 * Remove buttons from SetupFrame
	 */
	protected void removeButtons() {
		// Clearing the map before the buttons leave the panel stops updateButtons from touching
		// buttons that are no longer shown.
		this.optionToButton = null;
		buttonsPanel.removeAll();
		buttonsPanel.add(waitLabel);
		buttonsPanel.repaint();
		buttonsPanel.revalidate();
	}
	
	
	
	private JScrollPane scrollPane;
	private JPanel buttonsPanel;
	private JLabel copyrightLabel;
	private JLabel currentTaskLabel;
	private JPanel bottomPanel;
	private JPanel workPanel;
	private JPanel topPanel;
	private JLabel waitLabel;
	
	/**
	 * Maps an option to its related button (in single-choice).
	 * This map is valorized only if a button set is displayed
	 */
	private Map optionToButton;
	
	/**
	 * Printing progress when installation is running
	 */
	private OutputPanel outputPanel = new OutputPanel();
	
	/**
	 * True and only if output panel is showed inside work panel
	 */
	private boolean outputPanelShowed = false;
	
}
