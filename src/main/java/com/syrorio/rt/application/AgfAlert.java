/*
 * Builds an alert form with a word-wrapped message and up to four text buttons, shows it modally
 * through AgaDialog, and returns the label of the button that closed it. Static helpers create a
 * fresh instance per call, an AgfDesAlert when the environment is 3, and turn that label into
 * boolean, Boolean or letter results. When popups are disabled, plain messages and exceptions go
 * to the application display, while the question variants throw from checkPopups. Letter and
 * Escape shortcuts rely on index fields set just before showing, and init must run before default
 * and cancel buttons are assigned.
 */
package com.syrorio.rt.application;

import com.syrorio.rt.form.AgcButtonText;
import com.syrorio.rt.form.AgcLabel;
import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.form.AgiButton;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.StringMisc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Vector;

/**
 * A standard AlertForm
 */
public class AgfAlert extends AgfForm implements AgiMessageDisplay
{
    /**
     * Does nothing while popups are enabled; otherwise it always throws, choosing among four
     * message ids by whether a type is given and whether the title is non-empty. With a type, the
     * type becomes the first parameter and the title the second: type "alert" with title "Save"
     * gives id 35 and parameters "alert" and "Save", while a null type with an empty title gives
     * id 34 and the empty title as the only parameter.
     */
    static void checkPopups(String type, String title) {
        if (AgaApplication.popupsDisabled()) {
            int id;
            String fparm = title;
            String sparm = null;
            if(type == null) {
                id = (title != null && !title.equals(("")))
                                ? 33 : 34;
            }
            else {
                fparm = type;
                sparm = title;
                id = (title != null && !title.equals(("")))
                                ? 35 : 36;
            }
            throw new AgoApplicationException (
                    null, // Throwable cause
                    PvrApplication.getIC(),
                    id,
                    fparm,
                    sparm);
        }
    }

    /**
     * defButton and cancelButton are 1-based button indices, as in setDefaultCancelButtons.
     */
    public static String showAlert(
        Container c, String t, String m, String b1,
        String b2, String b3, String b4, int defButton, int cancelButton)
    {
        return getAlert().show(c, t, m, b1, b2, b3, b4, defButton, cancelButton);
    }

    /**
     * Uses button 1 as the default and button 2 as the cancel button.
     */
    public static String showAlert(Container c, String t, String m, String b1,
                String b2, String b3, String b4)
    {
        return getAlert().show(c, t, m, b1, b2, b3, b4);
    }

    /**
     * Unlike the button variants, disabled popups do not throw here: the message goes to the
     * application display as an info line.
     */
    public static void showAlert(Container c, String m)
    {
        if (AgaApplication.popupsDisabled()) {
            AgaApplication.getDisplay().displayMessage(m);
        } else {
            getAlert().show(c, m);
        }
    }

    /**
     * Same fallback as the one-argument form; the title is not passed to the display.
     */
    public static void showAlert(Container c, String t, String m)
    {
        if (AgaApplication.popupsDisabled()) {
            AgaApplication.getDisplay().displayMessage(m);
        } else {
            getAlert().show(c, t, m);
        }
    }

    public static boolean showOKCancelAlert(Container c, String t, String m)
    {
        return getAlert().showOKCancel(c, t, m);
    }

    public static boolean showYesNoAlert(Container c, String t, String m)
    {
        return getAlert().showYesNo(c, t, m);
    }

    public static Boolean showYesNoCancelAlert(Container c, String t, String m)
    {
        return getAlert().showYesNoCancel(c, t, m);
    }

    public static String showYesAllNoCancelAlert(Container c, String t, String m)
    {
        return getAlert().showYesAllNoCancel(c, t, m);
    }

    /**
     * Returns an alert whose form already holds the message and no buttons, leaving showing it to
     * the caller.
     */
    public static AgfAlert getAlert(String message)
    {
        AgfAlert alert = getAlert();
        alert.init(message, null, null, null, null);
        return alert;
    }

    /**
     * With popups disabled, the exception and message go to the display's error output instead of
     * a dialog.
     */
    public static void showException(Container c, String title,
                String message, Throwable ex)
    {
        if (AgaApplication.popupsDisabled()) {
            AgaApplication.getDisplay().displayError(ex, message);
        } else {
            getAlert().showEx(c, title, message, ex);
        }
    }

