/*
 * Builds a read-only panel that shows a message in the centre and the full stack trace of an
 * exception below it. The constructor stores both values before calling initGUI, because
 * postInitGUI runs at the end of initGUI and fills the two text components from them. Any
 * exception raised while building is printed rather than thrown, so the panel can end up only
 * partly built.
 */
package max.solar.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExceptionPanel extends JPanel {
    private JScrollPane exceptionScrollPane;
    private JScrollPane textAreaScrollPane;
    private JEditorPane textArea;
    private JTextArea exceptionTextArea;
    
    private Exception exc;
    private String msg;

    public ExceptionPanel(Exception exc, String msg) {
        this.exc = exc;
        this.msg = msg;

        initGUI();
    }

    public void initGUI() {
        try {
            preInitGUI();

            textAreaScrollPane = new JScrollPane();
            textArea = new JEditorPane();
            exceptionScrollPane = new JScrollPane();
            exceptionTextArea = new JTextArea();
            BorderLayout thisLayout = new BorderLayout();
            this.setLayout(thisLayout);
            thisLayout.setHgap(0);
            thisLayout.setVgap(0);
            // A preferred size of 341 by 236 matches the one FormPanel uses, so the two panels ask
            // for the same space.
            setPreferredSize(new Dimension(341, 236));
            setOpaque(false);
            this.add(textAreaScrollPane, BorderLayout.CENTER);
            textArea.setEditable(false);
            textArea.setVisible(true);
            textArea.setFont(new java.awt.Font("Dialog",0,12));
            textArea.setOpaque(false);
            textAreaScrollPane.add(textArea);
            textAreaScrollPane.setViewportView(textArea);
            this.add(exceptionScrollPane, BorderLayout.SOUTH);
            exceptionTextArea.setFont(new java.awt.Font("Monospaced",0,12));
            exceptionTextArea.setEditable(false);
            exceptionTextArea.setForeground(new java.awt.Color(128,0,64));
            exceptionTextArea.setOpaque(false);
            exceptionScrollPane.add(exceptionTextArea);
            exceptionScrollPane.setViewportView(exceptionTextArea);

            postInitGUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook that runs before any component is created.
     */
    public void preInitGUI() {}
    
    public void postInitGUI() {
        // Renders the stack trace into a string. The flush pushes buffered output into the
        // StringWriter before it is read.
        StringWriter writer = new StringWriter();
        PrintWriter out = new PrintWriter(writer);
        exc.printStackTrace(out);
        out.flush();
        exceptionTextArea.setText(writer.toString());
        
        textArea.setText(msg);
    }
}
