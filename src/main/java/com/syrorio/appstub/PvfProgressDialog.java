/*
 * Builds the concrete progress form. The constructor creates a note label, a Cancel button, a
 * timer and two text labels at fixed bounds, then registers them and calls formLoaded. Timer ticks
 * are routed to the base class's timerEvent, which refreshes the progress text and closes the
 * dialog once the copy ends; Cancel clicks go to its userCanceled. The base class drives this form
 * through the stopTimer, setProgressText and getCancelButton hooks implemented here.
 */
package com.syrorio.appstub;

/* Form PvfProgressDialog */

public class PvfProgressDialog extends PvfProgressDialogBase implements com.syrorio.rt.event.AgiTimerListener, java.awt.event.ActionListener
{

   public com.syrorio.rt.jform.AgcJLabel Note;
   /** The ButtonGroup for the Default Button **/
   public javax.swing.ButtonGroup DefaultJButtonGroup = new javax.swing.ButtonGroup();
   public javax.swing.JButton Cancel;
   public com.syrorio.rt.form.AgcTimer Timer1;
   public com.syrorio.rt.form.AgcLabel ProgressText;
   public com.syrorio.rt.form.AgcLabel ProgressInfoLabel;

   /**
    * An exception from any setter is only printed, so construction still goes on to addControls,
    * binding and formLoaded with whatever controls were created.
    */
   public PvfProgressDialog() {
      try    {
         setTransparent(false);
         setBackground(java.awt.Color.lightGray);
         setBackgroundImageMode(2);
         agData.setDataMode(3);
         agDataMgr.setAutomaticValidationUI(true);
         setName("PvfProgressDialog");
         setBounds(10, 10, 380, 135);
         Note = new com.syrorio.rt.jform.AgcJLabel();
         Note.setName("Note");
         // The form is 135 pixels high, so the note placed at y 235 lies below the form's area.
         Note.setBounds(0, 235, 560, 80);
         Note.setText("Note: This dialog resizes itself based on the font sizes.");
         Note.setOpaque(false);
         Note.setTextStyle(0);
         Note.setForeground(java.awt.Color.black);
         Note.setTextShadowColor(java.awt.Color.darkGray);
         Note.setTextHighlightColor(java.awt.Color.gray);
         Note.setBackground(java.awt.Color.lightGray);
         Note.setHorizontalAlignment(2);
         Note.setVerticalAlignment(0);
         Note.setHorizontalTextPosition(4);
         Note.setVerticalTextPosition(0);
         Note.setWordWrap(false);
         Note.setFont(new java.awt.Font("SansSerif", 1, 16));
         Cancel = new javax.swing.JButton();
         Cancel.setName("Cancel");
         Cancel.setBounds(295, 95, 70, 25);
         Cancel.setContentAreaFilled(true);
         Cancel.setBorderPainted(true);
         Cancel.setMargin(new java.awt.Insets(0,0,0,0));
         Cancel.setHorizontalAlignment(0);
         Cancel.setVerticalAlignment(0);
         Cancel.setHorizontalTextPosition(2);
         Cancel.setVerticalTextPosition(0);
         Cancel.setText("Cancel");
         Cancel.setFont(new java.awt.Font("SansSerif", 0, 11));
         Timer1 = new com.syrorio.rt.form.AgcTimer();
         // The timer starts here, before addAllFormControls registers this form as its listener.
         Timer1.setInterval(1.000000);
         Timer1.startTimer();
         Timer1.setName("Timer1");
         Timer1.setBounds(429, 15, 38, 38);
         ProgressText = new com.syrorio.rt.form.AgcLabel();
         ProgressText.setName("ProgressText");
         ProgressText.setBounds(11, 106, 283, 20);
         // Initial text only; the base class init replaces it through updateProgressText.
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
         ProgressText.setFont(new java.awt.Font("Helvetica", 0, 11));
         ProgressInfoLabel = new com.syrorio.rt.form.AgcLabel();
         ProgressInfoLabel.setName("ProgressInfoLabel");
         ProgressInfoLabel.setBounds(11, 16, 354, 64);
         // Replaced in formLoaded by string 10 from PvrUpdateZip.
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
         ProgressInfoLabel.setFont(new java.awt.Font("Helvetica", 0, 11));
      } catch(Exception ex) {
         com.syrorio.rt.util.AGC.printStackTrace(ex);
      }

      addControls();
      addBindings();
      // Cancel is the only tab stop, and it is also set as the form's cancel button.
      java.awt.Component[] tabOrder ={
         Cancel
      };
      setUserDefinedTabOrder(tabOrder);
      setCancelButton(Cancel);
      formLoaded();
   }


   /**
    * Adds each control and attaches this form as the action listener of Cancel and the timer
    * listener of Timer1; without these registrations the two dispatch methods below receive no
    * events.
    */
   protected void addAllFormControls() {
      add(Note);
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
    * Only ticks from Timer1 are handled; other sources are ignored.
    */
   public void timeIntervalExpired(java.util.EventObject event){
      java.lang.Object src = event.getSource();
      if( src == Timer1){
         handle_Timer1_timeIntervalExpired( event);
         return;
      }

   }
   /**
    * Cancel clicks are handled here; any other source is passed to the superclass.
    */
   public void actionPerformed(java.awt.event.ActionEvent evt){
      java.lang.Object src = evt.getSource();
      if( src == Cancel){
         handle_Cancel_actionPerformed( evt);
         return;
      }

      super.actionPerformed(evt);
   }
   private void handle_Timer1_timeIntervalExpired(java.util.EventObject event){

     // Begin user code:
     timerEvent();
     // End user code:

   }
   private void handle_Cancel_actionPerformed(java.awt.event.ActionEvent evt){

     // Begin user code:
     userCanceled();
     // End user code:

   }

   /**
    * Runs at the end of the constructor and overwrites the design-time texts of ProgressInfoLabel
    * and Cancel with resource strings.
    */
   protected void formLoaded() {

      // Begin user code:
      ProgressInfoLabel.setText(PvrUpdateZip.getString(10));
      Cancel.setText(com.syrorio.rt.gui.GC.getString(5));
      // End user code:

   }

   /**
    * Called by the base class's timerEvent just before it closes the dialog, which ends the ticks.
    */
   protected void stopTimer() {
      Timer1.stop();
   }


   protected void setProgressText(String msg) {
      ProgressText.setText(msg);
   }

   protected javax.swing.JButton getCancelButton() {
      return Cancel;
   }


   /**
    * Overriding without calling super replaces the container's layout with a console message, so
    * children keep the bounds set in the constructor and adjustLayout; the resizable subclass
    * overrides this again.
    */
   public void doLayout()
   {
      System.out.println("Do Layout");
      
   }

}