    /**
     * A new instance on every call means button indices and the details link never carry over from
     * one alert to the next.
     */
    private static AgfAlert getAlert() {
        // Use the Designer version of the alert when run from the Designer
        // (environment 3).
        if (AgsSubprogram.getEnvironment() != 3){
            return new AgfAlert();  // AgfAlert
        } else {
            return new AgfDesAlert(); // Designer version of alert form.
        }
    }

    protected AgfAlert() {
    }

    protected String show(Container c, String t, String m, String b1,
                        String b2, String b3, String b4, int defButton, int cancelButton) {
        // don't allow popups to be shown if they've been disabled
        checkPopups("alert", t);

        // init must come before setDefaultCancelButtons because the Button fields it reads are
        // assigned only in init.
        init(m, b1, b2, b3, b4);
        setDefaultCancelButtons( defButton, cancelButton );

        return (String)AgaDialog.showFormModally(c, this, t);
    }

    protected String show(Container c, String t, String m, String b1,
                        String b2, String b3, String b4) {
        // don't allow popups to be shown if they've been disabled
        checkPopups("alert", t);

        return show( c, t, m, b1, b2, b3, b4, 1, 2 );
    }

    protected void show(Container c, String m)
    {
        // don't allow popups to be shown if they've been disabled
        if (AgaApplication.popupsDisabled()) {
            AgaApplication.getDisplay().displayMessage(m);
            return;
        }

        show(c, GC.getString(3), m);
    }

    protected void show(Container c, String t, String m)
    {
        // don't allow popups to be shown if they've been disabled
        if (AgaApplication.popupsDisabled()) {
            AgaApplication.getDisplay().displayMessage(m);
            return;
        }

        // Shows one button labelled GC.getString(4), which is both the default and the cancel
        // button.
        show(c, t, m, GC.getString(4), null, null, null, 1, 1);
    }

    protected boolean showOKCancel(Container c, String t, String m)
    {
        // don't allow popups to be shown if they've been disabled
        checkPopups("ok/cancel alert", t);

        final String bOK = GC.getString(4),
                bCancel = GC.getString(5);
        // True only when the returned text equals bOK; the cancel button or any other way of
        // closing gives false.
        return bOK.equals(show(c, t, m, bOK, bCancel, null, null, 1, 2));
    }

    protected boolean showYesNo(Container c, String t, String m)
    {
        // don't allow popups to be shown if they've been disabled
        checkPopups("yes/no alert", t);

        final String bYes = GC.getString(6),
                bNo = GC.getString(7);
        // Index fields are set before showing so that preprocessKeyEvent maps y and n to buttons 1
        // and 2; cancelbutton stays -1 here, so Escape is not handled by that override.
        yesbutton=1; nobutton=2;
        return bYes.equals(show(c, t, m, bYes, bNo, null, null, 1, 2));
    }

    protected Boolean showYesNoCancel(Container c, String t, String m)
    {
        // don't allow popups to be shown if they've been disabled
        checkPopups("yes/no/cancel alert", t);

        final String bYes = GC.getString(6),
                bNo = GC.getString(7),
                bCancel = GC.getString(5);
        yesbutton=1; nobutton=2; cancelbutton=3;
        final String sel = show(c, t, m, bYes, bNo, bCancel, null, 1, 3);

        // Null stands for the third button or for any close that returns neither bYes nor bNo.
        if (bYes.equals(sel))
            return Boolean.TRUE;
        else if (bNo.equals(sel))
            return Boolean.FALSE;
        else
            return null;
    }

    protected String showYesAllNoCancel(Container c, String t, String m)
    {
        // don't allow popups to be shown if they've been disabled
        checkPopups("yes/no/yes all/cancel alert", t);

        final String bYes = GC.getString(6),
                bNo = GC.getString(7),
                bCancel = GC.getString(5),
                bAll = GC.getString(14);
        // Buttons appear as bYes, bAll, bNo, bCancel, so y, a and n map to indices 1, 2 and 3, and
        // Escape maps to 4.
        yesbutton=1; allbutton=2; nobutton=3; cancelbutton=4;
        final String sel = show(c, t, m, bYes, bAll, bNo, bCancel, 1, 4);

        // Returns "x" for bCancel and for any other result, a null one included.
        if (bYes.equals(sel))
            return "y";
        else if (bNo.equals(sel))
            return "n";
        else if (bAll.equals(sel))
            return "a";
        else
            return "x";
    }

