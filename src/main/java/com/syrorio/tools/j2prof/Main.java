/*
 * Starts the profiler viewer. main saves the original error stream for getClientStream, sends
 * later error output to standard output, and reads the -? and -f switches. It then derives a
 * server root from the classpath and hands the extended arguments to AgaApplication with this
 * class. When the framework calls startSubprogram, a ProfUI is built. The UI then either loads the
 * dump file named by -f or reads a live dump from standard input on a separate thread.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.application.AgaApplication;
import com.syrorio.rt.application.AgsSubprogram;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoCmdLine;

import java.awt.Menu;
import java.awt.MenuBar;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;

public class Main
  extends AgsSubprogram
  implements Runnable {

   private DataInputStream m_in;
   private ProfUI m_ui;

   private static String m_filename = null;

   public static final void main(String[] args) {

      // The original stderr is saved before it is redirected, so messages for the client can still
      // reach it through getClientStream.
      m_clientstream = System.err;
      System.setErr(System.out);
      int oldlen = args.length;
      // The extra slot holds -SS_NOCONSOLE; one more slot is added below if a root is found.
      int newlen = args.length + 1;
      
      System.out.println("CAUTION: SilverJRunner turns off auto updating when +profile applied. \nPlease see release notes for details.");
      
      AgoCmdLine cmdline = AgoCmdLine.getCmdLine(args, "?", "f");
      if (cmdline.hasSwitch('?')) {
         usage();
         System.exit(0);
      }

      m_filename = cmdline.getSwitchString('f');

      String root = null;
      String classpath = System.getProperty("java.class.path");


      // Example: for the classpath "x.jar;C:\srv\lib\servlet.jar", end points at
      // "\lib\servlet.jar", start is the index just after the preceding ';', and root becomes
      // "C:\srv". If no ';' comes before it, lastIndexOf returns -1 and start is 0.
      int end = classpath.indexOf("\\lib\\servlet.jar");

      if (end > 0) {
         int start = classpath.lastIndexOf(";", end) + 1;
         root = classpath.substring(start, end);

         System.out.println("ROOT: " + root);
         newlen++;
      }

      String[] argv = new String[newlen];
      System.arraycopy(args, 0, argv, 0, oldlen);
      argv[oldlen++] = "-SS_NOCONSOLE";
      if (root != null) {
         argv[oldlen++] = "-SS_ROOT=" + root;
      }

      AGC.initFromApplication(null, null, argv);
      AgaApplication.main("com.syrorio.tools.j2prof.Main", argv);
   }

   public Main() {
      // Without -f, the dump is read from standard input, so the stream is wrapped here.
      if (null == m_filename) {
         m_in = new DataInputStream(new BufferedInputStream(System.in));
      }

      setBackground(IProfController.TOOL_BG_COLOR);
   }

   public MenuBar getMenuBar(Menu windowmenu) {
      return ProfRsrc.getMenu(this, null);
   }

   public void processArguments(String[] args) throws Exception {
   }

   public void startSubprogram() {

      m_ui = new ProfUI(this);
      m_ui.init();

      // A dump file is read once on the calling thread, and any failure ends the process with
      // status -1.
      if (null != m_filename) {
         File file = new File(m_filename);
         try {
            m_ui.readFromFile(file);
         }
         catch (Exception ex) {
            System.out.println("Exception: " + ex);
            System.exit( -1);
         }
      }
      else {
         // Standard input is read on its own thread, so startSubprogram returns while the data
         // keeps arriving.
         new Thread(this, "ProfilerReadLoop").start();
      }
   }

   public void run() {
      try {
         m_ui.readLoop(m_in);
      }
      catch (Throwable ex) {
         ex.printStackTrace(System.out);
         System.out.println("KILL ME!");
         System.out.flush();
         // After a read failure, the thread blocks in wait on this object until it is notified.
         try {
            synchronized (this) {
               this.wait();
            }
         }
         catch (Exception exx) {}
      }
   }

   public String getTitle() {
      return "SilverStream Profiler";
   }

   public void doAtCommand(int id, Object arg) {
      super.doAtCommand(id, arg);
   }

   private void dp(String txt) {
      System.out.println(txt);
   }

   /**
    * Prints the usage text and ends the process with status 1.
    */
   private static void usage() {
      System.out.println("Usage :\njava com.syrorio.tools.j2prof.Main -f saved_dump_file\n\t-?   - print this message\n");
      System.exit(1);
   }

   /*
    * The output stream to be used for sending
    * messages back to the client
    */
   private static PrintStream m_clientstream;

   public static PrintStream getClientStream() {
      return m_clientstream;
   }
}
