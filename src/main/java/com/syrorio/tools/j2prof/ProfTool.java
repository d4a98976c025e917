package com.syrorio.tools.j2prof;

import com.syrorio.rt.application.AgsSubprogram;
import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.atlas.AtHelper;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The profiler's tool: the toolbar over one of two forms, the profiled classes with their
 * methods' calls and times, or the classes with their allocations.
 */
public class ProfTool
  extends ToolBase {

   private static final String[] METHOD_COLUMNS = {
      ClassMgr.NAME, ClassMgr.SIGNATURE, ClassMgr.CALLS, ClassMgr.TIME};
   private static final int[] METHOD_LAYOUT = {-240, 0, 160, 0, 80, 2, 100, 2};
   private static final String[] CLASS_COLUMNS = {
      ClassMgr.NAME, ClassMgr.INSTANCES, ClassMgr.BYTES};
   private static final int[] CLASS_LAYOUT = {300, 0, 90, 2, 110, 2};

   private FormBase m_methods;
   private FormBase m_classes;

   protected ProfToolbar createToolbar() {
      return new ProfToolbar(this, new int[] {IProfController.CMD_METHODS,
         IProfController.CMD_CLASSES, IProfController.CMD_RESET, IProfController.CMD_SAVE});
   }

   protected void initialize() {
      add(getToolbar());
      ClassMgr data = getClassMgr();
      m_methods = new FormBase(data.getMethodRoot(), METHOD_COLUMNS, METHOD_LAYOUT);
      m_classes = new FormBase(data.getClassRoot(), CLASS_COLUMNS, CLASS_LAYOUT);
      switchToForm(m_methods);
   }

   /** The tool's own layout is null: it asks for the subprogram's initial size. */
   public Dimension getPreferredSize() {
      return new Dimension(AgsSubprogram.INIT_WIDTH, AgsSubprogram.INIT_HEIGHT);
   }

   /** The view of the form not shown, reset and save. */
   public void enableAtCommands(AtCommandStateMgr mgr) {
      mgr.enableAtCommand(m_currentform == m_methods ? IProfController.CMD_CLASSES
                          : IProfController.CMD_METHODS);
      mgr.enableAtCommand(IProfController.CMD_RESET);
      mgr.enableAtCommand(IProfController.CMD_SAVE);
   }

   public void doAtCommand(int id, Object arg) {
      switch (id) {
         case IProfController.CMD_METHODS:
            switchToForm(m_methods);
            break;
         case IProfController.CMD_CLASSES:
            switchToForm(m_classes);
            break;
         case IProfController.CMD_RESET:
            writeRequest(IProfController.REQ_RESET);
            break;
         case IProfController.CMD_SAVE:
            save();
            break;
         default:
            super.doAtCommand(id, arg);
      }
   }

   /** Asks for a file and writes the profile data to it as a dump file. */
   private void save() {
      FileDialog dlg = new FileDialog(AtHelper.getFrame(this),
         ProfRsrc.getString(ProfRsrc.SAVE_TITLE), FileDialog.SAVE);
      dlg.setVisible(true);
      if (dlg.getFile() == null) {
         return;
      }
      File file = new File(dlg.getDirectory(), dlg.getFile());
      try (DataOutputStream out = new DataOutputStream(
              new BufferedOutputStream(new FileOutputStream(file)))) {
         getClassMgr().write(out);
         displayStatus(ProfRsrc.buildMessage(ProfRsrc.SAVED, file.getPath(), null));
      }
      catch (IOException ex) {
         displayStatus(ex.toString());
      }
   }
}
