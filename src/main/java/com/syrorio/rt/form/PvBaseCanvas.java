/*
 * Base canvas for form controls that implements AgiControl. init sets the name and bounds, a
 * design-mode flag is kept locally, the background color maps onto the AWT background, help info
 * is stored through AtHelper and the font identifier is delegated to a PvControlHelper. start,
 * stop and close do nothing here.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtCanvas;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.gui.AgoFontIdentifier;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

public class PvBaseCanvas extends AtCanvas implements AgiControl
{
    /**
     * Helper built with this canvas during field initialisation; the font identifier getter and
     * setter both go through it.
     */
    protected PvControlHelper m_helper = new PvControlHelper(this);

    private int m_identifier;
    private boolean m_designmode;

    public java.awt.Component getComponent()
    {
        return this;
    }

    public void init(String name, int x, int y, int width, int height)
    {
        setName(name);
        setBounds(x, y, width, height);
    }

    
    public boolean getDesignMode()
    {
        return m_designmode;
    }

    public void setDesignMode(boolean designmode)
    {
        m_designmode = designmode;
    }

    public Color getBackgroundColor()
    {
        return getBackground();
    }

    public void setBackgroundColor(Color color)
    {
        setBackground(color);
    }

    /**
     * Ignores null or any array whose length is not 4; otherwise the elements are x, y, width and
     * height in that order.
     */
    public void setBounds(int[] bounds)
    {
        if(null != bounds &&
                bounds.length == 4)
        {
            setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
        }
    }

    /**
     * Reports -1 by -1 rather than a size computed from the canvas contents.
     */
    public Dimension getMinimumSize()
    {
        return new Dimension(-1, -1);
    }
    
    public String getHelpInfo()
    {
        return AtHelper.getHelpInfo(this);
    }

    public void setHelpInfo(String value)
    {
        AtHelper.setHelpInfo(this, value);
    }
    
    public void start()
    {
    }

    public void stop()
    {
    }

    public void close()
    {
    }

    public AgoFontIdentifier getFontIdentifier()
    {
        return m_helper.getFontIdentifier();
    }

    public void setFontIdentifier(AgoFontIdentifier fontIdentifier)
    {
        m_helper.setFontIdentifier(fontIdentifier);
    }
}
