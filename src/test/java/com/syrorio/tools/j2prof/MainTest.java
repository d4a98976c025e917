/*
 * Starts the profiler's Main in a child JVM through Probe and checks the child's exit code and its
 * combined output. The usage test passes "-?" and expects exit code 1 and the usage text. The dump
 * test writes a small dump file of two classes, starts the profiler on it with -f, and reads one
 * line that Probe prints. Probe waits on the AWT event thread until a window shows rows, then
 * prints the first and last row names and the toolbar state, and exits with 0.
 */
package com.syrorio.tools.j2prof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.tview.TView;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The profiler started the way its users start it, in a process of its own: the usage, and the
 * window showing a dump file.
 */
public class MainTest {

   /**
    * Builds "java -cp <this class path> Probe args" from the running JVM's own java binary and
    * class path, so the child sees the same classes as the test.
    */
   private static String run(int expectedrc, String... args) throws Exception {
      String[] cmd = new String[args.length + 4];
      cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
      cmd[1] = "-cp";
      cmd[2] = System.getProperty("java.class.path");
      cmd[3] = Probe.class.getName();
      System.arraycopy(args, 0, cmd, 4, args.length);
      // Standard error is merged into standard output, so a single stream holds everything the
      // child prints.
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try (InputStream in = p.getInputStream()) {
         // The output is read to its end before waiting, so a child that fills its pipe cannot
         // block; the read finishes when the child closes its output, which normally happens at
         // exit.
         in.transferTo(out);
      }
      assertTrue(p.waitFor(60, TimeUnit.SECONDS));
      // The captured output is the assertion message, so a wrong exit code shows what the child
      // printed.
      assertEquals(out.toString(), expectedrc, p.exitValue());
      return out.toString();
   }

   @Test
   public void usage() throws Exception {
      assertTrue(run(1, "-?").contains("Usage :"));
   }

   @Test
   public void showsADumpFile() throws Exception {
      File dump = File.createTempFile("prof", ".dump");
      dump.deleteOnExit();
      try (DataOutputStream out = new DataOutputStream(new FileOutputStream(dump))) {
         String[] names = {"app.Shop", "app.Cart"};
         // For c = 1 the loop writes class 1 "app.Shop", a method record 10, 1, "run", "()V", and
         // a times record 10, 1, 100. For c = 2 it writes "app.Cart" with 20, 2 and 200.
         for (int c = 1; c <= 2; c++) {
            out.writeByte(ClassMgr.REC_CLASS);
            out.writeInt(c);
            out.writeUTF(names[c - 1]);
            out.writeByte(ClassMgr.REC_METHOD);
            out.writeInt(10 * c);
            out.writeInt(c);
            out.writeUTF("run");
            out.writeUTF("()V");
            out.writeByte(ClassMgr.REC_TIMES);
            out.writeInt(10 * c);
            out.writeInt(c);
            out.writeLong(100 * c);
         }
      }
      String out = run(0, "-f", dump.getPath());
      // The first visible row must be app.Shop and the last app.Cart, with Classes enabled and
      // Methods disabled.
      assertTrue(out, out.contains("SHOWN app.Shop .. app.Cart, Classes button enabled"));
   }

   /** Starts the profiler and reports what its window shows. */
   public static class Probe {
      public static void main(String[] args) throws Exception {
         Main.main(args);
         final String[] shown = {null};
         // Polls at most 100 times, 200 ms apart, which is about 20 seconds. The one-element array
         // lets the lambda hand back its result. If nothing shows in that time, the line printed
         // is "SHOWN null" and the test fails.
         for (int i = 0; i < 100 && shown[0] == null; i++) {
            Thread.sleep(200);
            // The components are read on the event thread, and each round waits for that read to
            // finish.
            EventQueue.invokeAndWait(() -> {
               for (Frame f : Frame.getFrames()) {
                  TView view = (TView) find(f, TView.class);
                  ProfToolbar bar = (ProfToolbar) find(f, ProfToolbar.class);
                  if (f.isShowing() && view != null && view.getFirstVisibleRow() != null) {
                     shown[0] = view.getFirstVisibleRow().dataCursor().getProperty(ClassMgr.NAME)
                        + " .. " + view.getLastVisibleRow(false).dataCursor().getProperty(ClassMgr.NAME)
                        + (bar.getButton(IProfController.CMD_CLASSES).isEnabled()
                           && !bar.getButton(IProfController.CMD_METHODS).isEnabled()
                           ? ", Classes button enabled" : "");
                  }
               }
            });
         }
         System.out.println("SHOWN " + shown[0]);
         // The explicit exit ends the child even though the profiler's window is still open.
         System.exit(0);
      }

      /**
       * Searches depth first and returns the first match, checking the component itself before its
       * children, or null when none matches.
       */
      private static Component find(Component c, Class type) {
         if (type.isInstance(c)) {
            return c;
         }
         if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
               Component found = find(child, type);
               if (found != null) {
                  return found;
               }
            }
         }
         return null;
      }
   }
}
