/*
 * Builds a modal three-button prompt that asks whether to save before quitting and turns the
 * user's choice into SAVE, DONT_SAVE or CANCEL. The static showDialog constructs the form, has
 * init colour the buttons and fill the message label, and then shows it modally through AgaDialog.
 * It unwraps the Integer that a button handler passed to closeDialog. Each button reaches its
 * handler through actionPerformed, and formKeyFilter maps the Y, N and Escape keys onto simulated
 * clicks of the same buttons, so keyboard and mouse take the same path.
 */
package com.syrorio.rt.application;

import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.form.AgcLabel;
import com.syrorio.rt.form.AgcRectangle;
import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.gui.AgoColorManager;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.util.AGC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

//
// Screen Painter Generated Form
// 
public class AgfSaveOnQuit
    extends AgfForm
    implements ActionListener {

    /**
     * Possible values for the return value of showDialog().
     */
    public final static int SAVE = 1;
    /**
     * The values are distinct so showDialog's caller can switch on them; each handler below wraps
     * one in an Integer for closeDialog.
     */
    public final static int DONT_SAVE = 2;
    public final static int CANCEL = 3;

    public AgcButtonImage YesButton;
    public AgcLabel Label1;
    public AgcButtonImage CancelButton;
    public AgcButtonImage NoButton;
    public AgcRectangle ButtonRect;

    public AgfSaveOnQuit()
    {
        try
        {
            setTransparent(false);
            setBackground(AgoColorManager.getColor(224, 224, 224));
            setBackgroundImageMode(2);
            agData.setDataMode(3);
            agDataMgr.setAutomaticValidationUI(true);
            setName("AgfSaveOnQuit");
            // The form is 275 by 90; ButtonRect below starts at y 69 and is 21 high, ending at 90,
            // so it covers the bottom edge under the buttons.
            setBounds(10, 10, 275, 90);

            YesButton = new AgcButtonImage();
            YesButton.setName("YesButton");
            // The buttons run Yes at x 110 to 150, No at 160 to 195 and Cancel at 205 to 275,
            // leaving gaps of 10 and touching the right edge.
            YesButton.setBounds(110, 70, 40, 21);
            YesButton.setText("Yes");
            YesButton.setFont(new Font("Helvetica", Font.BOLD, 16));
            YesButton.setHoverMode(true);
            YesButton.setBezeled(false);
            YesButton.setTransparent(true);
            Label1 = new AgcLabel();
            Label1.setName("Label1");
            Label1.setBounds(10, 20, 259, 34);
            // Placeholder text; init replaces it with the built message before the dialog is
            // shown.
            Label1.setText("Label1");
            Label1.setBorderStyle(5);
            Label1.setTransparent(true);
            Label1.setTextStyle(0);
            Label1.setForeground(Color.black);
            Label1.setTextShadowColor(Color.darkGray);
            Label1.setTextHighlightColor(Color.gray);
            Label1.setBackground(Color.white);
            Label1.setJustification(0);
            Label1.setWordWrap(true);
            Label1.setFont(new Font("Helvetica", Font.PLAIN, 11));
            CancelButton = new AgcButtonImage();
            CancelButton.setName("CancelButton");
            CancelButton.setBounds(205, 70, 70, 21);
            CancelButton.setText("Cancel");
            CancelButton.setFont(new Font("Helvetica", Font.BOLD, 16));
            CancelButton.setHoverMode(true);
            CancelButton.setBezeled(false);
            CancelButton.setTransparent(true);
            NoButton = new AgcButtonImage();
            NoButton.setName("NoButton");
            NoButton.setBounds(160, 70, 35, 21);
            NoButton.setText("No");
            NoButton.setFont(new Font("Helvetica", Font.BOLD, 16));
            NoButton.setHoverMode(true);
            NoButton.setBezeled(false);
            NoButton.setTransparent(true);
            ButtonRect = new AgcRectangle();
            ButtonRect.setName("ButtonRect");
            ButtonRect.setBounds(0, 69, 275, 21);
            ButtonRect.setColor(AgoColorManager.getColor(165, 182, 198));
            ButtonRect.setBorderStyle(0);
            ButtonRect.setText("");
            ButtonRect.setFont(new Font("Helvetica", Font.PLAIN, 12));
            ButtonRect.setForeground(Color.black);
            ButtonRect.setTransparent(false);
        }
        catch (Exception e)
        {
            // Setup failures are printed, and construction continues with registration and tab
            // order.
            AGC.printStackTrace(e);
        }
        addControls();
        addBindings();

        Component tabOrder[] = {
            YesButton,
            NoButton,
            CancelButton
        };
        // Tab order runs Yes, No, Cancel; Yes becomes the default button and Cancel the cancel
        // button.
        setUserDefinedTabOrder(tabOrder);
        setDefaultButton(YesButton);
        setCancelButton(CancelButton);
        formLoaded();

    } // end constructor

    // Register Elements
    protected void addAllFormControls()
    {
        add(YesButton);
        YesButton.addActionListener(this);
        add(Label1);
        add(CancelButton);
        CancelButton.addActionListener(this);
        add(NoButton);
        NoButton.addActionListener(this);
        add(ButtonRect);
    }

    protected void addBindings()
    {
        addExpDependencies();

    } // end addBindings()

    /**
     * The source is matched by identity against the three buttons; anything else goes to the
     * superclass.
     */
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        if (source == CancelButton)
            handle_CancelButton_actionPerformed(event);
        else if (source == NoButton)
            handle_NoButton_actionPerformed(event);
        else if (source == YesButton)
            handle_YesButton_actionPerformed(event);
        else
            super.actionPerformed(event);
    }

    private void handle_CancelButton_actionPerformed(ActionEvent event)
    {
        // Each handler closes with one constant boxed as an Integer, which showDialog casts back
        // and unwraps.
        closeDialog(new Integer(CANCEL));
    }

    private void handle_NoButton_actionPerformed(ActionEvent event)
    {
        closeDialog(new Integer(DONT_SAVE));
    }

    protected void formKeyFilter(KeyEvent event)
    {
        // Letters are matched case-insensitively by listing both cases, and the event is consumed
        // before the simulated click, so the key is marked as handled.
        char c = event.getKeyChar();
        switch (c)
        {
        case 'Y':
        case 'y':
            event.consume();
            YesButton.simulateClick();
            break;
        case 'N':
        case 'n':
            event.consume();
            NoButton.simulateClick();
            break;
        default:
            // Escape has no letter to match, so it is caught in the default branch by its key code
            // and sent to CancelButton; other keys are left alone.
            if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
            {
                event.consume();
                CancelButton.simulateClick();
            }
            break;
        }
    }

    private void handle_YesButton_actionPerformed(ActionEvent event)
    {
        closeDialog(new Integer(SAVE));
    }

    public void init(String message)
    {
        // ButtonRect is coloured with Yes and No in one call; the second call colours CancelButton
        // alone and passes null for the other two slots.
        agDialog.setDialogSystemColors(ButtonRect, YesButton, NoButton);
        agDialog.setDialogSystemColors(null, CancelButton, null);
        // The caller's message is inserted into a message template from GC.getIC() and shown in
        // Label1, whose word wrap lets long text use the label's 34-pixel height.
        String text = GC.getIC().buildMessage(15, message, null);
        Label1.setText(text);
    }

    /**
     * Shows this dialog and returns a value indicating whether the user
     * said he wants to save or not.
     *
     * @return One of SAVE, DONT_SAVE or CANCEL
     */
    public static int showDialog(Frame owner, String caption, String message)
    {
        // init must run before the modal show, so colours and message text are set when the form
        // appears.
        AgfSaveOnQuit f = new AgfSaveOnQuit();
        f.init(message);
        Integer integer = (Integer) AgaDialog.showFormModally(owner, f, caption);

        // Interpret a null return value as a cancel operation.
        if (integer == null) return CANCEL;

        // Otherwise the Integer holds whichever constant the clicked button passed, for example 2
        // after No.
        return integer.intValue();
    }

} // end class
