package com.syrorio.rt.atlas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Toolkit;

import javax.swing.JToolTip;

/**
 * This class has one instantiated object with routines: getToolTipCanvas,
 * showToolTip, and hideToolTip. The primary goal is to instantiate only one
 * object of this type and use it each time a tooltip is requested. The
 * instantiated object is a child object of a panel. The routine
 * getToolTipCanvas first searches all child components looking for a tooltip
 * canvas. If one is found, that one is returned. If not found, a new one is
 * created and added as a child.
 */
public class AtToolTipCanvas extends Panel
    {
    /**
     * Returns the one tooltip canvas kept as a child of parent, creating and adding it at index 0
     * on first use.
     */
    public static AtToolTipCanvas getToolTipCanvas(Container parent)
        {
        // Initialize to the default font & calculate the height and ascent for
        // the default font
        if (m_fontMetrics == null)
            {
            // Font metrics are computed once and shared by all canvases; the +4 and +2 pad the
            // height and baseline by 2 pixels above and below.
            m_fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(m_font);
            m_height = m_fontMetrics.getHeight() + 4;
            m_ascent = m_fontMetrics.getAscent() + 2;
            }
        // check to see if a tooltip already exists
        int count = parent.getComponentCount();
        for (int index = 0; index < count; index++)
            {
            Component c = parent.getComponent(index);
            // The class is compared exactly, so a subclass of AtToolTipCanvas in the parent is not
            // reused.
            if (c.getClass().equals(atToolTipCanvasClass == null ? (atToolTipCanvasClass = loadClass("com.syrorio.rt.atlas.AtToolTipCanvas"))
                    : atToolTipCanvasClass))
                {
                return (AtToolTipCanvas) c;
                }
            }
        // Create a new tooltip and add it to the parent
        AtToolTipCanvas tooltipcanvas = new AtToolTipCanvas();
        tooltipcanvas.setVisible(false);
        // Index 0 puts the canvas first in the child list, which AWT paints on top of its
        // siblings.
        parent.add(tooltipcanvas, 0);
        return tooltipcanvas;
        }


    private AtToolTipCanvas()
        {
        // A single JToolTip is reused for every tip; only its text and size change.
        add(m_jtooltip);
        m_jtooltip.setLocation(0, 0);
        }


    public boolean showToolTip(int x, int y, String text)
        {
        m_text = text;
        m_jtooltip.setTipText(m_text);
        Dimension dimension = m_jtooltip.getPreferredSize();
        int width = dimension.width;
        int height = dimension.height;
        // Width and height are clamped to at least 10 pixels so an empty text still gives a
        // visible box.
        if (width < MINIMUM_WIDTH)
            {
            width = MINIMUM_WIDTH;
            }
        if (height < MINIMUM_HEIGHT)
            {
            height = MINIMUM_HEIGHT;
            }
        int calcx = x;
        // The tip is placed 25 pixels below the pointer so it does not sit under the cursor.
        int calcy = y + CURSOR_OFFSET;
        // Ensure the tooltip is a child to the passed parent window
        Container parent = getParent();
        // Another child may have been inserted at index 0 since creation; re-adding moves the
        // canvas back to the top.
        if (parent.getComponent(0) != this)
            {
            parent.add(this, 0);
            }
        int parentwidth = parent.getWidth();
        int parentheight = parent.getHeight();
        if (calcx + width > parentwidth)
            {
            // Example: parent 300 wide, tip 80 wide, x 250 gives calcx 219, keeping one pixel of
            // margin on the right.
            calcx = parentwidth - width - 1;
            }
        if (calcx < 0)
            {
            calcx = 0;
            }
        if (calcy + height > parentheight)
            {
            calcy = parentheight - height;
            }
        if (calcy < 0)
            {
            calcy = 0;
            }
        // If clamping pushed the tip back under the pointer, move it just right of the pointer,
        // or, with no room there, above it by its height plus 8.
        if (containsPoint(calcx, calcy, width, height, x, y))
            {
            if (x + width + 1 < parentwidth)
                {
                calcx = x + 1;
                }
            else
                {
                // This y is not clamped again and can be negative when the pointer is near the
                // top.
                calcy = y - height - 8;
                }
            }
        m_jtooltip.setSize(width, height);
        setBounds(calcx, calcy, width, height);
        setVisible(true);
        m_jtooltip.repaint();
        return true;
        }


    public void hideToolTip()
        {
        setVisible(false);
        m_text = null;
        }


    private boolean containsPoint(int rx, int ry, int rwidth, int rheight, int x, int y)
        {
        // Right and bottom edges are exclusive, matching java.awt.Rectangle.contains.
        return x >= rx && y >= ry && x < rx + rwidth && y < ry + rheight;
        }


    public void paint(Graphics g)
        {
        super.paint(g);
        }


    private JToolTip              m_jtooltip  = new JToolTip();
    private String                m_text;
    private static final int      CURSOR_OFFSET  = 25;
    private static final int      MINIMUM_WIDTH  = 10;
    private static final int      MINIMUM_HEIGHT = 10;

    private static Color  m_color       = new Color(255, 255, 231);
    private static Font   m_font        = new Font("Arial", Font.PLAIN, 11);
    private static FontMetrics m_fontMetrics;
    private static int m_height;
    private static int m_ascent;


    /*
     * Resolves a class by name, reporting a missing class as NoClassDefFoundError.
     */
    static Class loadClass(String name)
        {
        try
            {
            return Class.forName(name);
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    static Class atToolTipCanvasClass;
    }
