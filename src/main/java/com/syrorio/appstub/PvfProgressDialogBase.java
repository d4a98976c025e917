/*
 * Runs one stream copy behind a modal progress form. showDialog creates the form class named by a
 * resource string, init prepares a PvDownloaderThread, the first paint starts it, and the form's
 * timer polls the shared flags to refresh the percentage and close. The thread sets the flags
 * through done and exceptionOccurred, and Cancel sets them through userCanceled. The close value
 * becomes showDialog's result: 1 finished, 2 failed, 3 canceled or no result.
 */
package com.syrorio.appstub;

import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JDialog;

public abstract class PvfProgressDialogBase extends com.syrorio.rt.form.AgfForm
{

   /**
    * The class is loaded by simple name from com.syrorio.appstub and must extend this class and
    * have a no-arg constructor; any failure returns 2 without showing anything.
    */
   static int showDialog(java.awt.Frame frame, String title, InputStream in, OutputStream out, int 
      contentLength, int fileNum, int fileCount) {

      //Try to dynamically create the form for the dialog.
      String formClassName = PvrUpdateZip.getString(9);
      PvfProgressDialogBase form;

      try {
         ClassLoader cl = Thread.currentThread().getContextClassLoader();
         Class formClass = cl.loadClass("com.syrorio.appstub." + formClassName);
         form = (PvfProgressDialogBase)formClass.newInstance();
      }
      catch(Throwable th) {
         com.syrorio.rt.util.Assert.exception(th, "Could not create Progress Dialog form.");
         return 2;
      }

      form.init(in, out, contentLength, fileNum, fileCount);

      Integer i = (Integer)com.syrorio.rt.application.AgaDialog.showFormModally(frame, form, title);

      // Once the modal call returns, the form's JDialog is given the size of an empty packed
      // dialog; the walk needs a JDialog ancestor, or getParent reaches null.
      JDialog temp = new JDialog(frame, "test");
      temp.pack();

      java.awt.Container container = form;
      while (!(container instanceof JDialog))
         {
            container = container.getParent();
         }

      JDialog f = (JDialog) container;
      f.setResizable(true);
      f.setSize(temp.getSize());
      f.setResizable(false);


      if( i == null ){
         return 3;
      }
      return i.intValue();
   }

   void init(InputStream in, OutputStream out, int contentLength, int fileNum, int fileCount) {
      m_contentLength = contentLength;
      m_downloader = new PvDownloaderThread(this, in, out);

      // With several files, the args hold the one-based file number, the count and a percentage
      // filled in later, e.g. fileNum 0 of 3 gives "1", "3"; a single file leaves the array null.
      if ( fileCount > 1 ) {
         m_progressMessageArgs = new String[3];
         m_progressMessageArgs[0] = Integer.toString(fileNum + 1);
         m_progressMessageArgs[1] = Integer.toString(fileCount);
      }

      adjustLayout();
   updateProgressText();
   }

   private void adjustLayout() {
      String laf = javax.swing.UIManager.getLookAndFeel().getID();
      if ( laf.equals("Motif") ) {
         javax.swing.JButton cancel = getCancelButton();
         java.awt.Rectangle r = cancel.getBounds();
         // Each side grows by 7 pixels, e.g. 70x25 at (295, 95) becomes 84x39 at (288, 88).
         r.grow(7, 7);
         cancel.setBounds(r);
      }
   }

   protected abstract javax.swing.JButton getCancelButton();

   public void clientPaint(java.awt.Graphics g, java.awt.Rectangle damagerect) {
      super.clientPaint(g, damagerect);

      // The flag stops later repaints from starting the thread again, which Thread.start would
      // reject.
      if( !m_started ) {
         m_started = true;
         m_startTime = System.currentTimeMillis();
         m_downloader.start();
      }
   }

   protected void timerEvent() {
      updateProgressText();

      // Failures and cancels close on the next tick; a normal finish waits until PAUSE_DELAY has
      // passed since the thread started, so a copy ending at 5 s closes at once.
      if ( m_done ) {
         //If less than 3 seconds elapsed, keep waiting so the user can
         //see the "done" message.
         if ( m_exception != null || m_canceled
            || System.currentTimeMillis() - m_startTime >= PAUSE_DELAY ) {

            stopTimer();
         }
         
         else   return;

         if ( m_exception != null )
            agDialog.displayError(m_exception);

         if ( m_exception != null )
            closeDialog(com.syrorio.rt.util.Misc.getInteger(2));
         else if ( m_canceled )
            closeDialog(com.syrorio.rt.util.Misc.getInteger(3));
         else
            closeDialog(com.syrorio.rt.util.Misc.getInteger(1));
      }
   }

   protected void userCanceled() {
      m_downloader.userCanceled();
      m_canceled = true;
      m_done = true;

      //Note: do not cancel the timer here. It
      //needs to be active so we can see if the 
      //thread has finished.
   }

   void done() {
      m_done = true;
   }

   void exceptionOccurred(Exception ex) {
      m_exception = ex;
      m_done = true;
   }

   void updateProgressText() {

      String msg;
      if ( m_contentLength > 0 ) {
         // The long product keeps the value from overflowing int, e.g. 30,000,000 bytes times 100
         // gives 3,000,000,000; 8192 of 16384 gives 50.
         int percent = (int)((long)m_downloader.getBytesDownloaded() * 100 / m_contentLength);
         String percentString = Integer.toString(percent);

         if ( m_progressMessageArgs == null )
            msg = PvrUpdateZip.getIC().buildMessage(6, 
               percentString, null);
         else {
            m_progressMessageArgs[2] = percentString;
            msg = PvrUpdateZip.getIC().buildMessage(7, 
               m_progressMessageArgs);
         }
      }
      else
         msg = PvrUpdateZip.getString(8);
      
      setProgressText(msg);
      paintNow(null);
   }

   protected abstract void stopTimer();
   protected abstract void setProgressText(String msg);


   private PvDownloaderThread m_downloader;
   private int m_contentLength;
   private boolean m_started;
   private boolean m_done;
   private boolean m_canceled;
   private Exception m_exception;
   private long m_startTime;
   private String[] m_progressMessageArgs;

   private static final int PAUSE_DELAY = 3000;
}
