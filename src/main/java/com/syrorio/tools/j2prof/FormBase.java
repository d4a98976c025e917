package com.syrorio.tools.j2prof;

import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.tview.TView;
import com.syrorio.rt.util.DataCursor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * A form of a tool: a view of rows of profile data under a header row, with the columns made
 * by ProfUIView. It fills its tool below the toolbar and follows the tool's size.
 */
public class FormBase
  extends AtPanel {

   private static final Color CLASS_COLOR = new Color(0, 0, 128);

   private TView m_view = new TView();
   /**
    * Listens on the parent rather than on this panel, so the form follows the tool's size.
    */
   private ComponentAdapter m_fitter = new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
         fit();
      }
   };

   /**
    * @param root the rows, in bands "Class" and "Method"
    * @param names the properties shown, one column each
    * @param layout width and alignment of each column, as ProfUIView.getBandFormat takes them
    */
   public FormBase(DataCursor root, String[] names, int[] layout) {
      setLayout(new BorderLayout());
      setBackground(IProfController.TOOL_BG_COLOR);
      AgoViewFormat format = new AgoViewFormat();
      format.setHeaderBandFormat(ProfUIView.getBandFormat("Header", names, layout,
         IProfController.TOOL_BG_COLOR, Color.black, true));
      format.appendBandFormat(ProfUIView.getBandFormat("Class", names, layout, Color.white,
         CLASS_COLOR, false));
      format.appendBandFormat(ProfUIView.getBandFormat("Method", names, layout, Color.white,
         Color.black, false));
      m_view.init(root, format, 0, 0, 0, 0);
      add(m_view, BorderLayout.CENTER);
   }

   public void addNotify() {
      super.addNotify();
      // The parent exists only from here on. Fitting at once takes the tool's current size.
      getParent().addComponentListener(m_fitter);
      fit();
   }

   public void removeNotify() {
      // Removed before super.removeNotify while getParent still returns the tool, so the tool
      // keeps no listener for a removed form.
      getParent().removeComponentListener(m_fitter);
      super.removeNotify();
   }

   public void requestFocus() {
      // Focus goes to the view so that keys reach the rows.
      m_view.requestFocus();
   }

   private void fit() {
      Container tool = getParent();
      // Placed below the toolbar at full width, with the height clamped at 0. Example: a tool 400
      // high with a 30-high toolbar gives 370.
      setBounds(0, ProfToolbar.HEIGHT, tool.getWidth(),
                Math.max(0, tool.getHeight() - ProfToolbar.HEIGHT));
      // Lays the view out again for the new bounds.
      validate();
   }
}
