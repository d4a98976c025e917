/*
 * Keeps a stack of panes that share one position and size inside an AtPanel, with only the current
 * pane visible. Each pane is an outer container added to the parent that holds an inner
 * PvBaseContainer filling its center. m_panels stores only the inner containers, so showing,
 * hiding and resizing reach the outer ones through getParent(). The layout and bounds are stored
 * and applied to panes created later, and re-applied to existing panes when changed. Design mode
 * only affects panes created after it is set.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Vector;

public class PvMultiPanelHelper
{
  protected Vector m_panels;
  protected int m_currentPane;
  protected Rectangle m_bounds = new Rectangle();
  protected AtPanel m_parent;
  protected LayoutManager m_layout;
  private boolean m_designMode;

  public PvMultiPanelHelper(AtPanel parent)
  {
    m_parent = parent;
    m_panels = new Vector();
    m_currentPane = 0;
  }

  public void setDesignMode(boolean designMode)
  {
    m_designMode = designMode;
  }

  public PvBaseContainer addPane()
  {
    Container newPane = getHeavyweight();
    newPane.setLayout(new BorderLayout());
    // Index 0 puts the new pane ahead of the parent's existing children.
    m_parent.add(newPane, 0);

    // Add a background painter behind everything.
    PvBaseContainer mple = getLightweight(m_parent);

    // Only a pane whose index equals the current pane stays visible. For example, with current
    // pane 0, the first pane (size 0) stays shown and the second (size 1) is hidden.
    if (m_panels.size() != m_currentPane)
    {
      newPane.setVisible(false);
    }

    m_panels.addElement(mple);
    mple.setLayout(m_layout);
    newPane.add(mple, BorderLayout.CENTER, 0);
    newPane.setBounds(m_bounds.x, m_bounds.y, m_bounds.width, m_bounds.height);
    return mple;
  }

  public PvBaseContainer getPanel(int pane)
  {
    return (PvBaseContainer)m_panels.elementAt(pane);
  }

  private Container getHeavyweight()
  {
    if (m_designMode)
    {
      PvBaseContainer r_container = new PvBaseContainer();
      r_container.setOpaque(false);
      return r_container;
    }
    else
    {
      return new MultiPanelHeavy();
    }
  }


  protected PvBaseContainer getLightweight(AtPanel parent)
  {
    if (m_designMode)
    {
      PvBaseContainer r_container = new PvBaseContainer();
      r_container.setOpaque(false);
      return r_container;
    }
    else
    {
      return new PvBackgroundPainter(parent);
    }
  }

  public void addPanes(int count)
  {
    for (int i = 0; i < count; i++)
    {
      addPane();
    }
  }

  public PvBaseContainer removePane(int pane)
  {
    // Moves the current index so it still names a valid pane after the removal. Removing the only
    // pane leaves it at 0 with nothing shown.
    if (m_currentPane == pane)
    {
      if (pane == m_panels.size() - 1)
      {
        if (pane > 0)
        {
          setCurrentPane(m_currentPane - 1);
        }
      }
      else
      {
        // The next pane is shown, then the index is decremented because that pane shifts down to
        // this index. For example, with panes 0..3 and current 1, removing pane 1 shows pane 2 and
        // sets the index to 1, where pane 2 ends up.
        setCurrentPane(m_currentPane + 1);
        m_currentPane--;
      }
    }
    else if (m_currentPane > pane)
    {
      // A pane earlier in the list is going away, so the current pane's index drops by one.
      m_currentPane--;
    }
    PvBaseContainer mple = (PvBaseContainer)m_panels.elementAt(pane);
    Container panel = (Container)mple.getParent();
    m_parent.remove(panel);
    m_panels.removeElementAt(pane);
    return mple;
  }

  public int getPaneCount()
  {
    return m_panels.size();
  }

  public void setPaneCount(int n)
  {
    // Removing at index n drops trailing panes. For example, 5 panes with n=3 removes index 3
    // twice.
    while (getPaneCount() > n)
    {
      removePane(n);
    }
    while (getPaneCount() < n)
    {
      addPane();
    }
  }

  public void setLayout(LayoutManager lm)
  {
    m_layout = lm;
    int count = m_panels.size();
    for (int i = 0; i < count; i++)
    {
      getPanel(i).setLayout(m_layout);
    }
  }

  public int addControl(int pane, Component control, Object constraints)
  {
    PvBaseContainer panel = getPanel(pane);
    if (panel == null)
      return 0;
    panel.add(control, constraints);
    // Returns the pane's child count after the add.
    return panel.getComponentCount();
  }

  public void removeControl(int pane, Component control)
  {
    if (findPane(control) == pane)
    {
      control.getParent().remove(control);
    }
  }

  public void removeControl(Component control)
  {
    if (findPane(control) != -1)
    {
      control.getParent().remove(control);
    }
  }

  public Component getControl(int pane, int control)
  {
    PvBaseContainer panel = getPanel(pane);
    if (panel == null)
      return null;
    return panel.getComponent(control);
  }

  public int getControlCount(int pane)
  {
    PvBaseContainer panel = getPanel(pane);
    if (panel == null)
      return 0;
    return panel.getComponentCount();
  }

  /**
   * Returns -1 unless the control's direct parent is one of the inner containers. A control nested
   * deeper does not count.
   */
  public int findPane(Component control)
  {
    Container c = control.getParent();
    return m_panels.indexOf(c);
  }

  public void setCurrentPane(int pane)
  {
    if (pane != m_currentPane)
    {
      // Visibility is toggled on the outer container that holds the inner panel.
      showControls(m_currentPane, false);
      showControls(pane, true);
      m_currentPane = pane;
    }
  }

  public int getCurrentPane()
  {
    return m_currentPane;
  }

  private void showControls(int pane, boolean show)
  {
    PvBaseContainer panel = getPanel(pane);
    if (panel != null)
    {
      panel.getParent().setVisible(show);
    }
  }

  public void setBounds(int x, int y, int w, int h)
  {
    m_bounds.x = x;
    m_bounds.y = y;
    m_bounds.width = w;
    m_bounds.height = h;
    int count = m_panels.size();
    for (int i = 0; i < count; i++)
    {
      PvBaseContainer panel = (PvBaseContainer)m_panels.elementAt(i);
      panel.getParent().setBounds(x, y, w, h);
    }
  }

  public void setToolTipText(String text)
  {
    int count = m_panels.size();

    for (int i = 0; i < count; i++)
    {
      PvBaseContainer panel = (PvBaseContainer)m_panels.elementAt(i);
      panel.setToolTipText(text);
    }
  }


  public Rectangle getBounds()
  {
    // Returns a copy, so callers cannot change the stored bounds.
    return new Rectangle(m_bounds);
  }
}
