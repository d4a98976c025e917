package com.syrorio.rt.application;

import com.syrorio.rt.form.AgcButtonText;
import com.syrorio.rt.form.AgcIntegerField;
import com.syrorio.rt.form.AgcLabel;
import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.GC;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

/**
 * A simple generic dialog to get a single integer from the user.
 */
public class AgfSimpleIntegerDialog
    extends AgfForm
{
    /**
     * @param owner The owner window.
     * @param message The message to display above the text field.
     * @param caption The dialog caption.
     * @return The integer entered.  Can be null if the user selects <code>Cancel</code>.
     */
    public static Integer showDialog(Frame owner, String message, String caption, Integer initialValue)
    {
        // The dialog is modal, so this call returns only after OK or Cancel closes it.
        AgfSimpleIntegerDialog f = new AgfSimpleIntegerDialog(message, initialValue);
        return (Integer) AgaDialog.showFormModally(owner, f, caption);
    }

    public static Integer showDialog(Frame owner, String message, String caption)
    {
        // A null initial value leaves the entry field at its own default text.
        return showDialog(owner, message, caption, null);
    }

    /**
     * @param message The message to display above the text field.
     * @param initialValue The initial value displayed.  Can be null.
     */
    public AgfSimpleIntegerDialog(String message, Integer initialValue)
    {
        setTransparent(false);
        setBackgroundColor(new Color(192, 192, 192));
        setName("AgfSimpleIntegerDialog");
        setBounds(20, 20, 400, 120);

        EntryField = new AgcIntegerField();
        EntryField.setName("EntryField");
        EntryField.setBounds(10, 45, 380, 20);
        // Text is set only when a value exists, because calling toString on null would throw.
        if (initialValue != null)
            EntryField.setText(initialValue.toString());
        addControl(EntryField);

        Message = new AgcLabel();
        Message.setName("Message");
        Message.setBounds(10, 10, 400, 34);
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
            // On OK, the value the field parses is boxed into an Integer, so an OK result is never
            // null; null means Cancel.
            closeDialog(new Integer(EntryField.getValue()));
        }
        else if (e == Cancel)
        {
            // Closing with null is what lets showDialog report Cancel as a null result.
            closeDialog(null);
        }
        else
        {
            super.actionPerformed(event);
        }
    }

    /**
     * Needed to select the text in <code>EntryField</code> when the
     * dialog opens.
     */
    public void windowOpened(WindowEvent event)
    {
        // Selecting all the text on open lets the first keystroke replace the initial value rather
        // than add to it.
        EntryField.selectAll();
    }

    public AgcIntegerField EntryField;
    public AgcLabel Message;
    public AgcButtonText OK;
    public AgcButtonText Cancel;

} // end class
