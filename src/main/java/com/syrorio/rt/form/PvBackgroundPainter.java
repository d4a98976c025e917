package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtImageHelper;
import com.syrorio.rt.atlas.AtPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

// paints the background color or image of another panel
class PvBackgroundPainter extends PvBaseContainer
{
    private AtPanel m_background;
    
    PvBackgroundPainter(AtPanel panel)
    {
        m_background = panel;
    }
    
    /**
     * An image takes priority over the color; the color is passed along to the image drawing.
     */
    public void clientPaint(Graphics g, Rectangle damageRect)
    {
        Color bc = m_background.getBackground();
        Image bi = m_background.getBackgroundImage();
        if (bi != null)
        {
            // we "locate" ourselves relative to the background panel and 
            // translate our image drawing coords as necessary 
            Point p = new Point(0, 0);
            AtHelper.translatePoint(p, this, m_background);
            // Shifting the origin by our offset inside the background panel makes the image line
            // up with the panel it belongs to rather than restart at our corner.
            g.translate(-p.x, -p.y); 
            int mode = m_background.getBackgroundImageMode();
            AtImageHelper.drawImage(g, m_background.getWidth(), m_background.getHeight(), bi, mode, bc, this); 
        }
        else if (bc != null)
        {
        	g.setColor(bc);
            // Only the damaged area is filled, not the whole component.
            g.fillRect(damageRect.x, damageRect.y, damageRect.width, damageRect.height);
        }
        // otherwise nothing is painted 
    }    
}
