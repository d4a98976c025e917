package com.syrorio.appstub;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an input stream to an output stream, reporting progress and
 * completion to the progress dialog.
 */
class PvDownloaderThread extends Thread {

   PvDownloaderThread(PvfProgressDialogBase dlg, InputStream in, OutputStream out) {
      m_dlg = dlg;
      m_in = in;
      m_out = out;
   }


   /**
    * Run the thread.  It may be canceled using the userCanceled() method.
    */
   public void run()    {
      try    {
         m_pauseTime = System.currentTimeMillis() + PAUSE_INTERVAL * 1000;

         // m_done may be set from another thread by userCanceled, but the loop only sees it
         // between reads, so a blocked read delays the stop.
         while(!m_done)       {
            int len = m_in.read(m_buffer);

            // End of stream: tell the dialog once, then leave the loop.
            if ( len == -1 ) {
               m_done = true;
               m_dlg.done();
               continue;
            }

            m_out.write(m_buffer, 0, len);
            m_bytesDownloaded += len;

            pause();
         }
      }
      catch(Exception ex) {
         m_done = true;
         m_dlg.exceptionOccurred(ex);
      }
   }

   /**
    * Temporarily sleep to give the GUI thread a chance to perform.
    */
   private void pause() throws InterruptedException {
      // Sleeps 200 ms at most once every PAUSE_INTERVAL seconds, e.g. after 3 s of copying.
      if ( System.currentTimeMillis() >= m_pauseTime ) {
         Thread.sleep(200L);
         m_pauseTime = System.currentTimeMillis() + PAUSE_INTERVAL * 1000;
      }
   }

   /**
    * The user canceled
    */
   void userCanceled() {
      m_done = true;
   }

   int getBytesDownloaded() {
      return m_bytesDownloaded;
   }


   private PvfProgressDialogBase m_dlg;

   //Source stream
   private InputStream m_in;
   //Destination stream
   private OutputStream m_out;
   //Buffer object for data
   private byte[] m_buffer = new byte[16384];

   /**
    * An int, so counts past about 2 GB overflow.
    */
   private int m_bytesDownloaded;
   private boolean m_done;
   private long m_pauseTime;

   private static final int PAUSE_INTERVAL = 3; //secs
}
