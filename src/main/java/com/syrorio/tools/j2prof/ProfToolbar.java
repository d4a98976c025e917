package com.syrorio.tools.j2prof;

import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.form.AgcButtonImage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/**
 * The toolbar of a tool: a row of buttons, one per command, at the top of the tool. A button
 * sends its command to the tool, which also decides when it is enabled.
 */
public class ProfToolbar
  extends AtPanel
  implements ActionListener {

   public static final int HEIGHT = 26;
   private static final int BUTTON_WIDTH = 90;

   private ToolBase m_tool;
   private Hashtable m_buttons = new Hashtable();

   public ProfToolbar(ToolBase tool, int[] cmdids) {
      m_tool = tool;
      setLayout(null);
      setBackground(IProfController.TOOL_BG_COLOR);
      for (int i = 0; i < cmdids.length; i++) {
         AgcButtonImage button = new AgcButtonImage();
         button.setIdentifier(cmdids[i]);
         button.setText(ProfRsrc.getCommandLabel(cmdids[i]));
         button.setBounds(2 + i * (BUTTON_WIDTH + 2), 2, BUTTON_WIDTH, HEIGHT - 4);
         button.addActionListener(this);
         AtCommandStateMgr.register(tool, button, cmdids[i]);
         add(button);
         m_buttons.put(cmdids[i], button);
      }
      setSize(2 + cmdids.length * (BUTTON_WIDTH + 2), HEIGHT);
   }

   public AgcButtonImage getButton(int cmdid) {
      return (AgcButtonImage) m_buttons.get(cmdid);
   }

   public void actionPerformed(ActionEvent e) {
      m_tool.doAtCommand(((AgcButtonImage) e.getSource()).getIdentifier(), null);
   }
}
