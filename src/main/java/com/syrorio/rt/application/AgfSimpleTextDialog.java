package com.syrorio.rt.application;

import com.syrorio.rt.form.AgcButtonText;
import com.syrorio.rt.form.AgcLabel;
import com.syrorio.rt.form.AgcTextField;
import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.GC;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

/**
 * A simple generic dialog to get a line of text from the user.
 */
public class AgfSimpleTextDialog
    extends AgfForm
{
    /**
     * @param owner The owner container.
     * @param message The message to display above the text field.
     * @param caption The dialog caption.
     * @return The text entered.  Can be null if the user selects <code>Cancel</code>.
     */
    public static String showDialog(Container owner, String message, String caption, String initialText)
    {
        // The result is null on Cancel, and on OK it is the field's text, which may be empty.
        AgfSimpleTextDialog f = new AgfSimpleTextDialog(message, initialText);
        return (String) AgaDialog.showFormModally(owner, f, caption);
    }

    public static String showDialog(Container owner, String message, String caption)
    {
        // A null initial text leaves the field empty.
        return showDialog(owner, message, caption, null);
    }

    /**
     * @param message The message to display above the text field.
     * @param initialText The initial text displayed.  Can be null.
     */
    public AgfSimpleTextDialog(String message, String initialText)
    {
        setTransparent(false);
        setBackgroundColor(new Color(192, 192, 192));
        setName("AgfSimpleTextDialog");
        setBounds(20, 20, 400, 120);

        Text = new AgcTextField();
        Text.setName("Text");
        Text.setBounds(10, 45, 380, 20);
        addControl(Text);
        // initialText is applied only when it is non-null, so null shows an empty field.
        if (initialText != null)
            Text.setText(initialText);

        Message = new AgcLabel();
        Message.setName("Message");
        Message.setBounds(10, 10, 380, 34);
        Message.setText(message);
        Message.setTextColor(new Color(0, 0, 0));
        Message.setBackgroundColor(new Color(255, 255, 255));
        Message.setJustification(0);
        Message.setWordWrap(true);
        Message.setFontIdentifier(new AgoFontIdentifier("Dialog", 0, 10));
        addControl(Message);

        OK = new AgcButtonText();
        OK.setName("OK");
        OK.setBounds(110, 75, 68, 28);
        OK.setText(GC.getString(4));
        addControl(OK);
        OK.addActionListener(this);

        Cancel = new AgcButtonText();
        Cancel.setName("Cancel");
        Cancel.setBounds(215, 75, 68, 28);
        Cancel.setText(GC.getString(5));
        addControl(Cancel);
        Cancel.addActionListener(this);

        setDefaultButton(OK);
        setCancelButton(Cancel);
    }

    public void actionPerformed(ActionEvent event)
    {
        Object e = event.getSource();
        if (e == OK)
        {
            // On OK the dialog returns the text exactly as typed; an empty string here means OK
            // with nothing entered, not Cancel.
            closeDialog(Text.getText());
        }
        else if (e == Cancel)
        {
            closeDialog(null);
        }
        else
        {
            super.actionPerformed(event);
        }
    }

    /**
     * Needed to select the text in <code>Text</code> when the
     * dialog opens.
     */
    public void windowOpened(WindowEvent event)
    {
        // Selecting all the text on open lets typing replace the initial text.
        Text.selectAll();
    }

    public AgcTextField Text;
    public AgcLabel Message;
    public AgcButtonText OK;
    public AgcButtonText Cancel;

} // end class
