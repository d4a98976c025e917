/*
 * Builds a modal login form that asks for a user name and password under a realm heading and hands
 * them back to the caller. The static showDialog creates the form and calls init to fill in the
 * realm and default user name and swap in localized captions. It then shows the form modally
 * through AgaDialog. The constructor lays out the controls, registers them, sets the tab order and
 * the default and cancel buttons, and calls formLoaded last. OK and Cancel reach their handlers
 * through actionPerformed: OK closes the dialog with a two-element array of user name and
 * password, and Cancel closes it with null.
 */
package com.syrorio.rt.application;

import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.form.AgcLabel;
import com.syrorio.rt.form.AgcRectangle;
import com.syrorio.rt.gui.AgoColorManager;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.jform.AgcJPasswordField;
import com.syrorio.rt.jform.AgcJTextField;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.StringMisc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//
// Screen Painter Generated Form
// 
public class AgfLogin_MD
    extends AgfLoginBase
    implements ActionListener {

    /**
     * Public so callers can reach the controls directly; each is created in the constructor and is
     * later relabelled by init or read by the OK handler.
     */
    public AgcJPasswordField Password;
    public AgcJTextField Username;
    public AgcLabel EnterYourPassword;
    public AgcLabel Realm;
    public AgcLabel UserNameLabel;
    public AgcLabel PasswordLabel;
    public AgcButtonImage Cancel;
    public AgcButtonImage OK;
    /**
     * Coloured strip along the bottom edge behind the OK and Cancel buttons; formLoaded passes it
     * together with both buttons to setDialogSystemColors.
     */
    public AgcRectangle ButtonRect;

    public AgfLogin_MD()
    {
        // An exception while configuring the controls is printed and swallowed, so construction
        // still goes on to registration, tab order and formLoaded.
        try
        {
            setTransparent(false);
            setBackground(AgoColorManager.getColor(224, 224, 224));
            setBackgroundImageMode(2);
            agData.setDataMode(3);
            agDataMgr.setAutomaticValidationUI(true);
            setName("AgfLogin_MD");
            // The form is 390 by 200; the bottom strip and buttons below are placed against these
            // sizes.
            setBounds(10, 10, 390, 200);

            Password = new AgcJPasswordField();
            Password.setName("Password");
            Password.setBounds(125, 128, 232, 23);
            Password.setFont(new Font("SansSerif", Font.PLAIN, 11));
            Password.setHorizontalAlignment(2);
            Password.setMargin(new Insets(1, 1, 1, 1));
            Password.setEditable(true);
            Password.setForeground(Color.black);
            Password.setBackground(Color.white);
            Password.setMaxLength(2147483647);
            Password.setMinLength(2147483647);
            Username = new AgcJTextField();
            Username.setName("Username");
            Username.setBounds(125, 89, 232, 23);
            Username.setFont(new Font("SansSerif", Font.PLAIN, 11));
            Username.setHorizontalAlignment(2);
            Username.setMargin(new Insets(1, 1, 1, 1));
            Username.setEditable(true);
            Username.setForeground(Color.black);
            Username.setBackground(Color.white);
            Username.setMaxLength(2147483647);
            Username.setMinLength(2147483647);
            EnterYourPassword = new AgcLabel();
            EnterYourPassword.setName("EnterYourPassword");
            EnterYourPassword.setBounds(15, 18, 345, 21);
            EnterYourPassword.setText("Enter your password for ");
            EnterYourPassword.setBorderStyle(5);
            EnterYourPassword.setTransparent(true);
            EnterYourPassword.setTextStyle(0);
            EnterYourPassword.setForeground(Color.black);
            EnterYourPassword.setTextShadowColor(Color.darkGray);
            EnterYourPassword.setTextHighlightColor(Color.gray);
            EnterYourPassword.setBackground(Color.lightGray);
            EnterYourPassword.setJustification(0);
            EnterYourPassword.setWordWrap(false);
            EnterYourPassword.setFont(new Font("Helvetica", Font.PLAIN, 11));
            Realm = new AgcLabel();
            Realm.setName("Realm");
            Realm.setBounds(15, 35, 345, 22);
            Realm.setText("BRILLIANT");
            Realm.setBorderStyle(5);
            Realm.setTransparent(true);
            Realm.setTextStyle(0);
            Realm.setForeground(Color.black);
            Realm.setTextShadowColor(Color.darkGray);
            Realm.setTextHighlightColor(Color.gray);
            Realm.setBackground(Color.lightGray);
            Realm.setJustification(0);
            Realm.setWordWrap(false);
            Realm.setFont(new Font("Helvetica", Font.PLAIN, 11));
            UserNameLabel = new AgcLabel();
            UserNameLabel.setName("UserNameLabel");
            UserNameLabel.setBounds(15, 87, 110, 21);
            UserNameLabel.setText("User name:");
            UserNameLabel.setBorderStyle(5);
            UserNameLabel.setTransparent(true);
            UserNameLabel.setTextStyle(0);
            UserNameLabel.setForeground(Color.black);
            UserNameLabel.setTextShadowColor(Color.darkGray);
            UserNameLabel.setTextHighlightColor(Color.gray);
            UserNameLabel.setBackground(Color.lightGray);
            UserNameLabel.setJustification(0);
            UserNameLabel.setWordWrap(false);
            UserNameLabel.setFont(new Font("Helvetica", Font.PLAIN, 11));
            PasswordLabel = new AgcLabel();
            PasswordLabel.setName("PasswordLabel");
            PasswordLabel.setBounds(15, 126, 110, 21);
            PasswordLabel.setText("Password:");
            PasswordLabel.setBorderStyle(5);
            PasswordLabel.setTransparent(true);
            PasswordLabel.setTextStyle(0);
            PasswordLabel.setForeground(Color.black);
            PasswordLabel.setTextShadowColor(Color.darkGray);
            PasswordLabel.setTextHighlightColor(Color.gray);
            PasswordLabel.setBackground(Color.lightGray);
            PasswordLabel.setJustification(0);
            PasswordLabel.setWordWrap(false);
            PasswordLabel.setFont(new Font("Helvetica", Font.PLAIN, 11));
            Cancel = new AgcButtonImage();
            Cancel.setName("Cancel");
            Cancel.setBounds(310, 180, 80, 21);
            Cancel.setText("Cancel ");
            Cancel.setFont(new Font("SansSerif", Font.BOLD, 16));
            Cancel.setHoverMode(true);
            Cancel.setBezeled(false);
            Cancel.setTransparent(true);
            OK = new AgcButtonImage();
            OK.setName("OK");
            // OK spans x 250 to 310 and Cancel x 310 to 390, so they sit side by side at the right
            // end of the strip without overlapping.
            OK.setBounds(250, 180, 60, 21);
            OK.setText("OK ");
            OK.setFont(new Font("SansSerif", Font.BOLD, 16));
            OK.setHoverMode(true);
            OK.setBezeled(false);
            OK.setTransparent(true);
            ButtonRect = new AgcRectangle();
            ButtonRect.setName("ButtonRect");
            // The strip starts at y 179 and is 21 high, so it ends at 200, the form height set
            // above, and fills the bottom edge; the buttons at y 180 sit on top of it.
            ButtonRect.setBounds(0, 179, 390, 21);
            ButtonRect.setColor(AgoColorManager.getColor(165, 182, 198));
            ButtonRect.setBorderStyle(0);
            ButtonRect.setText("");
            ButtonRect.setFont(new Font("Helvetica", Font.PLAIN, 12));
            ButtonRect.setForeground(Color.black);
            ButtonRect.setTransparent(false);
        }
        catch (Exception e)
        {
            AGC.printStackTrace(e);
        }
        // Registration and bindings come after the try, so they run even when setup threw.
        addControls();
        addBindings();

        // Username comes first here, and init relies on that when it moves Username to the end.
        Component tabOrder[] = {
            Username,
            Password,
            OK,
            Cancel
        };
        setUserDefinedTabOrder(tabOrder);
        // Registers OK as the form's default button and Cancel as its cancel button; what each
        // button does is still decided in actionPerformed.
        setDefaultButton(OK);
        setCancelButton(Cancel);
        // Called last because it colours ButtonRect, OK and Cancel, which must already exist.
        formLoaded();

    } // end constructor

    // Register Elements
    protected void addAllFormControls()
    {
        add(Password);
        add(Username);
        add(EnterYourPassword);
        add(Realm);
        add(UserNameLabel);
        add(PasswordLabel);
        add(Cancel);
        // Only the two buttons get this form as their action listener; the text fields and labels
        // do not.
        Cancel.addActionListener(this);
        add(OK);
        OK.addActionListener(this);
        add(ButtonRect);
    }

    protected void addBindings()
    {
        addExpDependencies();

    } // end addBindings()

    /**
     * Dispatches by comparing the event source by identity with the two button fields; any other
     * source goes to the superclass handler, so inherited behaviour is kept.
     */
    public void actionPerformed(ActionEvent evt)
    {
        Object src = evt.getSource();

        if (src == Cancel)
        {
            handle_Cancel_actionPerformed(evt);
        }
        else if (src == OK)
        {
            handle_OK_actionPerformed(evt);
        }
        else
        {
            super.actionPerformed(evt);
        }
    }

    private void handle_OK_actionPerformed(ActionEvent evt)
    {
        // Index 0 holds the user name and index 1 the password, the layout that showDialog's
        // String[] cast expects.
        String[] returnValue = new String[2];
        returnValue[0] = Username.getText();
        returnValue[1] = Password.getText();
        closeDialog(returnValue);
    }

    private void handle_Cancel_actionPerformed(ActionEvent evt)
    {
        // Closing with null is how a caller tells a cancel apart from a login, since OK always
        // closes with an array.
        closeDialog(null);
    }

    protected void formLoaded()
    {
        // Applies the dialog's system colours to the bottom strip and both buttons.
        agDialog.setDialogSystemColors(ButtonRect, OK, Cancel);
    }

    /******************
     * STATIC METHODS *
     ******************/

    public static String[] showDialog(String addr,
                                      Frame owner,
                                      String realm,
                                      String username)
    {
        AgfLogin_MD f = new AgfLogin_MD();
        // init must run before the modal show, so the realm, default user name, tab order and
        // localized captions are in place when the form appears.
        f.init(addr, realm, username);
        // The caption comes from PvrApplication's string table; the result is cast to the String[]
        // that OK passes to closeDialog, so callers must test it for null before reading entries.
        return (String[]) AgaDialog.showFormModally(owner,
                                                    f,
                                                    PvrApplication.getString(25));
    }

    /**
     * A method to initialize this dialog.
     *
     * @param realm The authentication realm, can be null.
     * @param username A default user name.  If a user name is supplied,
     *    the user name field is moved to the end of the tab order.
     */
    public void init(String addr, String realm, String username)
    {
        // A null realm or user name becomes an empty string, so setText and the emptiness test
        // below always get a string.
        if (realm == null) realm = "";
        if (username == null) username = "";
        
      // Should put this check and the tab order arranging in
      // a method on AgfForm.
        Realm.setText(realm);
        Username.setText(username);

        // When a default user name is supplied, the order Username, Password, OK, Cancel becomes
        // Password, OK, Cancel, Username, so tabbing starts at the password.
        if (!StringMisc.isEmpty(username))
        {
            Component[] origOrder = getUserDefinedTabOrder();
            int len = origOrder.length;
            Component[] newOrder = new Component[len];
            // Username is written into the last slot, and entries 1 through len-1 are then copied
            // into slots 0 through len-2; this relies on Username being at index 0 of the current
            // order, as the constructor sets it.
            newOrder[len-1] = Username;
            // shift the remaining entries forward by one
            System.arraycopy(origOrder, 1, newOrder, 0, len-1);
            setUserDefinedTabOrder(newOrder);
        }

        // Replaces the constructor's literal captions with strings from PvrApplication and GC, so
        // the labels and buttons show the application's text rather than the hard-coded English.
        EnterYourPassword.setText(PvrApplication.getString(22));
        UserNameLabel.setText(PvrApplication.getString(23));
        PasswordLabel.setText(PvrApplication.getString(24));
        OK.setText(GC.getString(4));
        Cancel.setText(GC.getString(5));
    }

    protected void debugPrint(String s)
    {
        // Writes the message straight to standard output.
        System.out.println(s);
    }

} // end class
