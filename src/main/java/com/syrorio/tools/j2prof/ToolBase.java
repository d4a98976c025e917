/*
 * Base panel for profiler tools, with the toolbar and the setup left to subclasses.
 * initialize(controller) must be called before the status, class-manager and request methods,
 * because they all pass straight through to the stored controller. switchToForm keeps exactly one
 * form shown as a child at a time.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.util.AgiTabstopHandler;

import java.awt.Component;

public abstract class ToolBase
  extends AtPanel
  implements AgiTabstopHandler {

   private ProfToolbar m_toolbar;
   protected FormBase m_currentform;
   protected IProfController m_controller;

   protected abstract ProfToolbar createToolbar();

   protected abstract void initialize();

   public ToolBase() {
      // With a null layout, child forms are not placed by any layout manager.
      setLayout(null);
      setBackground(IProfController.TOOL_BG_COLOR);
   }

   public void initialize(IProfController controller) {
      m_controller = controller;
      // The controller is stored before the subclass hook runs, so the hook can use it.
      initialize();
   }

   public Component[] getTabOrder() {
      // The tab order holds only the current form, which is null until the first switchToForm.
      Component[] list = {
         m_currentform};
      return list;
   }

   protected void switchToForm(FormBase nextform) {

      // If the same form is passed again, nothing is swapped and only the command state is
      // refreshed.
      if (nextform != m_currentform) {
         String cur = m_currentform == null ? null :
            m_currentform.getClass().getName();
         System.out.println("Switch from " + cur + " to " +
                            nextform.getClass().getName());
         if (m_currentform != null) {
            remove(m_currentform);
         }
         m_currentform = nextform;
         add(m_currentform);
         m_currentform.requestFocus();
         validate();
      }

      // The command state is refreshed on every call, whether or not the form changed.
      AtCommandStateMgr.update();
   }

   public ProfToolbar getToolbar() {
      // The toolbar is created on the first request and the same one is reused after that.
      if (m_toolbar == null) {
         m_toolbar = createToolbar();
      }
      return m_toolbar;
   }

   public AgcButtonImage getButton(int cmdid) {
      return getToolbar().getButton(cmdid);
   }

   public void displayStatus(String status) {
      m_controller.displayStatus(status);
   }

   public ClassMgr getClassMgr() {
      return m_controller.getClassMgr();
   }

   public void writeRequest(int code, int[] args) {
      m_controller.writeRequest(code, args);
   }

   public void writeRequest(int code) {
      m_controller.writeRequest(code);
   }
}
