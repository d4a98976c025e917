/*
 * Turns drawing requests given in document coordinates into calls on a wrapped AWT Graphics,
 * subtracting a view origin from every x and y before it draws. Callers install a context with
 * setGraphics and place the view with setView before drawing; that origin then applies to fills,
 * lines, text, images, clips and area copies alike. The text methods cache the last font style
 * they applied, so repeated runs in one style skip resetting the font and color. setGraphics,
 * setColor and the system-text methods clear that cache because they change the context outside
 * it.
 */
package com.syrorio.rt.rteditor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Shape;

public class RTGraphics
    {
    // This class provides a view onto a Java Graphics context.
    // Initialize a view object with a particular Java Graphics context,
    // and a view origin; subsequently, you can reset the origin or
    // the view size.  This prevents us from having to pass droves
    // of parameters around.

    public int m_ViewOriginX = 0;
    public int m_ViewOriginY = 0;
    public int m_ViewWidth = 0;
    public int m_ViewHeight = 0;
    /**
     * All drawing goes through this context, so setGraphics must run before any draw call.
     */
    public Graphics m_Graphics = null;
    /**
     * Holds the style whose font and color were last applied by drawText or drawColoredText; null
     * means the next styled draw must reapply both.
     */
    public RTFontStyle m_CurrentFontStyle = null;

    public void setGraphics(Graphics g)
        {
        // A newly supplied context has an unknown font and color, so the cache is cleared below.
        m_Graphics = g;

        //Always force a change to the font.
        m_CurrentFontStyle = null;
        }
        
    public Shape setClip(int x, int y, int width, int height)
        {
        // clipRect intersects with the existing clip, so nested calls can only shrink the area;
        // the caller passes the returned shape to undoSetClip to restore it.
        Shape clip = m_Graphics.getClip();
        m_Graphics.clipRect(x - m_ViewOriginX, y - m_ViewOriginY, width, height);
        return clip;
        }

    public void undoSetClip(Shape clip)
        {
        m_Graphics.setClip(clip);
        }

    public void setView(int x, int y, int width, int height)
        {
        m_ViewOriginX = x;
        m_ViewOriginY = y;
        m_ViewWidth = width;
        m_ViewHeight = height;
        }

    public void drawColorBackground(int x, int y, int width, int height, RTColor color)
        {
        Color old_color = m_Graphics.getColor();
        m_Graphics.setColor(color.m_ColorInstance);
        m_Graphics.setPaintMode();
        // Paint mode is set explicitly so that an XOR mode left on the context cannot turn the
        // fill into an inversion.
        m_Graphics.fillRect(x - m_ViewOriginX, y - m_ViewOriginY, width, height);
        m_Graphics.setColor(old_color);
        }

    public void drawImageBackground(int x, int y, int width, int height, RTImage image)
        {
        // measureSize may copy a newly known pixel size into m_Width and m_Height, and the tile
        // step below depends on those values.
        image.measureSize();

       int imgw = image.m_Width;
       int imgh = image.m_Height;
       if (imgw == 0 || imgh == 0)
            {
            return;
            }

        // Checked after measureSize so a zero size is never used below when there is no image; a
        // loaded image reporting a zero width or height has already returned above, so the
        // modulo never divides by zero.
        if (image.m_ImageInstance == null) 
            {
            return;
            }
        
        // The start is snapped down to a tile boundary and the end likewise. For example x=50,
        // width=100, imgw=32 gives dx1=18, beginx=32, dx2=22, lastx=128, so tiles are drawn at 32,
        // 64, 96 and 128, and the clip trims them to 50..150.
        int dx1 = x % imgw;
        int dy1 = y % imgh;
        int dx2 = (x + width) % imgw;
        int dy2 = (y + height) % imgh;
        int beginx = x - dx1;
        int beginy = y - dy1;
        int lastx = (x + width) - dx2;
        int lasty = (y + height) - dy2;

        // Works on a copy so that the clip below does not narrow m_Graphics; the copy is disposed
        // once tiling ends.
        Graphics g = m_Graphics.create();
        g.clipRect(x - m_ViewOriginX, y - m_ViewOriginY, width, height);
        int currentx, currenty;
        currentx = beginx;
        currenty = beginy;
        boolean done = false;
        // An aborted load draws no tiles at all.
        if (image.getState() == RTImage.GOT_ABORT)
            {
            done = true;
            }

        // Tile the image row by row across the clipped area
        while (!done)
            {
            g.drawImage(image.m_ImageInstance, 
                                currentx - m_ViewOriginX, 
                                currenty - m_ViewOriginY, 
                                Color.gray, image);
            // Stepping by imgw from beginx lands exactly on lastx because both are multiples of
            // imgw in the example above. The row is then finished, and the next row starts one
            // image height lower until lasty is reached.
            if (currentx == lastx)
                {
                if (currenty < lasty)
                    {
                    currentx = beginx;
                    currenty += imgh;
                    }
                else
                    {
                    done = true;
                    }
                }
            else
                {
                currentx += imgw;
                }
            }
        g.dispose();
        }

    public void setColor(RTColor color)
        {
        m_Graphics.setColor(color.m_ColorInstance);

        // Make sure we re-do the font if we're recycling graphics
        // contexts...
        m_CurrentFontStyle = null;
        }    


    public void drawImage(RTImage image, int x, int y)
        {
        if (image.m_ImageInstance == null) 
            {
            return;
            }
        m_Graphics.drawImage(image.m_ImageInstance, 
                             x - m_ViewOriginX, y - m_ViewOriginY, image);
        }

    public void drawImage(RTImage image, int x, int y, int width, int height)
        {
        int state = image.getState();
        // State 0 means not even the size is known yet, and GOT_ABORT means loading failed; both
        // draw the shared broken image scaled to the box. The RTImage stays the observer, and its
        // imageUpdate requests a repaint once that placeholder has fully loaded.
        if (state != 0 && state != RTImage.GOT_ABORT)
            {
            m_Graphics.drawImage(image.m_ImageInstance, 
                                 x - m_ViewOriginX, y - m_ViewOriginY, 
                                 width, height, image);
            }
        else
            {
            m_Graphics.drawImage(RTImage.m_BrokenImageInstance, 
                                 x - m_ViewOriginX, y - m_ViewOriginY, 
                                 width,
                                 height,
                                 image);
            }
        }

    public void copyArea(int x, int y, int width, int height, int dx, int dy)
        {
        m_Graphics.copyArea(x - m_ViewOriginX, y - m_ViewOriginY, width, height, dx, dy);
        }    


    public void drawSystemText(String s, int x, int y)
        {
        // The system font and black are set directly, bypassing the style cache, so the cache is
        // cleared to force the next styled draw to reapply its font and color.
        m_CurrentFontStyle = null;
        m_Graphics.setColor(Color.black);
        m_Graphics.setFont(RTFontStyle.getSystemFont());
        m_Graphics.drawString(s, x - m_ViewOriginX, y - m_ViewOriginY);
        } 


    public void drawColoredSystemText(String s, int x, int y, RTColor color)
        {
        // As in drawSystemText, a bold 12-point font and the given color replace the cached
        // style's settings.
        m_CurrentFontStyle = null;
        m_Graphics.setColor(color.m_ColorInstance);
        m_Graphics.setFont(RTFontStyle.createFont("Helvetica", Font.BOLD, 12));
        m_Graphics.drawString(s, x - m_ViewOriginX, y - m_ViewOriginY);
        } 


    public void drawText(RTFontStyle font_style, String s, int x, int y)
        {
        // The comparison is by reference, so only the same style object skips the reset. The color
        // falls back from the style's own color to the page's base font color and then to black.
        if (font_style != m_CurrentFontStyle)
            {
            m_Graphics.setFont(font_style.getFont());
            if (font_style.m_Color != null)
                {
                m_Graphics.setColor(font_style.m_Color.m_ColorInstance);
                }
            else if (font_style.m_Page.m_PageInfo.m_BaseFontColor != null)
                {
                m_Graphics.setColor(font_style.m_Page.m_PageInfo.m_BaseFontColor.m_ColorInstance);
                }
            else
                {
                m_Graphics.setColor(RTColor.BLACK.m_ColorInstance);
                }
            m_CurrentFontStyle = font_style;
            }
        m_Graphics.drawString(s, x - m_ViewOriginX, y - m_ViewOriginY);
        } 

    public void drawText(RTFontStyle font_style, char text[], int offset, int length, int x, int y)
        {
        // Uses the same cache and color fallback as the String version; only the final call
        // differs, drawing a slice of the char array.
        if (font_style != m_CurrentFontStyle)
            {
            m_Graphics.setFont(font_style.getFont());
            if (font_style.m_Color != null)
                {
                m_Graphics.setColor(font_style.m_Color.m_ColorInstance);
                }
            else if (font_style.m_Page.m_PageInfo.m_BaseFontColor != null)
                {
                m_Graphics.setColor(font_style.m_Page.m_PageInfo.m_BaseFontColor.m_ColorInstance);
                }
            else
                {
                m_Graphics.setColor(RTColor.BLACK.m_ColorInstance);
                }
            m_CurrentFontStyle = font_style;
            }
        m_Graphics.drawChars(text, offset, length, x - m_ViewOriginX, y - m_ViewOriginY);
        } 


    public void drawColoredText(RTFontStyle font_style, char text[], int offset, int length, int x, int y, RTColor color)
        {
        if (font_style != m_CurrentFontStyle)
            {
            m_Graphics.setFont(font_style.getFont());
            m_CurrentFontStyle = font_style;
            }
        // The color is always set here, even when the style is cached, because the override
        // applies to this run only.
        m_Graphics.setColor(color.m_ColorInstance);
        m_Graphics.drawChars(text, offset, length, x - m_ViewOriginX, y - m_ViewOriginY);

        // Afterwards the color reverts to the style's fallback color rather than the context's
        // previous color, so the cache stays valid for the next drawText with this style.
        if (m_CurrentFontStyle.m_Color != null)
            {
            m_Graphics.setColor(m_CurrentFontStyle.m_Color.m_ColorInstance);
            }
        else if (font_style.m_Page.m_PageInfo.m_BaseFontColor != null)
            {
            m_Graphics.setColor(m_CurrentFontStyle.m_Page.m_PageInfo.m_BaseFontColor.m_ColorInstance);
            }
        else
            {
            m_Graphics.setColor(RTColor.BLACK.m_ColorInstance);
            } 
        }


    public void drawColoredLine(int x1, int y1, int x2, int y2, RTColor color)
        {
        Color old_color = m_Graphics.getColor();
        m_Graphics.setColor(color.m_ColorInstance);

        // drawLine applies the view origin, so the coordinates stay in document space here.
        drawLine(x1, y1, x2, y2);
        
        m_Graphics.setColor(old_color);
        }

    public void drawLine(int x1, int y1, int x2, int y2)
        {
        m_Graphics.drawLine(x1 - m_ViewOriginX, y1 - m_ViewOriginY, x2 - m_ViewOriginX, y2 - m_ViewOriginY);
        }


    public void drawColoredBox(int x, int y, int width, int height, RTColor color)
        {
        Color old_color = m_Graphics.getColor();
        m_Graphics.setColor(color.m_ColorInstance);

        drawBox(x, y, width, height);
        
        m_Graphics.setColor(old_color);
        }

    public void drawBox(int x1, int y1, int width, int height)
        {
        // The minus-one puts the right and bottom edges inside the given size; x=10, width=5 draws
        // columns 10 through 14.
        drawLine(x1, y1, x1 + width - 1, y1);
        drawLine(x1, y1, x1, y1 + height - 1);
        drawLine(x1 + width - 1, y1, x1 + width - 1, y1 + height - 1);
        drawLine(x1, y1 + height - 1, x1 + width - 1, y1 + height - 1);
        }

    public void drawInteriorBorder(int x0, int y0, 
                                   int width0, int height0, 
                                   int border_width, int spacing,
                                   RTColor lightcolor,
                                   RTColor spacingcolor,
                                   RTColor darkcolor)
        {
        int x = x0;
        int y = y0;
        // Shrinking by one makes x+width the last pixel column inside the area, so ring i runs
        // from x+i to x+width-i.
        int width = width0 - 1;
        int height = height0 - 1;

        int i;
        Color old_color = m_Graphics.getColor();

        //Set to light shadow color...
        m_Graphics.setColor(lightcolor.m_ColorInstance);

        //Draw top lines...
        for (i = 0; i < border_width; i++)
            {
            drawLine(x + i, y + i, 
                     x + width - i, y + i);
            drawLine(x + i, y + i, 
                     x + i, y + height - i);
            }

        //Draw bottom lines...
        m_Graphics.setColor(darkcolor.m_ColorInstance);
        for (i = 0; i < border_width; i++)
            {
            drawLine(x + width - i, y + height - i, 
                     x + i, y + height - i);
            drawLine(x + width - i, y + height - i, 
                     x + width - i, y + i);
            }

        //Draw border...
        m_Graphics.setColor(spacingcolor.m_ColorInstance);
        // The spacing band fills rings border_width through border_width+spacing inclusive, so it
        // is spacing+1 rings thick. With border_width=2 and spacing=1, rings 0 and 1 are shaded
        // and rings 2 and 3 take the spacing color.
        for (i = border_width; i < border_width + spacing + 1; i++)
            {
            drawLine(x + i, y + i, x + width - i, y + i);
            drawLine(x + i, y + i, x + i, y + height - i);

            drawLine(x + width - i, y + height - i, 
                     x + i, y + height - i);

            drawLine(x + width - i, y + height - i, 
                     x + width - i, y + i);
            }

        m_Graphics.setColor(old_color);
        }





    public void drawExteriorBorder(int x0, int y0, 
                                   int width0, int height0, 
                                   int border_width, int spacing,
                                   RTColor lightcolor,
                                   RTColor spacingcolor,
                                   RTColor darkcolor)
        {
        // The frame starts one pixel outside the given box and grows outward, so the box's own
        // pixels are never painted; x0=10 puts ring i at column 9-i.
        int x = x0 - 1, y = y0 - 1, width = width0 + 1, height = height0 + 1;
        int i;
        Color old_color = m_Graphics.getColor();
        
        //Set to dark shadow color...
        m_Graphics.setColor(darkcolor.m_ColorInstance);
        
        //Draw top lines...
        for (i = 0; i < border_width; i++)
            {
            drawLine(x - i, y - i, 
                     x + width + i, y - i);
            drawLine(x - i, y - i, 
                     x - i, y + height + i);
            }
        
        //Draw bottom lines...
        m_Graphics.setColor(lightcolor.m_ColorInstance);
        for (i = 0; i < border_width; i++)
            {
            drawLine(x + width + i, y + height + i, 
                     x - i, y + height + i);
            drawLine(x + width + i, y + height + i, 
                     x + width + i, y - i);
            }
        
        //Draw border...
        m_Graphics.setColor(spacingcolor.m_ColorInstance);
        // Unlike the interior border, this loop runs exactly spacing rings, with no extra ring.
        for (i = border_width; i < border_width + spacing; i++)
            {
            drawLine(x - i, y - i, x + width + i, y - i);
            drawLine(x - i, y - i, x - i, y + height + i);
            
            drawLine(x + width + i, y + height + i, 
                     x - i, y + height + i);
            
            drawLine(x + width + i, y + height + i, 
                     x + width + i, y - i);
            }
        m_Graphics.setColor(old_color);
        }


    public void drawInverseRect(int x, int y, int width, int height)
        {
        Color old_color = m_Graphics.getColor();
        
        m_Graphics.setColor(Color.black);
        // XOR against white swaps black and white pixels, so drawing the same rectangle twice
        // restores what was underneath; paint mode is reset right after.
        m_Graphics.setXORMode(Color.white);
        m_Graphics.fillRect(x - m_ViewOriginX, y - m_ViewOriginY, width, height);
        m_Graphics.setPaintMode();
     
        m_Graphics.setColor(old_color);
        }

    public void fillColoredRect(int x, int y, int width, int height, RTColor color)
        {
        Color old_color = m_Graphics.getColor();
        m_Graphics.setColor(color.m_ColorInstance);
        
        fillRect(x, y, width, height);
        
        m_Graphics.setColor(old_color);
        }

    public void fillRect(int x, int y, int width, int height)
        {
        m_Graphics.fillRect(x - m_ViewOriginX, y - m_ViewOriginY, width, height);
        }

    public void fillOval(int x, int y, int width, int height)
        {
        m_Graphics.fillOval(x - m_ViewOriginX, y - m_ViewOriginY, width, height);
        }

    public void drawOval(int x, int y, int width, int height)
        {
        m_Graphics.drawOval(x - m_ViewOriginX, y - m_ViewOriginY, width, height);
        }


    public void drawXORBox(int x, int y, int width, int height)
        {
        // Uses the same XOR scheme as drawInverseRect, so a second identical call erases the
        // outline.
        Color old_color = m_Graphics.getColor();
        m_Graphics.setColor(Color.black);
        m_Graphics.setXORMode(Color.white);
        
        drawBox(x, y, width, height);

        m_Graphics.setPaintMode();
        m_Graphics.setColor(old_color);
        }    

    public void drawXOROval(int x, int y, int width, int height)
        {
        Color old_color = m_Graphics.getColor();
        m_Graphics.setColor(Color.black);
        m_Graphics.setXORMode(Color.white);

        drawOval(x, y, width, height);
        
        m_Graphics.setPaintMode();
        m_Graphics.setColor(old_color);
        }  

    public Graphics getDrawable(int x, int y, int width, int height)
	    {
        // The caller receives a new context clipped to the rectangle and translated so that its
        // (0,0) is the rectangle's top-left corner in view space; drawing into it leaves
        // m_Graphics's clip and origin unchanged.
        Graphics image_graphics = m_Graphics.create();
        image_graphics.clipRect(x - m_ViewOriginX, y - m_ViewOriginY, 
                                width, height);
        image_graphics.translate(x - m_ViewOriginX, y - m_ViewOriginY);
        return image_graphics;
	    }

    /**
     * Vertex buffers for draw3DHexagon, refilled on every call before fillPolygon reads all six
     * entries.
     */
    private int m_X[] = new int[6];
    private int m_Y[] = new int[6];

    public void draw3DHexagon(int x, int y, 
                              int width, int height,
                              RTColor light_color, 
                              RTColor body_color, 
                              RTColor dark_color)
        {
        Color old_color = m_Graphics.getColor();
        // The left and right points sit 4 pixels outside the top and bottom edges. For x=0, y=0,
        // width=20, height=10 the vertices are (0,5), (4,0), (15,0), (19,5), (15,9) and (4,9).
        int offset = 4;

        int x1 = x;             // Left point
        int x2 = x1 + offset;
        int x6 = x2;
        int x4 = x + width - 1;  // Right point
        int x3 = x4 - offset;
        int x5 = x3;

        int y1 = y + height / 2;
        int y2 = y;             // Top
        int y3 = y2;
        int y4 = y1;
        int y5 = y + height - 1;
        int y6 = y5;

        // fillPolygon calls m_Graphics directly, so the view origin is subtracted here by hand,
        // whereas the outline below goes through drawLine, which subtracts it itself.
        m_X[0] = x1 - m_ViewOriginX;
        m_X[1] = x2 - m_ViewOriginX;
        m_X[2] = x3 - m_ViewOriginX;
        m_X[3] = x4 - m_ViewOriginX;
        m_X[4] = x5 - m_ViewOriginX;
        m_X[5] = x6 - m_ViewOriginX;

        m_Y[0] = y1 - m_ViewOriginY;
        m_Y[1] = y2 - m_ViewOriginY;
        m_Y[2] = y3 - m_ViewOriginY;
        m_Y[3] = y4 - m_ViewOriginY;
        m_Y[4] = y5 - m_ViewOriginY;
        m_Y[5] = y6 - m_ViewOriginY;

        m_Graphics.setColor(body_color.m_ColorInstance);
        m_Graphics.fillPolygon(m_X, m_Y, 6);
        // The upper-left, top and bottom-left edges take the light color and the other three the
        // dark color, so the filled body appears raised.
        m_Graphics.setColor(light_color.m_ColorInstance);
        drawLine(x1, y1, x2, y2);
        drawLine(x2, y2, x3, y3);
        drawLine(x6, y6, x1, y1);
        m_Graphics.setColor(dark_color.m_ColorInstance);
        drawLine(x3, y3, x4, y4);
        drawLine(x4, y4, x5, y5);
        drawLine(x5, y5, x6, y6);

        m_Graphics.setColor(old_color);
        }

    }
