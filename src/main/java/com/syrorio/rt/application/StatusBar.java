/*
 * Shows a status line as one bold white label, inset by the horizontal border given to the
 * constructor. The panel height is fixed at 25 plus the vertical border. All text goes through
 * setStatus, which puts a space before non-null text. A press on the label with the meta modifier
 * saves the label's current text and shows the meta-status text. The following release restores
 * the saved text and then forgets it.
 */
package com.syrorio.rt.application;

import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.form.AgcLabel;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvBorderImage3DBackground;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class StatusBar extends AtPanel implements MouseListener
  {
  private static final int DESIRED_HEIGHT = 25;

  private String m_metastatus;

  private String m_savedstatus;

  protected AgcLabel m_label;

  private int m_borderX;
  private int m_borderY;

  public StatusBar(int borderX, int borderY)
    {
    this(null, borderX, borderY);
    }

  public StatusBar(String metastatus, int borderX, int borderY)
    {
    m_borderX = borderX;
    m_borderY = borderY;

    m_metastatus = metastatus;

    setTransparent(true);

    setLayout(null);
    // Only the height matters here, for example 25+3=28 with a vertical border of 3; the width of
    // 1 is replaced when the container lays the bar out.
    setSize(1, DESIRED_HEIGHT+m_borderY);

    m_label = new AgcLabel();
    // These bounds are provisional, since doLayout recomputes them from the panel size.
    m_label.setBounds(10, 10, 30, 30);

    m_label.setTransparent(true);
    m_label.setBorder(new PvBorderImage3DBackground(false, true));

    m_label.setTextColor(Color.white);
    m_label.setFont(GC.getFontManager().create("Dialog", Font.BOLD, 12));

    m_label.addMouseListener(this); // no need to remove

    add(m_label);
    validate();
    }

  public void mouseClicked(MouseEvent e)
    {
    // empty
    }

  public void mousePressed(MouseEvent e)
    {
    // pressing with the meta modifier shows the meta-status until release
    if (0 != (e.getModifiers() & InputEvent.META_MASK))
      {
      m_savedstatus = m_label.getText();
      setStatus(m_metastatus);
      }
    }

  public void mouseReleased(MouseEvent e)
    {
    setStatus(m_savedstatus);
    m_savedstatus = null;
    }

  public void mouseEntered(MouseEvent e)
    {
    // empty
    }

  public void mouseExited(MouseEvent e)
    {
    // empty
    }

  public void setStatus(String text)
    {
    if (text != null)
      text = new StringBuffer().append(" ").append(text).toString();

    m_label.setText(text);
    m_label.paintImmediately(null);
    }

  public void clearStatus()
    {
    setStatus(null);
    }

  public void doLayout()
    {
    // Guards layout calls that arrive before the constructor has created the label.
    if (m_label == null)
      return;

    Rectangle r = bounds();

    // The label fills the width minus one border on each side and the height minus one vertical
    // border, so a 200x28 panel with borders 5 and 3 gives the label (5, 0, 190, 25).
    m_label.setBounds(m_borderX, 0,
        r.width-m_borderX*2, r.height-m_borderY);
    }
  }