    protected void showEx(Container c, String t, String m, Throwable ex)
    {
    	// don't allow popups to be shown if they've been disabled
        if (AgaApplication.popupsDisabled()) {
            AgaApplication.getDisplay().displayError(ex, m);
            return;
        }    	
    	
        final String exmsg = AgoException.getExceptionMessage(ex),
                        html = AgoException.getExceptionHTML(ex);

        // The stack trace is printed in addition to the text the dialog shows.
        AGC.printStackTrace(ex);

        // For m "Save failed" and exception text "E", the body becomes "Save failed", a blank
        // line, then "E".
        if (m != null)
            m = m + "\n\n" + exmsg;
        else
            m = exmsg;

        if (StringMisc.isEmpty(html))
            show(c, t, m);
        else {
            // Element 0 is appended to the body; element 1, when non-empty and a document
            // interface is registered, becomes the link opened by the first button.
            String[] msghtml = AgoException.getServerErrorHtmlParsed(ex);
            m = m + "\n\n" + msghtml[0];
            String okstring = GC.getString(4);

            if (!StringMisc.isEmpty(msghtml[1]) && m_showDocument != null) {
                m_viewDetailsLink = msghtml[1];
                // Button 1 opens the link and leaves the form open (see actionPerformed); button 2
                // is both default and cancel, so it closes the alert.
                show(c, t, m, PvrApplication.getString(31),
                     okstring, null, null, 2, 2);
            }
            else
                show(c, t, m, okstring, null, null, null, 1, 1);
        }
    }

    /**
     * Shared by the message label, the buttons and the width measurements in init and
     * createButton.
     */
    protected static final AgoFontIdentifier TEXT_FONT_ID =
            new AgoFontIdentifier("Helvetica", 0, 11);

    protected static final PvFontInstance TEXT_FONT =
            GC.getFontManager().create(TEXT_FONT_ID);

    /**
     * Assigned by init; a Button field stays null when its label was null.
     */
    public AgcLabel Message;
    public Component Button1,Button2, Button3, Button4;

    /**
     * Rebuilds the form: message label at (20,20) spanning the form width minus 40, buttons
     * right-aligned in one row below it, and a tab order over the buttons from left to right.
     */
    protected void init(String message, String b1, String b2, String b3, String b4) {
        final Color MESSAGE_TEXT_COLOR = Color.black;

        setTransparent(false);
        setBackgroundColor(m_bkGroundColor);
        setName("AgfAlert");

        final Rectangle sz =
            new Rectangle(20,20,FORM_WIDTH-40,0);

        // measure the wrapped message text
        TEXT_FONT.drawString(
                    null,
                    Color.white,
                    Color.black,
                    null,
                    message,
                    sz,
                    224);

        // Adds one pixel to the measured height and caps it at m_minFormHeight, 365 by default, so
        // the form height below is at most 20 + 365 + 65 = 450.
        sz.height = Math.min(sz.height + 1, m_minFormHeight);

        setBounds(0,0,FORM_WIDTH,sz.y+sz.height+m_spaceBelowLabel);

        Message = new AgcLabel();
        Message.setName("Message");
        Message.setBounds(sz.x,sz.y,sz.width,sz.height);
        Message.setTextColor(MESSAGE_TEXT_COLOR);
        Message.setBackgroundColor(getBackgroundColor());
        Message.setText( message );
        Message.setJustification(0);
        Message.setWordWrap( true );

        Message.setFontIdentifier(TEXT_FONT_ID);
        addControl(Message);

        // Buttons are placed from the right edge leftwards, b4 first, each separated by
        // m_buttonSpacing. With width 420 and two 72-pixel buttons, Button2 lands at x 328 (420 -
        // 20 - 72) and Button1 at 236 (328 - 20 - 72).
        int currentX = getBounds().width - m_buttonSpacing;
        final int currentY = sz.x + sz.height + SPACING;

        // Inserting at index 0 while working right to left leaves the buttons in order Button1 to
        // Button4, skipping any that are absent.
        Vector vButtons = new Vector();

        if ( b4 != null) {
            Button4 = createButton("Button4", b4);
            final int newX = currentX - (Button4.getSize().width);

            Button4.setLocation(newX, currentY);
            addControl(Button4);
            currentX = newX - m_buttonSpacing;
            vButtons.insertElementAt(Button4, 0);
        }

        if ( b3 != null) {
            Button3 = createButton("Button3", b3);
            final int newX = currentX - (Button3.getSize().width);

            Button3.setLocation(newX, currentY);
            addControl(Button3);
            currentX = newX - m_buttonSpacing;
            vButtons.insertElementAt(Button3, 0);
        }

        if ( b2 != null ) {
            Button2 = createButton("Button2", b2);

            final int newX = currentX - (Button2.getSize().width);

            Button2.setLocation(newX, currentY);
            addControl(Button2);
            currentX = newX - m_buttonSpacing;
            vButtons.insertElementAt(Button2,0);
        }

        if ( b1 != null ) {
            Button1 = createButton("Button1", b1);
            final int newX = currentX - (Button1.getSize().width);

            Button1.setLocation(newX, currentY);
            addControl(Button1);
            currentX = newX - m_buttonSpacing;
            vButtons.insertElementAt(Button1,0);
        }

        final Component[] children =  new Component[vButtons.size()];

        vButtons.copyInto(children);
        setUserDefinedTabOrder(children);
      }

