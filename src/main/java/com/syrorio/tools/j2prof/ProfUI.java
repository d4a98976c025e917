package com.syrorio.tools.j2prof;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The profiler's controller: keeps the profile data, reads it from the client's stream or from
 * a dump file, shows it in the tool in the subprogram's window and sends the tool's requests to
 * the client.
 */
public class ProfUI
  implements IProfController {

   private Main m_main;
   private ClassMgr m_classmgr = new ClassMgr();
   private ProfTool m_tool = new ProfTool();
   /** Whether a client is sending data (and takes requests). */
   private volatile boolean m_live;

   public ProfUI(Main main) {
      m_main = main;
   }

   public void init() {
      m_tool.initialize(this);
      m_main.addPrimaryComponent(m_tool);
   }

   public void readFromFile(File file) throws Exception {
      try (DataInputStream in = new DataInputStream(
              new BufferedInputStream(new FileInputStream(file)))) {
         read(in);
      }
      displayStatus(ProfRsrc.buildMessage(ProfRsrc.DATA_READ, "" + m_classmgr.getClassCount(),
                                          "" + m_classmgr.getMethodCount()));
   }

   /** Reads the client's data until it ends; runs on its own thread. */
   public void readLoop(DataInputStream in) throws Exception {
      m_live = true;
      displayStatus(ProfRsrc.getString(ProfRsrc.READING));
      try {
         read(in);
      }
      finally {
         m_live = false;
      }
      displayStatus(ProfRsrc.buildMessage(ProfRsrc.DATA_END, "" + m_classmgr.getClassCount(),
                                          "" + m_classmgr.getMethodCount()));
   }

   /** Enters the records into the data on the event thread, where the views read them. */
   private void read(DataInputStream in) throws Exception {
      Object[] rec;
      while ((rec = ClassMgr.readRecord(in)) != null) {
         if (EventQueue.isDispatchThread()) {
            m_classmgr.apply(rec);
         }
         else {
            final Object[] r = rec;
            EventQueue.invokeAndWait(() -> m_classmgr.apply(r));
         }
      }
   }

   public void displayStatus(String status) {
      m_main.displayStatus(status);
   }

   public ClassMgr getClassMgr() {
      return m_classmgr;
   }

   public void writeRequest(int code, int[] args) {
      if (!m_live) {
         return;
      }
      try {
         DataOutputStream out = new DataOutputStream(Main.getClientStream());
         out.writeInt(code);
         out.writeInt(args.length);
         for (int i = 0; i < args.length; i++) {
            out.writeInt(args[i]);
         }
         out.flush();
      }
      catch (IOException ex) {
         displayStatus(ex.toString());
      }
   }

   public void writeRequest(int code) {
      writeRequest(code, new int[0]);
   }
}
