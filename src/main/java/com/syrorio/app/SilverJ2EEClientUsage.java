/*
 * Shows the command-line usage text for SilverJ2EEClient. main joins the strings whose ids run
 * from first_line up to but not including last_line into the static MsgString, then either opens a
 * modal dialog or prints to standard output. The strings come from one lazily created AgoRsrcMgr
 * instance.
 */
package com.syrorio.app;

import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class SilverJ2EEClientUsage {
   
   private static String ProgramName = "SilverJ2EEClient";
   private static String MsgString   = "";
   private static char   NL          = '\n';
   /**
    * With first_line 0 and last_line 1, the loop reads only id 0, UsageText1, and appends one
    * newline.
    */
   private static int    first_line  = 0;
   private static int    last_line   = 1;

   /**
   * Message strings used by SilverJ2EEClientUsage.
   */
   public static final int
      UsageText1           = 0;

   private static com.syrorio.rt.util.AgoRsrcMgr m_IC = null;
   
   /**
    * Entry point of SilverJ2EEClientUsage
    * @param args  command line arguments
    */
   public static void main(String[] args) {
      //Build up usage message
      for ( int msgid=first_line; msgid < last_line; msgid++ ){
         MsgString = MsgString + getString(msgid) + NL;
      }
      boolean dialog = true;
      for ( int i=0; i < args.length; i++ ) {
         // The flag may appear anywhere in args; finding it sends the text to the console instead
         // of a dialog.
         if ( "-ss_noconsole".equals(args[i]) ) {
           dialog = false;
           break;
         }
      }
      if ( dialog )
         displayUsageDialog();
      else System.out.println(MsgString);
    }
      
   public static String getString(int id){
      return getIC().getString(id);
   }

   public static void displayUsageDialog(){
      try{
         // A failure to switch to the system look and feel is ignored, and the dialog uses the
         // current one.
         String laf = UIManager.getSystemLookAndFeelClassName();
         UIManager.setLookAndFeel(laf);
      }
      catch(Exception ex){}

      
      Font f = new Font("Courier",Font.PLAIN,12);
      com.syrorio.rt.gui.MessagePanel msg = new com.syrorio.rt.gui.MessagePanel(MsgString, f);
      JOptionPane pane = new JOptionPane(msg);

      JDialog dialog = pane.createDialog(null, ProgramName);
      dialog.show();
      // Reached only after the modal dialog is closed; the process exits with status 1, while the
      // console path returns normally.
      System.exit(1);
   }

   public static com.syrorio.rt.util.AgoRsrcMgr getIC(){
      if(null == m_IC){
         m_IC = new com.syrorio.rt.util.AgoRsrcMgr("com/syrorio/app/", "SilverJ2EEClientUsage%1.123");
      }
      return m_IC;
   }

}