    /**
     * Width is the text width plus 14 or BUTTON_WIDTH, whichever is larger: text 50 pixels wide
     * gives 72, text 90 pixels wide gives 104. The form itself receives the click.
     */
    protected Component createButton( String name, String text ) {
        AgcButtonText button = new AgcButtonText();
        button.setName(name);
        button.setText( text );
        button.setFontIdentifier(TEXT_FONT_ID);
        button.addActionListener(this);
        button.setSize(Math.max(TEXT_FONT.stringWidth(text) + 14, BUTTON_WIDTH),25);
        return button;
    }

    /**
     * Only a key press with no modifiers is handled, so Shift+Y gives 'Y' with a non-zero modifier
     * and falls through to the superclass. Keys whose index field is still -1, such as 'a' in a
     * yes/no alert, also fall through.
     */
    public boolean preprocessKeyEvent(KeyEvent evt)
    {
        if (evt.getID() == KeyEvent.KEY_PRESSED)
        {
            char code = evt.getKeyChar();
            final int mod = evt.getModifiers();

            int chosenbutton = -1;

            switch (code) {
                case 'y':
                case 'Y':
                    chosenbutton = yesbutton;
                    break;
                case 'n':
                case 'N':
                    chosenbutton = nobutton;
                    break;
                case 'a':
                case 'A':
                    chosenbutton = allbutton;
                    break;
                default:
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
                        chosenbutton = cancelbutton;
                    break;
            }

            if (mod == 0 && chosenbutton != -1) {
                simulateClick( chosenbutton );
                return true;
            }
        }
        return super.preprocessKeyEvent(evt);
    }

    private void simulateClick(int which)
    {
        // Indices outside 1 to 4 are ignored.
        switch(which) {
            case 1:
                ((AgiButton)Button1).simulateClick();
                break;
            case 2:
                ((AgiButton)Button2).simulateClick();
                break;
            case 3:
                ((AgiButton)Button3).simulateClick();
                break;
            case 4:
                ((AgiButton)Button4).simulateClick();
                break;
            default:
                break;
        }
    }

    /**
     * Button indices for the keyboard shortcuts; -1 means no shortcut, and only the yes/no
     * variants assign them.
     */
    private int yesbutton=-1, nobutton=-1, allbutton=-1, cancelbutton=-1;

