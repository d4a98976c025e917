/*
 * Builds the same progress dialog on PvfProgressDialogBase in a smaller 405 by 142 layout. It has
 * a wrapped info label, a status label, a Cancel button and a timer. Only the component bounds
 * differ from the 440-wide variant. The constructor configures the controls, wires them, sets the
 * tab order and cancel button, and finishes with formLoaded to load resource strings. Ticks are
 * passed to timerEvent and Cancel clicks to userCanceled. stopTimer, setProgressText and
 * getCancelButton expose the timer, status line and button.
 */
package com.syrorio.appstub;

import com.syrorio.rt.event.AgiTimerListener;
import com.syrorio.rt.form.AgcLabel;
import com.syrorio.rt.form.AgcTimer;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.util.AGC;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.ButtonGroup;
import javax.swing.JButton;

public class PvfProgressDialog_MD extends PvfProgressDialogBase implements AgiTimerListener,ActionListener {
    public ButtonGroup DefaultJButtonGroup = new ButtonGroup();
    public JButton Cancel;
    public AgcTimer Timer1;
    public AgcLabel ProgressText;
    public AgcLabel ProgressInfoLabel;

    public PvfProgressDialog_MD() {
        // If any setter in this block throws, the exception is printed and construction continues,
        // so later fields may still be null when the wiring steps run.
        try {
            setTransparent(false);
            setBackground(java.awt.Color.lightGray);
            setBackgroundImageMode(2);
            agData.setDataMode(3);
            agDataMgr.setAutomaticValidationUI(true);
            setName("PvfProgressDialog_MD");
            setBounds(10,10,405,142);
            Cancel = new JButton();
            Cancel.setName("Cancel");
            Cancel.setBounds(315,107,80,25);
            Cancel.setContentAreaFilled(true);
            Cancel.setBorderPainted(true);
            Cancel.setMargin(new Insets(0,0,0,0));
            Cancel.setHorizontalAlignment(0);
            Cancel.setVerticalAlignment(0);
            Cancel.setHorizontalTextPosition(2);
            Cancel.setVerticalTextPosition(0);
            // formLoaded later swaps this text for GC's string id 5.
            Cancel.setText("Cancel");
            Cancel.setFont(new Font("SansSerif", Font.PLAIN, 11));
            Timer1 = new AgcTimer();
            Timer1.setInterval(1);
            // The timer starts before this form is added as its listener in addAllFormControls.
            Timer1.startTimer();
            Timer1.setName("Timer1");
            Timer1.setBounds(429,15,38,38);
            ProgressText = new AgcLabel();
            ProgressText.setName("ProgressText");
            ProgressText.setBounds(10,109,303,25);
            // This status text is only the starting value; setProgressText overwrites it.
            ProgressText.setText("Downloading SilverStream Classes:  0% done");
            ProgressText.setBorderStyle(0);
            ProgressText.setTransparent(true);
            ProgressText.setTextStyle(0);
            ProgressText.setForeground(java.awt.Color.black);
            ProgressText.setTextShadowColor(java.awt.Color.darkGray);
            ProgressText.setTextHighlightColor(java.awt.Color.gray);
            ProgressText.setBackground(java.awt.Color.lightGray);
            ProgressText.setJustification(0);
            ProgressText.setWordWrap(true);
            ProgressText.setFont(new Font("Helvetica", Font.PLAIN, 11));
            ProgressInfoLabel = new AgcLabel();
            ProgressInfoLabel.setName("ProgressInfoLabel");
            ProgressInfoLabel.setBounds(11,16,382,89);
            // This literal is replaced by STR_PROGRESS_INFO in formLoaded.
            ProgressInfoLabel.setText("This download will happen only once, and these classes will be cached on your machine. If the classes need to be updated, they will automatically be downloaded at that time.");
            ProgressInfoLabel.setBorderStyle(0);
            ProgressInfoLabel.setTransparent(true);
            ProgressInfoLabel.setTextStyle(0);
            ProgressInfoLabel.setForeground(java.awt.Color.black);
            ProgressInfoLabel.setTextShadowColor(java.awt.Color.darkGray);
            ProgressInfoLabel.setTextHighlightColor(java.awt.Color.gray);
            ProgressInfoLabel.setBackground(java.awt.Color.lightGray);
            ProgressInfoLabel.setJustification(0);
            ProgressInfoLabel.setWordWrap(true);
            ProgressInfoLabel.setFont(new Font("Helvetica", Font.PLAIN, 11));
        }
        catch (Exception ex) {
            AGC.printStackTrace(ex);
        }
        addControls();
        addBindings();
        // The tab order holds a single entry, the Cancel button.
        Component[] tabOrder = {Cancel};
        setUserDefinedTabOrder(tabOrder);
        setCancelButton(Cancel);
        // Calling formLoaded last lets the resource strings win over the literals set in the try
        // block.
        formLoaded();
    }

    /**
     * Adds the four controls and makes this form the listener for Cancel and Timer1. Those
     * registrations are what route events into actionPerformed and timeIntervalExpired.
     */
    protected void addAllFormControls() {
        add(Cancel);
        Cancel.addActionListener(this);
        add(Timer1);
        Timer1.addAgiTimerListener(this);
        add(ProgressText);
        add(ProgressInfoLabel);
    }

    protected void addBindings() {
        addExpDependencies();
    }

    /**
     * Events whose source is not Timer1 are ignored.
     */
    public void timeIntervalExpired(EventObject event) {
        Object src = event.getSource();
        if (src == Timer1) {
            handle_Timer1_timeIntervalExpired(event); return;
        }

    }
    /**
     * Cancel is handled here; every other action source is passed on to the base class.
     */
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        if (src == Cancel) {
            handle_Cancel_actionPerformed(evt); return;
        }
        super.actionPerformed(evt);
    }
    private void handle_Timer1_timeIntervalExpired(EventObject event) {

        timerEvent();
    }

    private void handle_Cancel_actionPerformed(ActionEvent evt) {

        userCanceled();
    }

    protected void formLoaded() {

        // The info text comes from PvrUpdateZip id 10 and the Cancel caption from GC id 5.
        ProgressInfoLabel.setText(PvrUpdateZip.getString(PvrUpdateZip.STR_PROGRESS_INFO));
        Cancel.setText(GC.getString (5));
    }

    /**
     * Stopping Timer1 ends the calls into timerEvent.
     */
    protected void stopTimer() {

        Timer1.stop();
    }

    /**
     * The status label is 303 by 25 with word wrap on, so long messages may not fully show.
     */
    protected void setProgressText(String msg) {

        ProgressText.setText(msg);
    }

    protected JButton getCancelButton() {

        return Cancel;
    }
}
