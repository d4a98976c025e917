package com.syrorio.rt.gui;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The JPanel subclass used as a content pane for the MessageBox.
 * This class is necessary because the JLabel class does not
 * translate tabs to spaces. Each label is constructed to display a
 * single line of the text string specified in the constructor.
 *
 * The lines are split based on the location of the line delimiters. Tab
 * characters are also translated to a fixed number of spaces.
 */
public class MessagePanel extends JPanel {

    /**
     * The string containing the spaces that replace the tab
     * characters when the text is displayed.
     */
    private static final String SPACES = "    ";

    /**
     * Constructor
     *
     * @see <code>MessagePanel(String, Font)</code>
     */
    public MessagePanel (String message) {
        this(message, null);
    }
    /**
     * Constructor. This constructor initializes this panel. The string
     * is broken on line delimiters. Each line is used to initialize
     * a label that is added to this panel. If a font is specified it
     * is set on each label.
     *
     * @see <code>init</code>
     * @param message The message used to initialize this panel's layout.
     * @param f the font to use for each label. Can be null.
     */
    public MessagePanel (String message, Font f) {
        init(message, f);
    }

    /**
     * Initializes the layout of this panel from the message string.
     * The string is broken on line delimiters. Each line is used to initialize
     * a label that is added to this panel. If a font is specified it
     * is set on each label.
     *
     * @param message The message used to initialize this panel's layout.
     * @param f The font to use for each label.
     */
    private void init (String message, Font f) {
        // Labels stack vertically, one per line of the message, in the order the lines appear.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        int endindex = -1;
        int startindex = 0;
        String line = null;
        // A null message throws NullPointerException here.
        int length = message.length();
        // Splits only on '\n'. A "\r\n" pair leaves the '\r' at the end of the line. Consecutive
        // delimiters give empty lines, which still get a label.
        while ((endindex = message.indexOf('\n', startindex)) > -1) {
            line = message.substring(startindex, endindex);
            startindex = endindex + 1;
            addLabel(line, f);
        }
        // Do the last line.
        line = message.substring(startindex);
        // Text after the last '\n' always gets a label, even when empty. For example, "a\n" yields
        // two labels, "a" and a blank one.
        addLabel(line, f);
        // Add a little space between the message and any buttons.
        add(Box.createRigidArea(new Dimension(0, 15)));
    }

    /**
     * Adds a <code>JLabel</code> to this container. After converting
     * the string to display, a new JLabel is created and added to this
     * panel. If the specified font is not null, then it is set on the label.
     *
     * @param text The string to display in the label.
     * @param f The font for the label.
     */
    private void addLabel (String text, Font f) {
        String display = createDisplayString(text);
         JLabel label = new JLabel(display, JLabel.LEFT);
        if (f != null)
            label.setFont(f);
        add(label);
     }

    /**
     * Translates the tabs to a fixed number of spaces on the text
     * string.
     *
     */
    private String createDisplayString (String text) {
        int start = 0;
        String display = text;
        // Every tab becomes SPACES, not a tab stop, so columns are not aligned. For example,
        // "a\tb" becomes "a    b".
        int index = text.indexOf('\t');
        if (index > -1) {
            StringBuffer buf = new StringBuffer();
            do {
                buf.append(text.substring(start, index));
                start = index + 1;
                buf.append(SPACES);
            } while ((index = text.indexOf('\t', start)) != -1);
            // Appends the text after the last tab; this is empty when the text ends with a tab.
            buf.append(text.substring(start));
            display = buf.toString();
        }
        // An empty line is shown as blank spaces.
        if (display.length() == 0)
        	display = "    ";
        // The result is never empty, so blank lines keep their height in the vertical layout.
        return display;
    }
}