    /**
     * setDefaultCancelButtons
     *
     * Tell AgfAlert which button is to be the default and which is to be the
     * cancel button.
     * Numbers 1-4 are for the first, second, third and fourth buttons
     * respectively. Supplying 0 will turn off/remove this relationship.
     *
     * @param defaultbutton default button number - 0 if no default
     * @param cancelbutton cancel button number - 0 if no cancel
     */
    public void setDefaultCancelButtons( int defaultbutton, int cancelbutton)
    {
        // Values other than 0 to 4 leave the current default unchanged; the cancel switch below
        // behaves the same way.
        switch ( defaultbutton )
        {
            case 0:
                setDefaultButton( null );
                break;

            case 1:
                setDefaultButton( Button1 );
                break;

            case 2:
                setDefaultButton( Button2 );
                break;

            case 3:
                setDefaultButton( Button3 );
                break;

            case 4:
                setDefaultButton( Button4 );
                break;
        }

        switch ( cancelbutton )
        {
            case 0:
                setCancelButton( null );
                break;

            case 1:
                setCancelButton( Button1 );
                break;

            case 2:
                setCancelButton( Button2 );
                break;

            case 3:
                setCancelButton( Button3 );
                break;

            case 4:
                setCancelButton( Button4 );
                break;
        }
    }

    /**
     * Besides registering the default, this moves it to the front of the tab order by swapping it
     * with the first entry. For example, the order [Button1, Button2] with Button2 as default
     * becomes [Button2, Button1]. Null only clears the default.
     */
    public void setDefaultButton(Component b) {
        super.setDefaultButton(b);
        if (b != null) {
            final Component[] comps = getUserDefinedTabOrder();

            if (comps[0] == b)
                return;

            for (int i=1; i<comps.length; i++) {
                if (comps[i] == b) {
                    // move to beginning by swapping.
                    final Component old = comps[0];
                    comps[0] = b;
                    comps[i] = old;
                    setUserDefinedTabOrder(comps);
                    return;
                }
            }
        }
    }

    public void actionPerformed( ActionEvent e )
    {
        final Object source = e.getSource();

        // The details button opens the stored link through the registered interface and returns
        // without closing. Any failure, including a malformed URL, is reported through agDialog.
        if (m_viewDetailsLink != null && source.equals(Button1)) {
            try {
                final URL url = new URL( m_viewDetailsLink );
                m_showDocument.showDocument(url, this);
            }
            catch (Exception ex) {
                agDialog.displayError("Unable to show document", ex);
            }
            return;
        }

        // Any text button closes the dialog with its label as the result, which the show variants
        // compare against; other sources go to the superclass.
        if (closeFromButton(source)) return;
        super.actionPerformed(e);
    }

    protected boolean closeFromButton(Object source) {
        if (source instanceof AgcButtonText) {
            closeDialog(((AgcButtonText)source).getText());
            return true;
        }
        return false;
    }

    /**
     * Static, so the interface registered here applies to every alert shown afterwards.
     */
    public static void setShowDocumentInterface(AgiShowDocument docIface) {
        m_showDocument = docIface;
    }

    public static AgiShowDocument getShowDocumentInterface() {
        return m_showDocument;
    }

    /**
     * These AgiMessageDisplay methods act on this alert: info text replaces the message label,
     * errors and warnings both go to agDialog, and status goes to standard output.
     */
    public void displayMessage(String strMessage)
    {
        Message.setText(strMessage);
        repaint();
    }

    public void displayError(Throwable ex, String strMessage)
    { agDialog.displayError(strMessage, ex); }

    public void displayError(Throwable ex)
    { agDialog.displayError(ex); }

    public void displayError(String strError)
    { agDialog.showMessage(strError); }

    public void displayWarning(Throwable ex, String strMessage)
    { agDialog.displayError(strMessage, ex); }

    public void displayWarning(Throwable ex)
    { agDialog.displayError(ex); }

    public void displayWarning(String strMessage)
    { agDialog.showMessage(strMessage); }

    public void displayStatus(String strStatus)
    { System.out.println("Status: " + strStatus); }

    protected Color m_bkGroundColor = new Color(192,192,192);

    protected int m_spaceBelowLabel = 65;
    protected int m_buttonSpacing = 20;
    /**
     * Derived once from the initial m_spaceBelowLabel, 430 - 65 = 365; changing m_spaceBelowLabel
     * later does not update it.
     */
    protected int m_minFormHeight = 430 - m_spaceBelowLabel;
    protected String m_viewDetailsLink;

    protected static AgiShowDocument m_showDocument;

    private static boolean m_designerMode = false;

    private static final int BUTTON_HEIGHT = 25;
    protected static final int BUTTON_WIDTH  = 72;
    protected static final int SPACING = 20;
    protected static final int FORM_WIDTH  = 420;
    private static final int MAX_FORM_HEIGHT=450;
}
