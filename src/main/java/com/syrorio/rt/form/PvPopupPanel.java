/*
 * Shows a popup as a panel in the popup layer of the owner window's layered pane, not as a
 * separate window. Event watching, placement and popup state are delegated to a PvPopupHelper. The
 * helper is given this panel as the popup window and the layered pane as the parent, so placement
 * is clipped to that pane. Cancel and accept both tear the panel down, return focus to the owner,
 * and then fire the popup's event.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.util.AgiMessageDisplay;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JWindow;

public class PvPopupPanel extends AtPanel implements AgiPopupMgr, AgiPopupWindow
{
  private PvPopupHelper m_helper;
  private Component m_owner;
  private Container m_parent;

  public PvPopupPanel(final Component owner, AgiPopup popup,
      AgiMessageDisplay messageDisplay)
  {
    // No layout manager: the helper sets the popup component's bounds itself.
    setLayout(null);
    m_owner = owner;

    Window window = AtHelper.getWindow(owner);
    // A window that is neither a JWindow nor a JFrame is treated as a JDialog.
    if (window instanceof JWindow)
    {
      JWindow jwindow = (JWindow)window;
      m_parent = jwindow.getRootPane().getLayeredPane();
    }
    else if (window instanceof JFrame)
    {
      JFrame frame = (JFrame)window;
      m_parent = frame.getRootPane().getLayeredPane();
    }
    else
    {
      JDialog dialog = (JDialog)window;
      m_parent = dialog.getRootPane().getLayeredPane();
    }

    m_helper = new PvPopupHelper(
      this,
      owner,
      m_parent,
      popup,
      messageDisplay);
  }

  public void beginSubDialog()
  {
    m_helper.beginSubDialog();
  }

  public void endSubDialog()
  {
    m_helper.endSubDialog();
  }

  public void setScrolling(boolean vertical, boolean horizontal)
  {
    m_helper.setScrolling(vertical, horizontal);
  }

  public void popupCancelled()
  {
    disengage(0,null);
  }

  public void popupAccepted(Object arg)
  {
    disengage(2,arg);
  }

  public void engage(int direction)
  {
    m_helper.engage(direction);
    // The panel is added only after the helper has sized and positioned it.
    m_parent.add(this, JLayeredPane.POPUP_LAYER);
    m_parent.validate();
    m_helper.getPopupComponent().requestFocus();
  }

  private void disengage(int id,Object arg)
  {
    // We've got to get the heck out of Dodge.
    m_helper.disengage();
    hide();
    m_parent.remove(this);
    // Focus goes back to the owner's focus component, such as a combo box's text field, before the
    // popup event fires.
    PvPopupHelper.getFocusComponent(m_owner).requestFocus();
    m_helper.getPopup().firePopupEvent(id,arg);
  }
}
